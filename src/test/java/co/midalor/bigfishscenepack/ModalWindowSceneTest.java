/*
 * Tests the modal frame scenes are shown in, using FindFriendsScene as the content: how scenes sit
 * inside it, how back and close remove them, how alerts resolve localization keys and report how
 * they closed, and how the progress dialog cancels. Views are found by XML id on a scene or by
 * their text.
 */
package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import co.midalor.bigfishscenepack.ui.scene.impl.FindFriendsScene;
import co.midalor.sdk.MidaLor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The shared modal frame, its alerts and the progress dialog. */
public class ModalWindowSceneTest extends ScenePackTestBase {

    @Test
    public void theFrameHoldsTheSceneAndBackAndDismissCloseIt() {
        // The scene is built and shown, then settled so its views are laid out.
        FindFriendsScene first = new FindFriendsScene(activity);
        first.show();
        settle();

        // the scene's own XML is inside the frame's content-view, beside the frame's close button
        View contentView = view(first, "content-view");
        View title = view(first, "title-label");
        // Climbs parents from the title until it reaches content-view or runs out of View parents
        // (null).
        while (title != null && title != contentView) {
            title = title.getParent() instanceof View ? (View) title.getParent() : null;
        }
        // Reaching content-view shows the scene's own layout is nested inside the frame.
        assertSame(contentView, title);
        assertTrue(shown(first, "modal-close-button"));
        assertSame(first, topScene());

        // Back finishes only this scene.
        tap(first, "back-button");
        assertTrue(first.isFinished());

        // Two scenes stacked: the close button on the top one removes both.
        FindFriendsScene second = new FindFriendsScene(activity);
        second.show();
        FindFriendsScene third = new FindFriendsScene(activity);
        third.show();
        settle();
        tap(third, "modal-close-button");
        // Both views are detached and no scene is left on top.
        assertNull(second.getView().getParent());
        assertNull(third.getView().getParent());
        assertNull(topScene());
    }

    @Test
    public void alertsAreLocalizedAndReportHowTheyClosed() throws Exception {
        FindFriendsScene scene = new FindFriendsScene(activity);
        scene.show();
        settle();
        final List<Boolean> dismissals = new ArrayList<Boolean>();

        // The argument is a localization key; the alert shows its text with an "Ok" button.
        scene.showErrorAlertDialog("RSNoEmailErrorStr");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter your email address.", message(error));
        assertEquals("Ok", error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ok(error);

        // The listener gets true for the negative button and false for the positive one, hence
        // "[true, false]".
        scene.showOkCancelDialog(cancelled -> dismissals.add(cancelled), "OK", "Cancel", "RSConfirmResetPassword");
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        scene.showOkCancelDialog(cancelled -> dismissals.add(cancelled), "OK", "Cancel", "RSConfirmResetPassword");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[true, false]", dismissals.toString());
    }

    @Test
    public void anOpenAlertStaysSingleWhenTheActivityStopsAndStartsAgain() {
        FindFriendsScene scene = new FindFriendsScene(activity);
        scene.show();
        settle();
        final List<Boolean> dismissals = new ArrayList<Boolean>();
        scene.showOkCancelDialog(cancelled -> dismissals.add(cancelled), "OK", "Cancel", "RSConfirmResetPassword");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();

        // Stopping and starting the activity must not show the open alert a second time.
        MidaLor.onStop(activity);
        MidaLor.onStart(activity);
        settle();

        assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
        ok(confirm);
        // One answer after the restart: the alert reported once.
        assertEquals("[false]", dismissals.toString());
    }

    @Test
    public void theProgressDialogShowsItsMessageAndCancels() {
        FindFriendsScene scene = new FindFriendsScene(activity);
        scene.show();
        settle();
        // An array so the cancel lambda can increment it.
        final int[] cancels = new int[1];

        MidaLor.getProgress().show("Sending email...", () -> cancels[0]++);
        settle();
        TextView status = findText(null, "Sending email...");
        assertNotNull(status);
        TextView cancel = findText(null, "Cancel");
        assertNotNull(cancel);

        // Cancel runs the action once and closes the progress dialog, but the scene stays open.
        cancel.performClick();
        settle();
        assertEquals(1, cancels[0]);
        assertNull(findText(null, "Sending email..."));
        assertFalse(scene.isFinished());
    }
}
