package co.midalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.backend.AccountRoutes;
import co.midalor.bigfishscenepack.BFIDConnectPlugin;
import co.midalor.sdk.core.RaveUser.RaveUserState;
import co.midalor.sdk.internal.core.RaveUserImpl;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Logging in with a connect plugin (MidaLor.loginWith) on the backend stand-in. The sign-in that
 * is the scene pack's third-party e-mail plugin, through its own Authenticator hook (Facebook: FacebookLoginTest);
 * Google Play services are not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginLoginTest {

    static final String BIG_FISH = "BigFish";

    /** The third-party account that the next BigFish sign-in answers with: {token, e-mail}, or null. */
    private static String[] bigFishAccount;

    @After
    public void tearDown() {
        bigFishAccount = null;
        RaveTestSdk.stop();
    }

    /**
     * Starts the SDK with the scene pack's BigFish plugin and the Google+ plugin registered, as the
     * scene pack does; more settings may be given as name, value pairs.
     */
    static void startWithPlugins(boolean autoGuestLogin, String... settings) throws Exception {
        JSONObject config = RaveTestSdk.startBackend()
                .put("RaveSettings.General.AutoGuestLogin", Boolean.toString(autoGuestLogin));
        for (int i = 0; i < settings.length; i += 2) {
            config.put(settings[i], settings[i + 1]);
        }
        BFIDConnectPlugin bigFish = new BFIDConnectPlugin();
        bigFish.setAuthenticator(handler -> {
            if (bigFishAccount != null) {
                handler.onAuthenticated(bigFishAccount[0], bigFishAccount[1], null);
            } else {
                handler.onFailed("Not signed in");
            }
        });
        MidaLor.authenticationManager.registerConnectPlugin(bigFish);
        MidaLor.authenticationManager.registerConnectPlugin("Google+");
        assertNull(RaveTestSdk.initialize(config));
    }

    /**
     * The BigFish sign-in answers with a token made from the account id, which the third-party
     * service vouches for to the backend stand-in.
     */
    static void signInBigFish(String accountId, String email) {
        bigFishAccount = new String[] {"bigfish-token-" + accountId, email};
        AccountRoutes.of(RaveTestSdk.backend).addSignIn("telvator", bigFishAccount[0], accountId);
    }

    /** The id the plugin is connected with (null if it is not), as MidaLor fetches it; the fetch must succeed. */
    static String connectedId(String plugin) throws Exception {
        final AtomicReference<String> connectedId = new AtomicReference<String>();
        assertNull(RaveTestSdk.complete(listener -> MidaLor.authenticationManager.fetchConnectStateOf(plugin,
                (connected, id, error) -> {
                    connectedId.set(connected ? id : null);
                    listener.onComplete(error);
                })));
        return connectedId.get();
    }

    static String sessionUser() {
        return RaveTestSdk.backend.userOfSession(RaveTestSdk.sessionId());
    }

    @Test
    public void loginConnectsTheGuestToTheAccount() throws Exception {
        startWithPlugins(true);
        String guest = MidaLor.getCurrentUser().getRaveId();
        signInBigFish("b-1", "ann@example.com");

        assertNull(RaveTestSdk.complete(listener -> MidaLor.loginWith(BIG_FISH, listener)));

        RaveUserImpl user = MidaLor.getCurrentUser();
        assertEquals(guest, user.getRaveId());
        assertEquals("b-1", user.getThirdPartyId());
        assertEquals(RaveUserState.AUTHENTICATED, user.getAccountState());
        assertEquals("b-1", RaveTestSdk.backend.user(guest).getString("third_party_id"));
        assertTrue(MidaLor.isPluginReady(BIG_FISH));
    }

    @Test
    public void loginWithAnotherUsersAccountMergesTheGuestIntoIt() throws Exception {
        startWithPlugins(true);
        String ann = AccountRoutes.of(RaveTestSdk.backend).addUser("Ann", "ann@example.com", "telvator", "b-1");
        String guest = MidaLor.getCurrentUser().getRaveId();
        signInBigFish("b-1", "ann@example.com");

        assertNull(RaveTestSdk.complete(listener -> MidaLor.loginWith(BIG_FISH, listener)));

        assertEquals(ann, MidaLor.getCurrentUser().getRaveId());
        assertEquals("Ann", MidaLor.getCurrentUser().getDisplayName());
        assertEquals(ann, sessionUser());
        assertNull(RaveTestSdk.backend.user(guest));
    }

    @Test
    public void loginWithoutASessionRegistersAUser() throws Exception {
        startWithPlugins(false);
        signInBigFish("b-2", "bob@example.com");

        assertNull(RaveTestSdk.complete(listener -> MidaLor.loginWith(BIG_FISH, listener)));

        assertTrue(MidaLor.isAuthenticated());
        assertEquals("b-2", MidaLor.getCurrentUser().getThirdPartyId());
        assertEquals("bob@example.com", MidaLor.getCurrentUser().getEmail());
        assertEquals(MidaLor.getCurrentUser().getRaveId(), sessionUser());
    }

    @Test
    public void pluginsThatCannotLogInAnswerTheirError() throws Exception {
        startWithPlugins(false);

        // Google Play services are not installed
        assertTrue(RaveTestSdk.complete(listener -> MidaLor.loginWith("Google+", listener))
                instanceof RavePluginConfigurationException);
        assertTrue(RaveTestSdk.complete(listener -> MidaLor.loginWith("Twitter", listener))
                .getMessage().contains("No connect plugin registered"));
        // the sign-in fails
        assertEquals("Not signed in", RaveTestSdk.complete(listener -> MidaLor.loginWith(BIG_FISH, listener)).getMessage());
        // a token that the backend does not accept
        bigFishAccount = new String[] {"expired", "ann@example.com"};
        assertEquals(302, RaveTestSdk.complete(listener -> MidaLor.loginWith(BIG_FISH, listener)).getErrorCode());
        assertFalse(MidaLor.isLoggedIn());
    }
}
