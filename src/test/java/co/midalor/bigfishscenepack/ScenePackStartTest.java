package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.RaveTestSdk;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.xmlscene.util.XMLSceneUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The scene pack started from the game's config stream, or from its config.json asset. */
public class ScenePackStartTest extends ScenePackTestBase {

    @Test
    public void startRegistersThePluginsAndInitializesTheSdk() {
        assertTrue(BigFishScenePack.isScenePackInitialized());
        assertTrue(MidaLor.isInitialized());
        assertTrue(MidaLor.isLoggedInAsGuest());
        assertEquals(XMLSceneUtils.TextViewMode.NOPADDING, XMLSceneUtils.textViewMode);
        assertEquals(XMLSceneUtils.ScaleMode.FIXED, XMLSceneUtils.scaleMode);
        assertTrue(MidaLor.authenticationManager.getConnectPlugin("BigFish") instanceof BFIDConnectPlugin);
        assertNotNull(MidaLor.authenticationManager.getConnectPlugin("Phonebook"));
        // their SDK classes load, so Facebook and Google+ are registered
        assertNotNull(MidaLor.authenticationManager.getConnectPlugin("Facebook"));
        assertNotNull(MidaLor.authenticationManager.getConnectPlugin("Google+"));
    }

    @Test
    public void disconnectingTheOnlyLoginOfAUserWithAnEmailLogsOut() throws Exception {
        loginAs("Anna", "ann@example.com", "secret1");
        String anna = MidaLor.getCurrentUser().getRaveId();

        RaveTestSdk.complete(listener -> MidaLor.disconnectFrom("BigFish", listener));

        // the policy refused the disconnect and logged out instead
        await(() -> !MidaLor.isAuthenticated());
        assertFalse(RaveTestSdk.backend.user(anna).isNull("third_party_id"));
    }

    @Test
    public void withoutAConfigStreamTheConfigAssetIsRead() throws Exception {
        RaveTestSdk.stop();

        // waits for the SDK's login run against the asset's server, which answers nothing here, so
        // that no answer reaches the next test's SDK
        RaveTestSdk.complete(listener -> {
            ((RaveCoreAuthentication) MidaLor.authenticationManager).setLoginSystemRunListener(listener);
            BigFishScenePack.initializeScenePack(RuntimeEnvironment.getApplication());
        });

        // config.json of the assets names the backend
        assertEquals("http://127.0.0.1:8080", RaveSettings.get(RaveSettings.General.ServerURL));
    }
}
