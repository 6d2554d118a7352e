/*
 * Exposes a stored Application record through the RaveApplication interface; each getter reads the
 * matching field of the wrapped object on every call, so later changes to that object show
 * through. getApplicationDescription maps to the description field and getApplicationId to the
 * uuid field.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveApplication;
import co.midalor.sdk.internal.dao.Application;

public class RaveApplicationImpl implements RaveApplication {

    private Application daoApp;

    public RaveApplicationImpl(Application daoApp) {
        this.daoApp = daoApp;
    }

    @Override
    public String getName() {
        return daoApp.getName();
    }

    @Override
    public String getDefaultLeaderboardKey() {
        return daoApp.getDefaultLeaderboardKey();
    }

    @Override
    public String getApplicationDescription() {
        return daoApp.getDescription();
    }

    @Override
    public String getImageUrl() {
        return daoApp.getImageUrl();
    }

    @Override
    public String getFacebookObjectId() {
        return daoApp.getFacebookObjectId();
    }

    public String getTwitterHandle() {
        return daoApp.getTwitterHandle();
    }

    @Override
    public String getApplicationId() {
        return daoApp.getUuid();
    }

}
