/*
 * Exercises the two BigFish third-party forms on top of the scene pack and guest session that the
 * base class starts. The first test calls connectTo with no scene open and finds the form the
 * plugin pushes through topScene. The second opens the login form directly and submits it from the
 * keyboard.
 */
package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import co.midalor.bigfishscenepack.ui.scene.impl.ConnectThirdPartyScene;
import co.midalor.bigfishscenepack.ui.scene.impl.LoginThirdPartyScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The "BigFish" plugin asked for a token with no scene open shows the connect form, and the
 * third-party login form.
 */
public class ThirdPartySceneTest extends ScenePackTestBase {

    @Test
    public void connectingWithNoSceneOpenShowsTheConnectFormAndConnects() throws Exception {
        addBigFishUser("Bob", "bob@example.com", "secret2");

        // connectTo's listener appends its exception, so a single null entry means exactly one
        // successful answer.
        List<RaveException> results = new ArrayList<RaveException>();
        MidaLor.connectTo("BigFish", results::add);
        // The form appears asynchronously, so the test polls for it rather than reading topScene
        // at once.
        await(() -> topScene() instanceof ConnectThirdPartyScene);
        RaveSceneContext scene = topScene();
        type(scene, "login-email-field", "bob@example.com");
        type(scene, "login-password-field", "secret2");
        tap(scene, "signup-button");

        // the guest went into Bob's account, which the BigFish token now stands for
        await(() -> scene.isFinished() && !results.isEmpty());
        // Waited for on its own, so the check does not depend on the switch to Bob's user landing
        // before or after the callback.
        await(() -> MidaLor.getCurrentUser() != null && "bob@example.com".equals(MidaLor.getCurrentUser().getEmail()));
        settle();
        assertEquals(Arrays.asList((RaveException) null), results);
        assertTrue(MidaLor.isAuthenticated());
        assertNotNull(((BFIDConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("BigFish")).getCurrentUid());
    }

    @Test
    public void theThirdPartyLoginFormHasNoBackAndSubmitsOnDone() throws Exception {
        addBigFishUser("Bob", "bob@example.com", "secret2");
        LoginThirdPartyScene scene = new LoginThirdPartyScene(activity);
        final boolean[] done = {false};
        scene.setListener((result, data, e) -> done[0] = true);
        scene.show();
        settle();
        // The form offers no way back: the back-button view exists but is not visible.
        assertFalse(shown(scene, "back-button"));
        type(scene, "login-email-field", "bob@example.com");
        type(scene, "login-password-field", "secret2");
        // the keyboard's Done submits the form
        ((EditText) view(scene, "login-password-field")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();

        await(() -> done[0]);
        assertTrue(MidaLor.isAuthenticated());
        // The name matches the one given to addBigFishUser, so the login reached the backend user
        // made there.
        assertEquals("Bob", MidaLor.getCurrentUser().getDisplayName());
    }
}
