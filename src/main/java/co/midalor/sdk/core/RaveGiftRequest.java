/*
 * Read-only view of a gift request: ids, requester, time sent and gift type.
 */
package co.midalor.sdk.core;

import java.util.Date;

public interface RaveGiftRequest {
    public String getId();
    public String getRequestId();
    public String getRequesterRaveId();
    public RaveUser getRequester();
    public Date getTimeSent();
    public String getGiftTypeKey();
    public RaveGiftType getGiftType();
}
