/*
 * Core hooks for setting the Android context and reacting to SDK initialization through a
 * listener.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;

public interface RaveCoreManager {
    public void setContext(Context context);
    public void onRaveInit(RaveCompletionListener listener);
}
