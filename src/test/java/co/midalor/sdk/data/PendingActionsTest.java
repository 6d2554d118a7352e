/*
 * Simulates lost connectivity through Robolectric's ConnectivityManager shadow and sends a gift
 * while offline. It checks that the gift is held as a pending action in the device's database and
 * does not reach the backend. It then restores the networks, broadcasts the connectivity change
 * and runs the sending service that the broadcast starts by hand. The test finishes once the
 * backend holds the gift for bob and the pending table is empty.
 */
package co.midalor.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveTestSdk;
import co.midalor.sdk.internal.dao.PendingActionDao;
import co.midalor.sdk.internal.net.action.v2.pending.PendingActionsSendingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Collections;

/**
 * A gift sent while offline is stored as a pending action and sent when the network is
 * back (the connectivity broadcast starts the sending service).
 */
public class PendingActionsTest extends DataTestBase {

    @Test
    public void giftSentOfflineReachesTheServerWhenOnline() throws Exception {
        data.addGiftType(APP_ID, "coin", "Coin", true, true);
        final String bob = data.addUser("bob", "Bob", "bob@example.com", APP_ID);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network infos are kept before disconnecting, so the same objects can be put
        // back to restore connectivity.
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        disconnect(connectivity);
        assertTrue(MidaLor.isOfflineMode());
        // No listener is passed; the outcome is observed through the pending action count instead.
        MidaLor.giftsManager.sendGiftWithKeyToUsers("coin", Arrays.asList(bob), null);
        final PendingActionDao pending = MidaLor.getManager().getMediator().getDaoSession().getPendingActionDao();
        // The pending action is waited for rather than checked once.
        RaveTestSdk.await(() -> pending.count() == 1);
        // An empty list shows the gift did not reach the server while offline.
        assertEquals(Collections.emptyList(), data.giftsWaitingFor(bob));

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // The broadcast goes out only after both infos are restored, so whoever receives it sees a
        // connected device.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final Intent[] started = new Intent[1];
        RaveTestSdk.await(() -> {
            // Each call takes the next started service off Robolectric's queue, so intents for
            // other services are passed over until the sending service's one turns up.
            started[0] = shadowOf(app).getNextStartedService();
            return started[0] != null && started[0].getComponent().getClassName().equals(PendingActionsSendingService.class.getName());
        });
        // Robolectric does not run a started service by itself, so it is built from the captured
        // intent and driven through create and startCommand.
        Robolectric.buildService(PendingActionsSendingService.class, started[0]).create().startCommand(0, 1);

        // Both conditions must hold together: the gift arrived for bob, and its pending action was
        // removed.
        RaveTestSdk.await(() -> data.giftsWaitingFor(bob).equals(Arrays.asList("coin")) && pending.count() == 0);
    }

    private static void disconnect(ConnectivityManager connectivity) {
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Each network type gets an info whose detailed state and state are both DISCONNECTED,
            // which isOfflineMode then reports as offline.
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }
}
