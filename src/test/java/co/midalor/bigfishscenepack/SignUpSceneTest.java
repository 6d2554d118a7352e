/*
 * Drives the e-mail sign-up scene with the device region set per test through Robolectric
 * qualifiers, which picks the form's appearance and rules. Each test opens the scene with
 * showSignUp, whose listener fills two lists, then taps views and waits on those lists or on
 * alerts. It then checks the scene, the sign-up data and the accounts SusiServerStandIn holds.
 */
package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Spinner;

import co.midalor.bigfishscenepack.ui.scene.impl.RaveLoginScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveSignUpEmailScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.susi.SusiServerStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Signing up by e-mail, with the rules of the regions "ca" and "us". */
public class SignUpSceneTest extends ScenePackTestBase {

    /**
     * Filled by the scene listener, one entry per callback, kept in step with data; tests read
     * index 0 as the first answer.
     */
    private final List<RaveCallbackResult> results = new ArrayList<RaveCallbackResult>();
    private final List<BigFishSignUpData> data = new ArrayList<BigFishSignUpData>();

    /**
     * The e-mail is given to the constructor, so only the password is typed. settle drains the
     * main looper first, so the work queued by show has run.
     */
    private RaveSignUpEmailScene showSignUp(String email, String password) {
        RaveSignUpEmailScene scene = new RaveSignUpEmailScene(activity, email);
        scene.setListener((result, signUpData, e) -> {
            results.add(result);
            data.add(signUpData);
        });
        scene.show();
        settle();
        type(scene, "signup-password-field", password);
        return scene;
    }

    @Test
    @Config(qualifiers = "en-rCA")
    public void signingUpInCanadaSendsTheNewsletterChoiceAndLogsIn() throws Exception {
        RaveSignUpEmailScene scene = showSignUp("ann@example.com", "secret1");
        assertTrue(shown(scene, "newsletter-appearance"));
        assertFalse(shown(scene, "normal-appearance"));
        assertTrue(shown(scene, "newsletter-checkbox-off"));

        // The checkbox is two views, off and on. Tapping the off one must reveal the on one, and
        // that choice reaches the sign-up data and the account's opt-in fields.
        tap(scene, "newsletter-checkbox-off");
        assertTrue(shown(scene, "newsletter-checkbox-on"));
        tap(scene, "signup-button");
        await(() -> !results.isEmpty());

        assertEquals(RaveCallbackResult.RESULT_SUCCESSFUL, results.get(0));
        assertTrue(data.get(0).acceptedNewsletter);
        assertTrue(scene.isFinished());
        SusiServerStandIn.Account account = susi.account("ann@example.com");
        assertEquals("yes", account.optIn);
        assertEquals("FREE TO PLAY NEWSLETTER", account.newsletter);
        // The locale sent with the new account follows the en-rCA qualifier.
        assertEquals("en_CA", account.locale);
        assertTrue(MidaLor.isAuthenticated());
        assertEquals("ann@example.com", MidaLor.getCurrentUser().getEmail());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void inTheUsABirthYearUnder14YearsBackIsRefused() throws Exception {
        RaveSignUpEmailScene scene = showSignUp("kid@example.com", "secret1");
        assertTrue(shown(scene, "coppa-appearance"));
        // The year spinner has no XML id, so it is taken as the last child of the row that holds
        // the birthday label; changing that row's layout breaks this lookup.
        ViewGroup row = (ViewGroup) view(scene, "signup-birthday-label").getParent();
        Spinner years = (Spinner) row.getChildAt(row.getChildCount() - 1);

        // Index 13 is the year 13 back from now, as the birthYear assertion shows, which is under
        // the 14-year limit.
        years.setSelection(13);
        settle();
        tap(scene, "signup-button");
        AlertDialog alert = awaitAlert(null);
        assertEquals("Sorry, you are not eligible to create an account.", message(alert));
        ok(alert);

        assertEquals(RaveCallbackResult.RESULT_CANCELED, results.get(0));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 13), data.get(0).birthYear);
        assertFalse(data.get(0).passedCoppaCheck);
        assertTrue(scene.isFinished());
        // A refused sign-up leaves no account on the sign-in server.
        assertNull(susi.account("kid@example.com"));
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void anExistingAccountIsOfferedTheLogin() throws Exception {
        // The account exists on the sign-in server with another password than the one typed below,
        // so signing up with the address fails as already existing.
        susi.addAccount("ann@example.com", "secret1");
        RaveSignUpEmailScene scene = showSignUp("ann@example.com", "other12");
        assertTrue(shown(scene, "normal-appearance"));

        tap(scene, "signup-button");
        AlertDialog alert = awaitAlert(null);
        assertEquals("An account with this email address already exists.", message(alert));
        ok(alert);

        // Confirming the alert brings up the login scene, with the sign-up's address already in
        // its e-mail field.
        assertTrue(topScene() instanceof RaveLoginScene);
        assertEquals("ann@example.com", text(topScene(), "login-email-field"));
        assertFalse(MidaLor.isAuthenticated());
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void signingInFromTheSignUpOfTheLoginSceneReportsOnlySuccess() throws Exception {
        addBigFishUser("Ann", "ann@example.com", "secret1");
        RaveLoginScene login = new RaveLoginScene(activity);
        // Only the outer login scene has a listener, so the final assertion shows that the failed
        // nested sign-up reported nothing to it and only the success arrived.
        login.setListener((result, signUpData, e) -> results.add(result));
        login.show();
        settle();
        tap(login, "create-account-button");
        RaveSignUpEmailScene signUp = (RaveSignUpEmailScene) topScene();
        type(signUp, "signup-email-field", "ann@example.com");
        type(signUp, "signup-password-field", "secret1");
        tap(signUp, "signup-button");
        ok(awaitAlert(null));
        // The top scene is now the login scene the sign-up handed over to; its submit button also
        // has the id signup-button.
        type(topScene(), "login-password-field", "secret1");
        tap(topScene(), "signup-button");

        await(() -> login.isFinished() && signUp.isFinished());
        settle();
        assertEquals(Arrays.asList(RaveCallbackResult.RESULT_SUCCESSFUL), results);
    }
}
