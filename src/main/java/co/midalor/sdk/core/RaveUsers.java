package co.midalor.sdk.core;

import co.midalor.sdk.MidaLor;

import java.lang.reflect.Field;

/**
 * Static front end over the users manager.
 */
public class RaveUsers {

    /**
     * Adds the observer to the users implementation that MidaLor.usersManager forwards to. This is called from
     * RaveAppDataKeysManagerImpl's constructor while MidaLor builds its default managers, that is before the
     * MidaLor.usersManager proxy exists, so the implementation is read from MidaLor's field directly. The users
     * implementation is built before the app data keys one, so it is there to take the observer, also when MidaLor
     * builds fresh managers on teardown.
     */
    public static void addCurrentUserObserver(RaveUsersManager.RaveCurrentUserObserver observer) {
        try {
            Field implField = MidaLor.class.getDeclaredField("usersManagerImpl");
            implField.setAccessible(true);
            ((RaveUsersManager) implField.get(null)).addCurrentUserObserver(observer);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
