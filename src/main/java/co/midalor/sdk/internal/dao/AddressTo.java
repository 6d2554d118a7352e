/*
 * Serializable holder for one ADDRESS_TO row, with an id, two text values and a toAddressId;
 * AddressToDao reads and writes it, and the class has no logic of its own.
 */
package co.midalor.sdk.internal.dao;

import java.io.Serializable;

/**
 * AddressTo entity
 */
public class AddressTo implements Serializable {
   public AddressTo() {}
   public AddressTo(final Long id) {
      this.id = id;
   }
   /**
    * The argument order matches the column order that AddressToDao.readEntity reads, with id first
    * and toAddressId last.
    */
   public AddressTo(final Long id, final String appUuid, final String userUuid, final Long toAddressId) {
      this.id = id;
      this.appUuid = appUuid;
      this.userUuid = userUuid;
      this.toAddressId = toAddressId;
   }
   /**
    * Null until the row is inserted; AddressToDao leaves a null key unbound and then stores the
    * new row id here.
    */
   private Long id;
   private String appUuid;
   private String userUuid;
   /**
    * This is the value that AddressToDao._queryActivity_AddressToList matches on.
    */
   private Long toAddressId;

   public Long getId() {
      return this.id;
   }

   public void setId(final Long id) {
      this.id = id;
   }

   public String getAppUuid() {
      return this.appUuid;
   }

   public void setAppUuid(final String appUuid) {
      this.appUuid = appUuid;
   }

   public String getUserUuid() {
      return this.userUuid;
   }

   public void setUserUuid(final String userUuid) {
      this.userUuid = userUuid;
   }

   public Long getToAddressId() {
      return this.toAddressId;
   }

   public void setToAddressId(final Long toAddressId) {
      this.toAddressId = toAddressId;
   }
}
