/*
 * Tests that drive the account scene through its views by XML id, then check both what the scene
 * shows and what the SDK holds for the current user. Most tests start from showAccount, which
 * signs a user in, registers a listener that appends each result to results, shows the scene and
 * waits until the stored name is on screen. A test then edits fields, taps buttons or answers
 * dialogs, waits until results is non-empty and checks the first entry. The guest and phone-book
 * tests build the scene without signing in.
 */
package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import co.midalor.bigfishscenepack.ui.scene.impl.RaveAccountInfoScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.RaveTestSdk;
import co.midalor.sdk.ui.SceneFiles;
import co.midalor.sdk.ui.xmlscene.builder.widget.EditProfilePictureWidget;
import co.midalor.xmlscene.util.XMLSceneUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The account scene showing, editing and saving the profile, its picture, and signing out. */
public class AccountInfoSceneTest extends ScenePackTestBase {

    /**
     * Collects each result the scene's listener reports, in order; tests wait until it is
     * non-empty and then read index 0.
     */
    private final List<RaveCallbackResult> results = new ArrayList<RaveCallbackResult>();

    /**
     * The listener is set before show so that a result reported early still lands in results.
     */
    private RaveAccountInfoScene showAccount() throws Exception {
        loginAs("Anna", "ann@example.com", "secret1");
        RaveAccountInfoScene scene = new RaveAccountInfoScene(activity);
        scene.setListener((result, data, e) -> results.add(result));
        scene.show();
        settle();
        // Waiting for the stored name means each edit starts from the loaded profile, not from an
        // empty form.
        await(() -> "Anna".equals(text(scene, "display-name-label")));
        return scene;
    }

    /** Types into a field as the user does: the scene only counts edits made with the focus there. */
    private static void edit(RaveSceneContext scene, String xmlId, String text) {
        EditText field = (EditText) view(scene, xmlId);
        field.requestFocus();
        field.setText(text);
    }

