/*
 * Exposes tryFriendsSync so core code can sync one plugin's friends.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;

public interface RaveCoreContacts {
    void tryFriendsSync(String pluginKeyName, boolean forceUpdate, RaveCompletionListener listener);
}
