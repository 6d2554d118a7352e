/*
 * Read-only view of a stored GiftType: each call forwards to the wrapped object, so the view
 * tracks any later changes to it.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGiftType;
import co.midalor.sdk.internal.dao.GiftType;

public class RaveGiftTypeImpl implements RaveGiftType {
    private GiftType daoGiftType;

    public RaveGiftTypeImpl(GiftType daoGiftType) {
        this.daoGiftType = daoGiftType;
    }

    @Override
    public String getKey() {
        return daoGiftType.getKey();
    }

    @Override
    public boolean canRequest() {
        // The result is unboxed from the stored value if the getter returns an object type.
        return daoGiftType.getCanRequest();
    }

    @Override
    public boolean canGift() {
        return daoGiftType.getCanGift();
    }

    @Override
    public String getName() {
        return daoGiftType.getName();
    }

    @Override
    public String getId() {
        return daoGiftType.getUuid();
    }
}
