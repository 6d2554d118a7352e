/*
 * Static entry points for app data keys. They register a state observer and read the last selected
 * key synchronously. Listener-based calls fetch the selected, unresolved or available keys, and
 * others select or deactivate a key.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

/**
 * Static front end over MidaLor.appDataKeysManager; every method delegates unchanged.
 */
public class RaveAppDataKeys {

    /**
     * Hands the observer straight to the manager; whether it replaces an earlier one is decided
     * there.
     */
    public static void setStateObserver(RaveAppDataKeysManager.RaveAppDataKeysStateObserver observer) {
        MidaLor.appDataKeysManager.setStateObserver(observer);
    }

    /**
     * Synchronous, unlike the fetch methods, which answer only through their listeners.
     */
    public static String getLastSelectedKey() {
        return MidaLor.appDataKeysManager.getLastSelectedKey();
    }

    public static void fetchCurrentState(RaveAppDataKeysManager.RaveAppDataKeysStateListener listener) {
        MidaLor.appDataKeysManager.fetchCurrentState(listener);
    }

    public static void fetchUnresolved(RaveAppDataKeysManager.AppDataKeyListListener listener) {
        MidaLor.appDataKeysManager.fetchUnresolved(listener);
    }

    public static void fetchSelected(RaveAppDataKeysManager.AppDataKeyListener listener) {
        MidaLor.appDataKeysManager.fetchSelected(listener);
    }

    public static void fetchAvailable(RaveAppDataKeysManager.AppDataKeyListListener listener) {
        MidaLor.appDataKeysManager.fetchAvailable(listener);
    }

    public static void selectKey(String key, RaveCompletionListener listener) {
        MidaLor.appDataKeysManager.selectKey(key, listener);
    }

    public static void deactivateKey(String key, RaveCompletionListener listener) {
        MidaLor.appDataKeysManager.deactivateKey(key, listener);
    }
}
