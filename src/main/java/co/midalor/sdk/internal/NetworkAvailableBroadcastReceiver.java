package co.midalor.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.util.logger.RaveLog;

/**
 * Gets the connectivity broadcasts. When the network is there, the login system is told, so that it restores the user
 * and its session and syncs friends again; a broadcast of lost connectivity is ignored.
 */
public class NetworkAvailableBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkAvailableBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            RaveLog.d(TAG, "Network available");
            ((RaveCoreAuthentication) MidaLor.authenticationManager).didNetworkChange(null);
        }
    }
}
