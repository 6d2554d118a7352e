/*
 * Contract for showing a plain toast message or a welcome toast for a named user.
 */
package co.midalor.sdk.ui;

import android.content.Context;

public interface RaveToastDisplay {
    public void showToast(Context context, String message);

    public void showWelcomeUserToast(Context context, String userName);
}
