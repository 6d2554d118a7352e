/*
 * Serializable holder for one ADDRESS_FROM row, with an id, two text values and a fromAddressId;
 * AddressFromDao reads and writes it, and the class has no logic of its own.
 */
package co.midalor.sdk.internal.dao;

import java.io.Serializable;

/**
 * AddressFrom entity
 */
public class AddressFrom implements Serializable {
   public AddressFrom() {}
   public AddressFrom(final Long id) {
      this.id = id;
   }
   /**
    * The argument order matches the column order that AddressFromDao.readEntity reads, with id
    * first and fromAddressId last.
    */
   public AddressFrom(final Long id, final String appUuid, final String userUuid, final Long fromAddressId) {
      this.id = id;
      this.appUuid = appUuid;
      this.userUuid = userUuid;
      this.fromAddressId = fromAddressId;
   }
   /**
    * Null until the row is inserted; AddressFromDao leaves a null key unbound and then writes the
    * new row id here.
    */
   private Long id;
   private String appUuid;
   private String userUuid;
   /**
    * This is the value that AddressFromDao._queryActivity_AddressFromList matches on.
    */
   private Long fromAddressId;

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

   public Long getFromAddressId() {
      return this.fromAddressId;
   }

   public void setFromAddressId(final Long fromAddressId) {
      this.fromAddressId = fromAddressId;
   }
}
