/*
 * Read-only view of a gift: ids, whether it came from a gift or a request, sender, time sent, and
 * gift type by key or by object.
 */
package co.midalor.sdk.core;

import java.util.Date;

public interface RaveGift {
    public String getId();
    public String getGiftId();
    public boolean isFromGift();
    public boolean isFromRequest();
    public String getSenderRaveId();
    public RaveUser getSender();
    public Date getTimeSent();
    public String getGiftTypeKey();
    public RaveGiftType getType();
    public RaveGiftType getGiftType();
}
