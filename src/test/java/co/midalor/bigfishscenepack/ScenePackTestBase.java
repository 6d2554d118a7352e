package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.midalor.backend.AccountRoutes;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveLoginScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.RaveTestSdk;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.sdk.ui.SceneFiles;
import co.midalor.susi.SusiServerStandIn;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Starts the backend and sign-in stand-ins and the scene pack against them, as the game does
 * (BigFishScenePack.initializeScenePackWithConfig with a JSON config stream), and an activity in
 * front for the scenes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScenePackTestBase.ShadowNullStreamBitmapFactory.class)
public abstract class ScenePackTestBase {

    /**
     * On a device BitmapFactory.decodeStream(null) gives null, and the spinner of the progress
     * dialog loads its frames until one is missing; Robolectric's BitmapFactory shadow throws on a
     * null stream instead.
     */
    @Implements(BitmapFactory.class)
    public static class ShadowNullStreamBitmapFactory extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeStream(InputStream is) {
            return is == null ? null : ShadowBitmapFactory.decodeStream(is);
        }

        @Implementation
        protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
            return is == null ? null : ShadowBitmapFactory.decodeStream(is, outPadding, opts);
        }
    }

    protected SusiServerStandIn susi;
    protected Activity activity;

    @Before
    public void startScenePack() throws Exception {
        SceneFiles.newAssetsContext();
        susi = new SusiServerStandIn();
        JSONObject config = RaveTestSdk.startBackend();
        // the backend learns from the sign-in server which account a token stands for
        susi.setSignInObserver((token, account) -> AccountRoutes.of(RaveTestSdk.backend).addSignIn("telvator", token, account.id));
        config.put(BigFishScenePack.CONSTANT_SETTINGS_SUSI_SERVER_URL, susi.start());
        // as the game starts it (bfgRave's defaults)
        config.put("RaveSettings.General.ThirdPartySource", "telvator");
        config.put("RaveSettings.General.AutoCrossAppLogin", "true");
        final byte[] json = config.toString().getBytes(StandardCharsets.UTF_8);
        RaveException error = RaveTestSdk.complete(listener -> BigFishScenePack.initializeScenePackWithConfig(
                RuntimeEnvironment.getApplication(), new ByteArrayInputStream(json), listener));
        assertNull(error);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MidaLor.onStart(activity);
        settle();
    }

    @After
    public void stopScenePack() {
        RaveTestSdk.stop();
        susi.stop();
    }

    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        RaveTestSdk.await(condition);
    }

    /** Waits for a new alert after the given one and returns it. */
    protected static AlertDialog awaitAlert(final AlertDialog before) throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The text of a one-message alert (ModalWindowScene puts it in a TextView). */
    protected static String message(AlertDialog alert) {
        TextView view = (TextView) shadowOf(alert).getView();
        return view != null ? view.getText().toString() : String.valueOf(shadowOf(alert).getMessage());
    }

    protected static void press(AlertDialog alert, int which) {
        alert.getButton(which).performClick();
        settle();
    }

    protected static void ok(AlertDialog alert) {
        press(alert, DialogInterface.BUTTON_POSITIVE);
    }

    /** A user of the backend with the e-mail account of the sign-in server, as from another device. */
    protected SusiServerStandIn.Account addBigFishUser(String displayName, String email, String password) {
        SusiServerStandIn.Account account = susi.addAccount(email, password);
        AccountRoutes.of(RaveTestSdk.backend).addUser(displayName, email, "telvator", account.id);
        return account;
    }

    /** Logs in as a BigFish user through the login scene and waits for it to finish. */
    protected void loginAs(String displayName, String email, String password) throws Exception {
        addBigFishUser(displayName, email, password);
        RaveLoginScene scene = new RaveLoginScene(activity);
        final boolean[] done = {false};
        scene.setListener((result, data, e) -> done[0] = true);
        scene.show();
        settle();
        type(scene, "login-email-field", email);
        type(scene, "login-password-field", password);
        tap(scene, "signup-button");
        await(() -> done[0] && MidaLor.isAuthenticated());
        settle();
    }

    /** The first view under root (the activity's content when null) showing the text, or null. */
    protected TextView findText(View root, String text) {
        if (root == null) {
            root = activity.getWindow().getDecorView();
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The scene on top of the scene stack. */
    protected static RaveSceneContext topScene() {
        SceneContextView view = MidaLor.getManager().getSceneViewManager().getTopNonDialogView();
        return view != null ? view.getSceneContext() : null;
    }

    protected static View view(RaveSceneContext scene, String xmlId) {
        View view = scene.findViewByXMLId(xmlId);
        assertNotNull(xmlId, view);
        return view;
    }

    /** The text of the scene's TextView with the XML id. */
    protected static String text(RaveSceneContext scene, String xmlId) {
        return ((TextView) view(scene, xmlId)).getText().toString();
    }

    protected static void type(RaveSceneContext scene, String xmlId, String text) {
        ((EditText) view(scene, xmlId)).setText(text);
    }

    protected static void tap(RaveSceneContext scene, String xmlId) {
        view(scene, xmlId).performClick();
        settle();
    }

    protected static boolean shown(RaveSceneContext scene, String xmlId) {
        return view(scene, xmlId).getVisibility() == View.VISIBLE;
    }
}
