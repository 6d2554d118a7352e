/*
 * Holds one key string with four boxed Boolean flags and an optional id, with getters and setters
 * only and no logic. Unlike AddressFrom and AddressTo, it does not implement Serializable.
 */
package co.midalor.sdk.internal.dao;

/**
 * AppDataKey entity
 */
public class AppDataKey {
   public AppDataKey() {}
   public AppDataKey(final Long id) {
      this.id = id;
   }
   /**
    * Every flag is a boxed Boolean, so callers may pass null; unboxing such a getter result into a
    * boolean then throws a NullPointerException.
    */
   public AppDataKey(final Long id, final String key, final Boolean selected, final Boolean rejected, final Boolean unresolved, final Boolean lastSelected) {
      this.id = id;
      this.key = key;
      this.selected = selected;
      this.rejected = rejected;
      this.unresolved = unresolved;
      this.lastSelected = lastSelected;
   }
   /**
    * Null until it is assigned; the no-argument and id-only constructors also leave key and every
    * flag null.
    */
   private Long id;
   private String key;
   private Boolean selected;
   private Boolean rejected;
   private Boolean unresolved;
   private Boolean lastSelected;

   public Long getId() {
      return this.id;
   }

   public void setId(final Long id) {
      this.id = id;
   }

   public String getKey() {
      return this.key;
   }

   public void setKey(final String key) {
      this.key = key;
   }

   public Boolean getSelected() {
      return this.selected;
   }

   public void setSelected(final Boolean selected) {
      this.selected = selected;
   }

   public Boolean getRejected() {
      return this.rejected;
   }

   public void setRejected(final Boolean rejected) {
      this.rejected = rejected;
   }

   public Boolean getUnresolved() {
      return this.unresolved;
   }

   public void setUnresolved(final Boolean unresolved) {
      this.unresolved = unresolved;
   }

   public Boolean getLastSelected() {
      return this.lastSelected;
   }

   public void setLastSelected(final Boolean lastSelected) {
      this.lastSelected = lastSelected;
   }
}
