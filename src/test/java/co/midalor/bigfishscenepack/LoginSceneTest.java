/*
 * Tests the login scene: showLogin shows it, records each listener result in results and types the
 * e-mail and password before any tap. Tests then tap the sign-in button (XML id signup-button) and
 * check the alerts, the next scene, the SDK's authentication state and what the stub sign-in
 * server susi received.
 */
package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import co.midalor.bigfishscenepack.ui.scene.impl.RaveLoginScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveSignUpEmailScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCallbackResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The login scene signing in by e-mail, its warnings, and the password reset. */
public class LoginSceneTest extends ScenePackTestBase {

    /**
     * Results in order; a successful sign-in must report exactly one.
     */
    private final List<RaveCallbackResult> results = new ArrayList<RaveCallbackResult>();

    private RaveLoginScene showLogin(String email, String password) {
        RaveLoginScene scene = new RaveLoginScene(activity);
        scene.setListener((result, data, e) -> results.add(result));
        scene.show();
        settle();
        // Typing happens after settle, once the scene's fields are in place.
        type(scene, "login-email-field", email);
        type(scene, "login-password-field", password);
        return scene;
    }

    @Test
    public void signingInByEmailLogsInAndFinishesTheScene() throws Exception {
        // The sign-in server must know the account, or the scene goes to sign-up instead.
        addBigFishUser("Ann", "ann@example.com", "secret1");
        RaveLoginScene scene = showLogin("ann@example.com", "secret1");

        tap(scene, "signup-button");
        await(() -> !results.isEmpty());

        // Exactly one success, not one per attempt.
        assertEquals(Arrays.asList(RaveCallbackResult.RESULT_SUCCESSFUL), results);
        assertTrue(scene.isFinished());
        assertTrue(MidaLor.isAuthenticated());
        assertEquals("Ann", MidaLor.getCurrentUser().getDisplayName());
        // The e-mail used is kept as the last used address.
        assertEquals("ann@example.com", BFIDConnectPlugin.getLastUsedEmailAddress());
        // the password goes in the body, not in a URL that servers and proxies log
        assertTrue(susi.requests().contains("POST /sallig/signin/post"));
    }

    @Test
    public void anEmptyEmailAndAShortPasswordAreWarnedOf() {
        // The empty e-mail and the 3-character password both fail, so the alert lists both
        // messages, e-mail first.
        RaveLoginScene scene = showLogin("", "abc");

        tap(scene, "signup-button");

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[Please enter your email address., Your password must be 5 to 12 characters long.]",
                Arrays.toString(shadowOf(alert).getItems()));
        assertTrue(shown(scene, "login-email-warning"));
        // On a failed check the warning takes the place of the field's label.
        assertFalse(shown(scene, "login-email-label"));
        assertTrue(shown(scene, "login-password-warning"));
        assertFalse(scene.isFinished());
    }

    @Test
    public void anUnknownAccountLeadsToSignUp() throws Exception {
        RaveLoginScene scene = showLogin("new@example.com", "secret1");

        tap(scene, "signup-button");
        // null accepts any alert, as none was open before the tap.
        AlertDialog alert = awaitAlert(null);
        assertEquals("There is no account for this email address yet. Please create one.", message(alert));
        ok(alert);

        // Confirming opens sign-up with the typed e-mail already filled in, still signed out.
        assertTrue(topScene() instanceof RaveSignUpEmailScene);
        assertEquals("new@example.com", text(topScene(), "signup-email-field"));
        assertFalse(MidaLor.isAuthenticated());
    }

    @Test
    public void aSignInServerThatDoesNotAnswerEndsTheAttempt() throws Exception {
        addBigFishUser("Ann", "ann@example.com", "secret1");
        RaveLoginScene scene = showLogin("ann@example.com", "secret1");
        // The server is stopped after the form is ready, so only the sign-in request goes
        // unanswered.
        susi.stop();

        tap(scene, "signup-button");
        awaitAlert(null);
        settle();

        // The progress message is gone, so the attempt ended rather than staying on screen.
        assertNull(findText(null, "Signing in with BigFish..."));
        assertFalse(MidaLor.isAuthenticated());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        addBigFishUser("Ann", "ann@example.com", "secret1");
        // An empty password is enough, since the reset needs only the e-mail.
        RaveLoginScene scene = showLogin("ann@example.com", "");

        tap(scene, "forgot-password-label");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("We will send you an email to reset your password. Continue?", message(confirm));
        ok(confirm);
        // Waits for an alert other than the confirmation, which marks the end of the request.
        AlertDialog done = awaitAlert(confirm);

        assertEquals("An email with instructions to reset your password is on its way. Please check your inbox.", message(done));
        // One confirmation sends exactly one reset mail.
        assertEquals(1, susi.account("ann@example.com").resetMails);
        // After sending, the link is hidden, so a second reset cannot be started from it.
        assertFalse(shown(scene, "forgot-password-label"));
    }
}
