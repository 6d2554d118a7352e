/*
 * Reports whether the mobile or wifi network is connected or connecting. When no context is given,
 * it uses the SDK's current activity and then the mediator's context. Other network types are not
 * checked.
 */
package co.midalor.sdk.internal.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.midalor.sdk.MidaLor;

public class NetworkUtils {

    public static boolean isNetworkConnected() {
        return isNetworkConnected(null);
    }

    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        if (context == null) {
            // This fallback and the next one run in order, so the current activity is preferred
            // over the mediator's context.
            context = MidaLor.getManager().getCurrentActivity();
        }
        if (context == null) {
            context = MidaLor.getManager().getMediator().getContext();
        }
        final ConnectivityManager connected = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connected != null) {
            final NetworkInfo mobile = connected.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            final NetworkInfo wifi = connected.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // isConnectedOrConnecting also counts a network that is still connecting, so true does
            // not guarantee traffic can flow yet.
            if ((mobile != null && mobile.isConnectedOrConnecting()) ||
                    (wifi != null && wifi.isConnectedOrConnecting())) {
                result = true;
            }
        }
        return result;
    }
}
