package co.midalor.sdk;

import static co.midalor.sdk.RaveTestSdk.sessionId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The automatic login chain at start, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginChainTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        RaveTestSdk.stop();
    }

    @Test
    public void theNextStartRestoresTheSavedUserAndSession() throws Exception {
        JSONObject config = RaveTestSdk.startBackend();
        assertNull(RaveTestSdk.initialize(config));
        String guest = MidaLor.getCurrentUser().getRaveId();
        String sid = sessionId();

        // restart destroys the SDK and initializes it again with the same config, so the guest and
        // session can come back only from what the first start saved.
        assertNull(RaveTestSdk.restart(config));

        assertEquals(guest, MidaLor.getCurrentUser().getRaveId());
        assertEquals(sid, sessionId());
        assertEquals(guest, RaveTestSdk.backend.userOfSession(sid));
    }

    @Test
    public void theNextStartRegistersTheNewDeviceIdWithTheUser() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSONObject config = RaveTestSdk.startBackend();
        assertNull(RaveTestSdk.initialize(config));
        String guest = MidaLor.getCurrentUser().getRaveId();
        String oldDevice = MidaLor.getDeviceId();
        // the app's own device id changes; the one shared on external storage stays
        app.getSharedPreferences("co.midalor.sdk.openudid", Context.MODE_PRIVATE).edit()
                .putString("device_id", "0123456789abcdef").commit();

        assertNull(RaveTestSdk.restart(config));

        // The device id now reported is the preference value, yet the backend lists both ids under
        // the same guest, so the restart links the new id to the existing user instead of creating
        // another.
        assertEquals("0123456789abcdef", MidaLor.getDeviceId());
        assertEquals(guest, MidaLor.getCurrentUser().getRaveId());
        assertTrue(RaveTestSdk.backend.devicesOf(guest).contains("0123456789abcdef"));
        assertTrue(RaveTestSdk.backend.devicesOf(guest).contains(oldDevice));
    }

    @Test
    public void aGuestMadeOfflineIsRegisteredWhenTheNetworkComesBack() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The connected NetworkInfo is kept so it can be put back once the guest exists.
        NetworkInfo online = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Mobile is marked disconnected before start, so the guest is made locally with no session
        // and no backend record yet, as the next two assertions check.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        RaveTestSdk.start();
        String guest = MidaLor.getCurrentUser().getRaveId();
        assertNull(sessionId());
        assertNull(RaveTestSdk.backend.user(guest));

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, online);
        // The CONNECTIVITY_ACTION broadcast announces the change; await then runs the main looper
        // until a session id appears, failing after 10 seconds.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RaveTestSdk.await(() -> sessionId() != null);

        assertEquals(guest, RaveTestSdk.backend.userOfSession(sessionId()));
        assertNotNull(RaveTestSdk.backend.user(guest));
    }
}
