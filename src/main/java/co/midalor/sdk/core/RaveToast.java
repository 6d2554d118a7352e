package co.midalor.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.ui.RaveToastDisplay;
import co.midalor.sdk.ui.RaveToastImplementation;

/**
 * Shows the toast that greets the current user after a login.
 */
public class RaveToast {

    /**
     * One display for all toasts: it keeps the loaded toast widget, and it ignores a toast while another one is
     * animating.
     */
    private static final RaveToastDisplay display = new RaveToastImplementation();

    /**
     * Greets the current user by display name: "Welcome, name!" (the localised string "Welcome, %@!") for an account
     * just created, otherwise the welcome back toast. Nothing is shown while there is no current user or it has no
     * display name.
     *
     * @param didJustCreate whether the account was created by this login
     */
    public static void showWelcomeToast(Context context, boolean didJustCreate) {
        RaveUser user = MidaLor.getCurrentUser();
        String name = user != null ? user.getDisplayName() : null;
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (didJustCreate) {
            String template = RaveAssetsContext.getInstance().getString(context, "Welcome, %@!").toString();
            display.showToast(context, template.replace("%@", name));
        } else {
            display.showWelcomeUserToast(context, name);
        }
    }
}
