/*
 * Internal hook that refreshes app data key status and reports through a listener.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;

public interface RaveCoreAppDataKeys {
    public void updateStatus(RaveCompletionListener listener);
}
