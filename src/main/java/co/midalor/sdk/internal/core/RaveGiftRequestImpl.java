/*
 * Exposes a stored GiftRequest through the public RaveGiftRequest interface, reading its fields on
 * each call. The gift type is looked up by id in the application manager, and the requester is
 * looked up by uuid in the user cache. Each of those lookups builds a new wrapper and returns null
 * when nothing matches.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveGiftRequest;
import co.midalor.sdk.core.RaveGiftType;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.dao.GiftRequest;
import co.midalor.sdk.internal.dao.GiftType;
import co.midalor.sdk.internal.dao.User;

import java.util.Date;

public class RaveGiftRequestImpl implements RaveGiftRequest {
    private GiftRequest daoGiftRequest;

    public RaveGiftRequestImpl(GiftRequest daoGiftRequest) {
        this.daoGiftRequest = daoGiftRequest;
    }

    @Override
    public RaveGiftType getGiftType() {
        // Returns null when the request's type id is not known to the application manager.
        GiftType gt = MidaLor.getManager().getApplicationManager()
                .getGiftsTypeById(daoGiftRequest.getType());
        return gt == null ? null : new RaveGiftTypeImpl(gt);
    }

    @Override
    public String getId() {
        // getId and getRequestId both return the stored uuid.
        return daoGiftRequest.getUuid();
    }

    @Override
    public String getRequestId() {
        return daoGiftRequest.getUuid();
    }

    @Override
    public RaveUser getRequester() {
        // Returns null when the requester is not cached, while getRequesterRaveId still returns
        // the stored id.
        User u = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(daoGiftRequest.getUser());
        return u != null ? new RaveUserImpl(u) : null;
    }

    @Override
    public String getRequesterRaveId() {
        return daoGiftRequest.getUser();
    }

    @Override
    public Date getTimeSent() {
        return daoGiftRequest.getTimeSent();
    }

    @Override
    public String getGiftTypeKey() {
        return daoGiftRequest.getTypeKey();
    }
}