    @Test
    public void theProfileIsShownEditedAndSaved() throws Exception {
        // A signed-in user with an e-mail sees it read-only, a sign-out button and no sign-in
        // button; the guest test below checks the opposite states.
        RaveAccountInfoScene scene = showAccount();
        assertEquals("ann@example.com", text(scene, "email-label"));
        assertFalse(view(scene, "email-label").isEnabled());
        assertEquals("Not Anna? Sign Out", text(scene, "signout-button"));
        assertFalse(shown(scene, "signin-button"));
        assertTrue(shown(scene, "close-button"));

        // An edit alone brings up the save button; nothing is sent until it is tapped.
        edit(scene, "display-name-label", "Annabel");
        assertTrue(shown(scene, "save-button"));
        tap(scene, "birthday-label");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (2000, 0, 15) is 15 January 2000, shown below as
        // MM/dd/yy "01/15/00" and stored as "2000-01-15".
        picker.updateDate(2000, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive-button click run before the label is read.
        settle();
        assertEquals("01/15/00", text(scene, "birthday-label"));
        tap(scene, "save-button");
        // Saving is asynchronous; the listener's result marks its end.
        await(() -> !results.isEmpty());

        assertEquals(RaveCallbackResult.RESULT_SUCCESSFUL, results.get(0));
        assertTrue(scene.isFinished());
        // what the backend now holds
        assertEquals(null, RaveTestSdk.complete(listener -> MidaLor.usersManager.updateCurrent(listener)));
        // Read after the refresh above, so these reflect the saved profile rather than only the
        // form.
        assertEquals("Annabel", MidaLor.getCurrentUser().getDisplayName());
        assertEquals("2000-01-15", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(MidaLor.getCurrentUser().getBirthdate()));
    }

    @Test
    public void aShortNameIsRefusedAndCancelRestoresTheProfile() throws Exception {
        RaveAccountInfoScene scene = showAccount();

        // Two characters, below the 4-to-16 range the alert names.
        edit(scene, "display-name-label", "Al");
        tap(scene, "save-button");
        // The refused save reports no result; only the alert appears.
        assertEquals("Your display name must be 4 to 16 characters long.", message(ShadowAlertDialog.getLatestAlertDialog()));
        // The alert is closed before cancel is tapped, since it sits above the scene.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        tap(scene, "cancel-button");

        // Cancel puts back the loaded name and the close button and hides save, but leaves the
        // scene open.
        assertEquals("Anna", text(scene, "display-name-label"));
        assertTrue(shown(scene, "close-button"));
        assertFalse(shown(scene, "save-button"));
        assertFalse(scene.isFinished());
    }

    @Test
    public void aPickedPictureIsUploadedOnSave() throws Exception {
        RaveAccountInfoScene scene = showAccount();
        View widget = view(scene, "profile-picture-widget");
        // The button is looked up inside the widget, whose views carry their own XML ids.
        View addPicture = XMLSceneUtils.findXMLViewById(widget, "add-picture-button");
        assertTrue(addPicture.isShown());

        // A file in the cache directory, handed back below as a file Uri, the way a picker's
        // result points at the chosen image.
        File png = new File(activity.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(png);
        out.write(SceneFiles.png(8, 8, Color.BLUE));
        out.close();
        // Universal Image Loader 1.8 holds the view of loadImage weakly and drops the load when a GC
        // collects it meanwhile; the picture is then picked again, as a user would.
        for (int i = 0; i < 3 && !shown(scene, "save-button"); i++) {
            // Each pass starts the picker, answers it, then polls for the save button.
            addPicture.performClick();
            settle();
            assertNotNull(shadowOf(activity).getNextStartedActivity());
            // the picker's answer, as the proxy activity hands it back
            RaveSceneContext.fireProxiedActivityResult(EditProfilePictureWidget.GET_PROFILE_PICTURE, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(png)));
            // Polls for up to 3000 ms in 5 ms steps; with up to three passes the test can wait
            // about nine seconds before the assertion below fails.
            for (long end = System.currentTimeMillis() + 3000; !shown(scene, "save-button") && System.currentTimeMillis() < end; ) {
                settle();
                Thread.sleep(5);
            }
        }
        // The save button appears only once the picked picture has been taken into the widget.
        assertTrue(shown(scene, "save-button"));
        tap(scene, "save-button");
        await(() -> !results.isEmpty());

        assertEquals(RaveCallbackResult.RESULT_SUCCESSFUL, results.get(0));
        String url = MidaLor.getCurrentUser().getPictureURL();
        // The URL is the failure message; it must point at the local test server's pictures path.
        assertTrue(url, url != null && url.startsWith("http://127.0.0.1:") && url.contains("/pictures/"));
    }

    @Test
    public void aGuestAddsAnEmailAndIsNamedAfterIt() throws Exception {
        // No loginAs, so the scene opens for a guest: the e-mail field is editable and sign-in is
        // offered.
        RaveAccountInfoScene scene = new RaveAccountInfoScene(activity);
        scene.setListener((result, data, e) -> results.add(result));
        scene.show();
        settle();
        assertTrue(view(scene, "email-label").isEnabled());
        assertTrue(shown(scene, "signin-button"));

        // The display name is derived from the e-mail's part before '@', as the last assertion
        // checks.
        edit(scene, "email-label", "guest.player@example.com");
        tap(scene, "save-button");
        await(() -> !results.isEmpty());

        assertEquals(RaveCallbackResult.RESULT_SUCCESSFUL, results.get(0));
        assertEquals(null, RaveTestSdk.complete(listener -> MidaLor.usersManager.updateCurrent(listener)));
        assertEquals("guest.player@example.com", MidaLor.getCurrentUser().getEmail());
        assertEquals("guest.player", MidaLor.getCurrentUser().getDisplayName());
    }

    @Test
    public void theConnectSwitchShowsThePhoneBookOn() throws Exception {
        // READ_CONTACTS is granted through Robolectric's shadow application before the scene is
        // shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        RaveAccountInfoScene scene = new RaveAccountInfoScene(activity);
        // No listener: the switch's effect is checked on the widget and on the contacts manager.
        scene.show();
        settle();
        View widget = view(scene, "phone-book-connect-widget");
        assertFalse(XMLSceneUtils.findXMLViewById(widget, "icon-on").isShown());

        // Tapping the off switch turns phone-book syncing on; the on icon shows only after that
        // completes.
        XMLSceneUtils.findXMLViewById(widget, "switch-off").performClick();
        await(() -> XMLSceneUtils.findXMLViewById(widget, "icon-on").isShown());

        assertTrue(XMLSceneUtils.findXMLViewById(widget, "switch-on").isShown());
        assertFalse(XMLSceneUtils.findXMLViewById(widget, "icon-off").isShown());
        // The SDK side must agree with the widget.
        assertTrue(MidaLor.contactsManager.isFriendSyncEnabled("Phonebook"));
    }

    @Test
    public void signingOutLogsOutAndCloses() throws Exception {
        RaveAccountInfoScene scene = showAccount();
        // the SDK sends one request at a time here: once this refresh is answered, so are the
        // scene's own, which would otherwise put the user back after the sign-out
        RaveTestSdk.complete(listener -> MidaLor.usersManager.updateCurrent(listener));

        // Sign-out reports success, finishes the scene and leaves no authenticated user.
        tap(scene, "signout-button");
        await(() -> !results.isEmpty());

        assertEquals(RaveCallbackResult.RESULT_SUCCESSFUL, results.get(0));
        assertTrue(scene.isFinished());
        assertFalse(MidaLor.isAuthenticated());
    }
}
