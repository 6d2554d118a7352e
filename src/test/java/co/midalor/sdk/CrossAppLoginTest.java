/*
 * Runs the SDK twice against one backend, the second time as if it were another app on the device.
 * This checks that cross-app login brings back the first run's user and that the opt-out state
 * survives a restart. Both tests start through startWithCrossAppLogin, whose returned config lets
 * later starts reach the same backend.
 */
package co.midalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager.RaveCALState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cross-app login through the file the SDK shares on external storage, and the opt-out. */
@RunWith(RobolectricTestRunner.class)
public class CrossAppLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        RaveTestSdk.stop();
    }

    private static JSONObject startWithCrossAppLogin() throws Exception {
        JSONObject config = RaveTestSdk.startBackend().put("RaveSettings.General.AutoCrossAppLogin", "true");
        assertNull(RaveTestSdk.initialize(config));
        return config;
    }

    @Test
    public void anotherAppOnTheDeviceLogsInTheUserThisAppShared() throws Exception {
        // Granted before the first start, so that run can write the shared file the second run
        // reads.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSONObject config = startWithCrossAppLogin();
        String user = MidaLor.getCurrentUser().getRaveId();

        // another app: its own preferences and database, the same external storage
        MidaLor.destroy();
        // Clearing these preferences and the core database removes this app's own record of the
        // user, so only the shared file can bring it back.
        for (String prefs : new String[] {"RaveLoginManager", "RaveLoginManager.static", "co.midalor.sdk.openudid"}) {
            app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
        }
        app.deleteDatabase("rave-core-db");
        assertNull(RaveTestSdk.initialize(config));

        assertEquals(user, MidaLor.getCurrentUser().getRaveId());
        // The second run's session belongs to the same user on the backend too, not only in the
        // SDK.
        assertEquals(user, RaveTestSdk.backend.userOfSession(RaveTestSdk.sessionId()));
        assertEquals(RaveCALState.STATE_ENABLED, RaveAuthentication.getCALState());
    }

    @Test
    public void anOptOutIsKeptWhileThePermissionIsMissing() throws Exception {
        JSONObject config = startWithCrossAppLogin();
        // Without the storage permission cross-app login cannot run, and the state reports that.
        assertEquals(RaveCALState.STATE_NO_PERMISSION, RaveAuthentication.getCALState());

        RaveAuthentication.setCALOptOut(true);
        // The opt-out is stored across the restart, as the OPTED_OUT state after it shows.
        assertNull(RaveTestSdk.restart(config));
        assertEquals(RaveCALState.STATE_OPTED_OUT, RaveAuthentication.getCALState());

        // granted later, a check turns cross-app login on
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Run through complete so the check has finished before the state is read.
        assertNull(RaveTestSdk.complete(RaveAuthentication::checkCrossAppLogin));
        assertEquals(RaveCALState.STATE_ENABLED, RaveAuthentication.getCALState());
    }
}
