/*
 * Contract for managing app data keys, with four callback types: an observer for state changes and
 * listeners for the full state, one key or a key list.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.List;

public interface RaveAppDataKeysManager {

    public interface RaveAppDataKeysStateObserver {
        /**
         * Gets the selected and unresolved keys only, without the available list.
         */
        public void appDataKeyStateChanged(String selectedKey, List<String> unresolvedKeys);
    }

    public interface RaveAppDataKeysStateListener {
        /**
         * Carries selected, unresolved and available keys in one call, with an exception argument
         * alongside.
         */
        public void onComplete(String selectedKey, List<String> unresolvedKeys, List<String> availableKeys, RaveException e);
    }

    public interface AppDataKeyListener {
        public void onComplete(String key, RaveException e);
    }

    public interface AppDataKeyListListener {
        public void onComplete(List<String> keys, RaveException e);
    }

    public void setStateObserver(RaveAppDataKeysStateObserver observer);

    public String getLastSelectedKey();

    public void fetchCurrentState(RaveAppDataKeysStateListener listener);

    public void fetchUnresolved(AppDataKeyListListener listener);

    public void fetchSelected(AppDataKeyListener listener);

    public void fetchAvailable(AppDataKeyListListener listener);

    public void selectKey(String key, RaveCompletionListener listener);

    public void deactivateKey(String key, RaveCompletionListener listener);
}
