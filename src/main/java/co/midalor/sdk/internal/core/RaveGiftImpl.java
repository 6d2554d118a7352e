/*
 * Exposes a stored Gift through the public RaveGift interface by reading its fields on each call.
 * The gift type and the sender are resolved lazily: the type through the application manager's
 * gift types, and the sender from the user cache by uuid. Each of those lookups builds a new
 * wrapper and returns null when nothing matches.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveGift;
import co.midalor.sdk.core.RaveGiftType;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.dao.Gift;
import co.midalor.sdk.internal.dao.GiftType;
import co.midalor.sdk.internal.dao.User;

import java.util.Date;

public class RaveGiftImpl implements RaveGift {
    private Gift daoGift;

    public RaveGiftImpl(Gift daoGift) {
        this.daoGift = daoGift;
    }

    @Override
    public Date getTimeSent() {
        return daoGift.getTimeSent();
    }

    @Override
    public RaveGiftType getType() {
        // getType and getGiftType perform the same lookup; either returns null when the type id is
        // not known to the application manager.
        GiftType gt = MidaLor.getManager().getApplicationManager().getGiftsTypeById(daoGift.getType());
        return gt == null ? null : new RaveGiftTypeImpl(gt);
    }

    @Override
    public RaveGiftType getGiftType() {
        GiftType gt = MidaLor.getManager().getApplicationManager()
                .getGiftsTypeById(daoGift.getType());
        return gt == null ? null : new RaveGiftTypeImpl(gt);
    }

    @Override
    public RaveUser getSender() {
        // Returns null when the sender is not in the local cache, while getSenderRaveId still
        // returns the stored id.
        User u = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(daoGift.getUser());
        return u == null ? null : new RaveUserImpl(u);
    }

    @Override
    public String getSenderRaveId() {
        return daoGift.getUser();
    }

    @Override
    public String getId() {
        // getId and getGiftId both return the stored uuid.
        return daoGift.getUuid();
    }

    @Override
    public String getGiftId() {
        return daoGift.getUuid();
    }

    @Override
    public String getGiftTypeKey() {
        return daoGift.getTypeKey();
    }

    @Override
    public boolean isFromGift() {
        String source = daoGift.getSource();
        // A missing source counts as a gift, not a request. Any other value, e.g. "other", makes
        // both isFromGift and isFromRequest false.
        return source == null ? true : source.equals("gift");
    }

    @Override
    public boolean isFromRequest() {
        String source = daoGift.getSource();
        return source == null ? false : source.equals("request");
    }
}
