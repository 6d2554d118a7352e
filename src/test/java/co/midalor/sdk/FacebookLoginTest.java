package co.midalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import co.midalor.backend.AccountRoutes;
import co.midalor.sdk.core.RaveUser.RaveUserState;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Logging in with the Facebook connect plugin (MidaLor.loginWith("Facebook")) on the backend stand-in. The
 * real Facebook SDK runs; Facebook's servers are not here, so its Graph calls get no connection and a
 * Facebook login is the access token that Facebook's login leaves, made from the test's Facebook user id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookLoginTest.FacebookServers.class)
public class FacebookLoginTest {

    /** Where the Facebook SDK would connect to Facebook's Graph servers. */
    @Implements(GraphRequest.class)
    public static class FacebookServers {
        @Implementation
        protected static HttpURLConnection toHttpConnection(GraphRequestBatch requests) {
            throw new FacebookException("There are no Facebook servers here");
        }
    }

    @After
    public void tearDown() {
        if (FacebookSdk.isInitialized()) {
            AccessToken.setCurrentAccessToken(null);
        }
        RaveTestSdk.stop();
    }

    static void startWithFacebook(boolean autoGuestLogin) throws Exception {
        // Google Play services are not installed: the Facebook SDK's advertising id service cannot be bound
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        MidaLor.authenticationManager.registerConnectPlugin("Facebook");
        assertNull(RaveTestSdk.initialize(RaveTestSdk.startBackend()
                .put("RaveSettings.General.AutoGuestLogin", Boolean.toString(autoGuestLogin))
                .put(RaveSettings.Facebook.ApplicationId, "1234567890")
                .put(RaveSettings.Facebook.ReadPermissions, "email,user_friends")));
    }

    /** Logs the Facebook user in as Facebook's login would; the backend learns whose token it is. */
    static void signInFacebook(String facebookId) {
        String token = "facebook-token-" + facebookId;
        AccessToken.setCurrentAccessToken(new AccessToken(token, "1234567890", facebookId, null, null, null, null, null));
        AccountRoutes.of(RaveTestSdk.backend).addSignIn("facebook", token, facebookId);
    }

    @Test
    public void loginWithoutASessionRegistersAUser() throws Exception {
        startWithFacebook(false);
        signInFacebook("fb-1");

        assertNull(RaveTestSdk.complete(listener -> MidaLor.loginWith("Facebook", listener)));

        assertTrue(MidaLor.isAuthenticated());
        assertEquals("fb-1", MidaLor.getCurrentUser().getFacebookId());
        assertEquals(MidaLor.getCurrentUser().getRaveId(), PluginLoginTest.sessionUser());
        assertTrue(MidaLor.isPluginReady("Facebook"));
    }

    @Test
    public void loginConnectsTheGuestToTheFacebookAccount() throws Exception {
        startWithFacebook(true);
        String guest = MidaLor.getCurrentUser().getRaveId();
        signInFacebook("fb-2");

        assertNull(RaveTestSdk.complete(listener -> MidaLor.loginWith("Facebook", listener)));

        assertEquals(guest, MidaLor.getCurrentUser().getRaveId());
        assertEquals("fb-2", MidaLor.getCurrentUser().getFacebookId());
        assertEquals(RaveUserState.AUTHENTICATED, MidaLor.getCurrentUser().getAccountState());
        assertEquals("fb-2", RaveTestSdk.backend.user(guest).getString("fb_uid"));
    }

    /**
     * Not signed in to Facebook, the plugin is not ready and its login opens Facebook's login
     * (FacebookActivity, declared by the Facebook SDK's manifest, which this build does not merge) through
     * the SDK's proxy activity; Facebook's login answers canceled, which the plugin reports.
     */
    @Test
    public void notSignedInToFacebookAnswersTheLoginsError() throws Exception {
        startWithFacebook(false);
        ActivityInfo facebookLogin = new ActivityInfo();
        facebookLogin.packageName = RuntimeEnvironment.getApplication().getPackageName();
        facebookLogin.name = FacebookActivity.class.getName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(facebookLogin);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MidaLor.onStart(game);
        assertFalse(MidaLor.isPluginReady("Facebook"));

        AtomicReference<RaveException> error = new AtomicReference<RaveException>();
        MidaLor.loginWith("Facebook", error::set);
        Activity proxy = Robolectric.buildActivity(RaveUniversalActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        ShadowActivity.IntentForResult login = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(proxy).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        RaveTestSdk.await(() -> error.get() != null);

        assertTrue(error.get() instanceof RaveCanceledException);
        assertFalse(MidaLor.isLoggedIn());
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
