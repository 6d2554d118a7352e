/*
 * Gift type with id, key, name and flags for whether it can be gifted or requested.
 */
package co.midalor.sdk.core;

public interface RaveGiftType {
    public String getId();
    public String getKey();
    public String getName();
    public boolean canGift();
    public boolean canRequest();
}
