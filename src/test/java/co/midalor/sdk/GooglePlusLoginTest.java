package co.midalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Logging in and connecting with the Google+ plugin, signing in with the device's Google account. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GooglePlusStandIn.PlayServices.class, GooglePlusStandIn.Auth.class})
public class GooglePlusLoginTest {

    @After
    public void tearDown() {
        RaveTestSdk.stop();
    }

    @Test
    public void loginWithGooglePlusConnectsTheGuest() throws Exception {
        PluginLoginTest.startWithPlugins(true);
        MidaLor.onStart(Robolectric.buildActivity(Activity.class).setup().get());
        String guest = MidaLor.getCurrentUser().getRaveId();
        GooglePlusStandIn.signIn("ann@gmail.com", "gp-token-1");
        // GET_ACCOUNTS is the Android permission for listing the device's accounts; it is granted
        // after the account is added and before loginWith runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);

        assertNull(RaveTestSdk.complete(listener -> MidaLor.loginWith("Google+", listener)));

        assertEquals(guest, MidaLor.getCurrentUser().getRaveId());
        assertEquals("ann@gmail.com", MidaLor.getCurrentUser().getGooglePlusId());
        assertEquals("ann@gmail.com", RaveTestSdk.backend.user(guest).getString("gplus_uid"));
        assertTrue(MidaLor.isPluginReady("Google+"));
        assertEquals("ann@gmail.com", PluginLoginTest.connectedId("Google+"));
    }
}
