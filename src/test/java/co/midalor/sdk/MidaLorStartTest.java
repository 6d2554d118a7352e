package co.midalor.sdk;

import static co.midalor.sdk.RaveTestSdk.sessionId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.core.RaveUser.RaveUserState;
import co.midalor.sdk.internal.core.RaveUserImpl;
import co.midalor.sdk.login.RaveLoginStatusListener.RaveLoginStatus;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK started, a guest logged in and logged out, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MidaLorStartTest {

    @After
    public void tearDown() {
        RaveTestSdk.stop();
    }

    private static JSONObject withoutAutoGuest() throws Exception {
        return RaveTestSdk.startBackend().put("RaveSettings.General.AutoGuestLogin", "false");
    }

    @Test
    public void startLoadsTheSettingsFetchesTheConfigAndTellsTheListener() throws Exception {
        JSONObject config = withoutAutoGuest();
        assertNull(RaveTestSdk.initialize(config));

        assertTrue(MidaLor.isInitialized());
        // the JSON keys are read under the short names that the REST stack and CAL use
        assertEquals(config.getString(RaveSettings.General.ServerURL), RaveSettings.get("RaveServerURL"));
        assertEquals(RaveTestSdk.APP_ID, RaveSettings.get("RaveApplicationID"));
        assertTrue(MidaLor.getManager().getConfigManager().getApplicationConfig().getControl().isEnabled());
        assertFalse(MidaLor.isLoggedIn());
    }

    @Test
    public void startWithoutServerUrlIsRefused() throws Exception {
        JSONObject config = RaveTestSdk.startBackend();
        config.remove(RaveSettings.General.ServerURL);

        RaveException error = RaveTestSdk.initialize(config);

        // The error message must name the missing key; the message also serves as the assertion's
        // failure text.
        assertTrue(error.getMessage(), error.getMessage().contains(RaveSettings.General.ServerURL));
        assertFalse(MidaLor.isInitialized());
    }

    @Test
    public void autoGuestLoginRegistersTheVolatileIdWithASession() throws Exception {
        // The config is turned into bytes up front so the lambda below can open a fresh stream
        // over the same JSON.
        final byte[] json = RaveTestSdk.startBackend().toString().getBytes(StandardCharsets.UTF_8);
        final String[] volatileId = new String[1];
        assertNull(RaveTestSdk.complete(listener -> {
            MidaLor.initializeRaveWithConfig(RuntimeEnvironment.getApplication(), new ByteArrayInputStream(json), listener);
            // The volatile id is read right after the init call, before complete starts waiting,
            // so it is the id chosen before the guest login finishes; the assertion below shows
            // the registered guest kept it.
            volatileId[0] = MidaLor.getVolatileRaveId();
        }));

        RaveUserImpl user = MidaLor.getCurrentUser();
        assertTrue(MidaLor.isLoggedInAsGuest());
        assertEquals(volatileId[0], user.getRaveId());
        assertEquals(RaveUserState.ANONYMOUS, user.getAccountState());
        assertEquals(user.getRaveId(), RaveTestSdk.backend.userOfSession(sessionId()));
        // with AutoGuestLogin on, a manual guest login is refused
        assertThrows(RuntimeException.class, () -> MidaLor.loginAsGuest(null));
    }

    @Test
    public void loginAsGuestRegistersAGuestAndOpensASession() throws Exception {
        assertNull(RaveTestSdk.initialize(withoutAutoGuest()));

        assertNull(RaveTestSdk.complete(MidaLor::loginAsGuest));

        RaveUserImpl user = MidaLor.getCurrentUser();
        // A guest id is 32 lowercase hex characters, the same shape as APP_ID.
        assertTrue(user.getRaveId().matches("[0-9a-f]{32}"));
        assertTrue(user.isGuest());
        assertEquals(user.getRaveId(), RaveTestSdk.backend.userOfSession(sessionId()));
    }

    @Test
    public void logOutDeletesTheSessionAndLeavesNoUser() throws Exception {
        assertNull(RaveTestSdk.initialize(withoutAutoGuest()));
        assertNull(RaveTestSdk.complete(MidaLor::loginAsGuest));
        String sid = sessionId();
        final List<RaveLoginStatus> statuses = new ArrayList<RaveLoginStatus>();
        // The login listener is set only after the login, so it collects just the statuses that
        // come from the logout.
        MidaLor.setLoginListener((status, error) -> statuses.add(status));

        assertNull(RaveTestSdk.complete(MidaLor::logOut));

        assertNull(RaveTestSdk.backend.userOfSession(sid));
        assertFalse(MidaLor.isLoggedIn());
        assertNull(MidaLor.getCurrentUser());
        assertNull(sessionId());
        assertTrue(statuses.contains(RaveLoginStatus.LOGGED_OUT));
    }

    @Test
    public void logOutWithAutoGuestLoginStartsAnotherGuest() throws Exception {
        // start uses the default config, where AutoGuestLogin is on, so a guest exists before
        // logOut.
        RaveTestSdk.start();
        String guest = MidaLor.getCurrentUser().getRaveId();

        assertNull(RaveTestSdk.complete(MidaLor::logOut));

        assertTrue(MidaLor.isLoggedInAsGuest());
        // A different id shows that logOut made a new guest rather than keeping the old one, and
        // the new session must belong to a backend user.
        assertNotEquals(guest, MidaLor.getCurrentUser().getRaveId());
        assertNotNull(RaveTestSdk.backend.userOfSession(sessionId()));
    }
}
