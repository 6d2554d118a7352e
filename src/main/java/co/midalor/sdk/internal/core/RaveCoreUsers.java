/*
 * Receiver for the set of user keys that saveToCurrentUser found changed.
 */
package co.midalor.sdk.internal.core;

import java.util.Collection;

public interface RaveCoreUsers {
    public void fireUserDataChanged(Collection<String> changeSet);
}
