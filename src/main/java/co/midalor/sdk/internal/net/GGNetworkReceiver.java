/*
 * Listens for connectivity-change broadcasts and passes the resulting connected or disconnected
 * flag to the IServiceManager supplied at construction. Broadcasts with any other action are
 * ignored.
 */
package co.midalor.sdk.internal.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.midalor.util.logger.RaveLog;

public class GGNetworkReceiver extends BroadcastReceiver {

    private static final String TAG = GGNetworkReceiver.class.getSimpleName();

    private final IServiceManager mManager;

    private static final String NO_CONNECTIVITY_INTENT_PARAM = "noConnectivity";

    public static final String NETWORK_STATE_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";


    public GGNetworkReceiver(IServiceManager manager) {
        mManager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NETWORK_STATE_CHANGE_ACTION.equals(intent.getAction())) {
            Bundle data = intent.getExtras();
            // With no extras the device counts as offline. With extras but no noConnectivity key,
            // getBoolean returns false, so the device counts as connected. Only
            // noConnectivity=true gives offline.
            boolean isHasConnection = false;
            if (data != null) {
                isHasConnection = !data.getBoolean(NO_CONNECTIVITY_INTENT_PARAM);
            }
            RaveLog.d(TAG, "isHasConnection:" + isHasConnection);
            mManager.updateConnectionStatus(isHasConnection);
        }

    }
}
