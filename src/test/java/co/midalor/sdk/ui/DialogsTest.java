/*
 * Exercises the SDK's stand-alone dialog fragments, the year spinner adapter and two utility
 * classes under Robolectric, each test hosted by a FragmentActivity built fresh in setUp. Dialogs
 * are shown through that activity's support FragmentManager. settle() then flushes pending
 * transactions and the main looper, so the dialog exists before the test reads it and a click's
 * callbacks have run before the assertions. Buttons are driven with performClick on the real
 * dialog buttons, and results land in lists or one-element arrays that the anonymous callbacks
 * write into.
 */
package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.format.Time;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.midalor.sdk.ui.adapter.GGYearSpinnerAdapter;
import co.midalor.sdk.ui.dialog.AlertTwoButtonDialogFragment;
import co.midalor.sdk.ui.dialog.DatePickerFragment;
import co.midalor.sdk.ui.dialog.GGDialogWithEnterField;
import co.midalor.sdk.ui.dialog.MessageDialog;
import co.midalor.sdk.ui.dialog.ProgressBarFragmentDialog;
import co.midalor.sdk.ui.util.RaveUtils;
import co.midalor.sdk.ui.util.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The stand-alone dialogs of ui/dialog, the year adapter and the helpers of ui/util. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** A host activity that answers the two-button alert. */
    public static class Host extends FragmentActivity implements AlertTwoButtonDialogFragment.Listener {
        /**
         * Records each button callback in click order, so a test can check both which button fired
         * and that it fired only once.
         */
        final List<String> answers = new ArrayList<String>();

        @Override
        public void onNegativeButtonClick() {
            answers.add("negative");
        }

        @Override
        public void onPositiveButtonClick() {
            answers.add("positive");
        }
    }

    private Host host;
    private FragmentManager fm;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so fragments can be shown
        // and committed right away.
        host = Robolectric.buildActivity(Host.class).setup().get();
        fm = host.getSupportFragmentManager();
    }

    /**
     * Both steps are needed: show() only queues a transaction, and work the dialog posts runs on
     * the main looper, so asserting without settling could see no dialog or no callback yet.
     */
    private void settle() {
        fm.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTwoButtonAlertAnswersItsHostAndIsShownOnce() {
        AlertTwoButtonDialogFragment alert = AlertTwoButtonDialogFragment.newAlertDialog("Title", "Message", "No", "Yes");
        alert.show(fm);
        settle();
        // This second alert differs only in its message. The fragment count stays at 1 and the
        // shown message stays the first one, so the test expects this show to be ignored rather
        // than to replace the first alert.
        AlertTwoButtonDialogFragment.newAlertDialog("Title", "Other", "No", "Yes").show(fm);
        settle();

        assertEquals(1, fm.getFragments().size());
        AlertDialog dialog = alert.getDialog();
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Only the positive button is clicked, so the host list must hold exactly one positive
        // entry and no negative one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("[positive]", host.answers.toString());
    }

    @Test
    public void theDatePickerHandsBackThePickedDate() {
        Time start = new Time();
        // Time.set(day, month, year) takes a zero-based month, so this is 1 January 2000, and the
        // picker is expected to open on year 2000.
        start.set(1, 0, 2000);
        DatePickerFragment picker = DatePickerFragment.getInstance(start);
        final Time[] picked = new Time[1];
        picker.setCallback(new DatePickerFragment.DatePickerDialogCallback() {
            @Override
            public void setDate(Time time) {
                picked[0] = time;
            }
        });
        picker.show(fm, "date");
        settle();

        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        assertEquals(2000, dialog.getDatePicker().getYear());
        // updateDate also uses zero-based months, so 4 is May. The callback's Time must carry the
        // same fields unchanged: year 2001, month 4 and monthDay 9.
        dialog.updateDate(2001, 4, 9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(2001, picked[0].year);
        assertEquals(4, picked[0].month);
        assertEquals(9, picked[0].monthDay);
    }

    @Test
    public void theEnterFieldDialogHandsBackTheTextButNotAnEmptyOne() {
        final List<String> values = new ArrayList<String>();
        GGDialogWithEnterField.InputDialogCallback callback = new GGDialogWithEnterField.InputDialogCallback() {
            @Override
            public void setNewValue(String value) {
                values.add(value);
            }
        };
        // The empty string runs first. Only the second pass, with Ann, should reach the callback,
        // so the list ends as [Ann].
        for (String typed : new String[]{"", "Ann"}) {
            GGDialogWithEnterField field = GGDialogWithEnterField.getInstance("Name", "Your name", "name", InputType.TYPE_CLASS_TEXT);
            field.setCallback(callback);
            // Appending the typed text gives each pass its own tag, so the two dialogs are not
            // shown under the same tag.
            field.show(fm, GGDialogWithEnterField.TAG + typed);
            settle();
            AlertDialog dialog = (AlertDialog) field.getDialog();
            // The dialog's custom view is the EditText itself, and its hint comes from the third
            // argument of getInstance.
            EditText edit = (EditText) shadowOf(dialog).getView();
            assertEquals("name", edit.getHint().toString());
            edit.setText(typed);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
        assertEquals("[Ann]", values.toString());
    }

    @Test
    public void theMessageAndProgressDialogs() {
        MessageDialog message = new MessageDialog("Oops", "It failed");
        final boolean[] dismissed = new boolean[1];
        message.setDismissListener(new MessageDialog.OnMessageDialogDissmissListener() {
            @Override
            public void onDissmiss() {
                dismissed[0] = true;
            }
        });
        message.show(fm, "message");
        settle();
        AlertDialog alert = (AlertDialog) message.getDialog();
        // MessageDialog is expected to build an AlertDialog that Robolectric records as the latest
        // one, so other tests can find it through ShadowAlertDialog.
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("It failed", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(dismissed[0]);

        ProgressBarFragmentDialog progress = ProgressBarFragmentDialog.getInstance("Wait", "Loading");
        progress.show(fm, "progress");
        settle();
        ProgressDialog dialog = (ProgressDialog) progress.getDialog();
        assertTrue(dialog.isIndeterminate());
        assertEquals("Loading", shadowOf(dialog).getMessage().toString());
        // Pressing back must leave the progress dialog showing, so the test expects it not to be
        // cancelable by the user.
        dialog.onBackPressed();
        settle();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theYearAdapterAndTheHelpers() {
        // The range is inclusive at both ends, so 1990 to 2000 gives 11 entries, listed newest
        // first: position 0 is 2000 and position 10 is 1990.
        GGYearSpinnerAdapter years = new GGYearSpinnerAdapter(1990, 2000);
        assertEquals(11, years.getCount());
        TextView first = (TextView) years.getView(0, null, new FrameLayout(host));
        assertEquals("2000", first.getText().toString());
        assertEquals("1990", years.getItem(10));

        TextView text = new TextView(host);
        // These two ColorDrawables serve only as distinct objects for the assertSame checks.
        Drawable left = new ColorDrawable(1);
        Drawable top = new ColorDrawable(2);
        text.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
        // The left drawable is set beforehand to check that setCompoundDrawable keeps slots it is
        // not asked to change. The top drawable is placed at both Top and Bottom, so
        // getCompoundDrawables (left, top, right, bottom) shows it at indexes 1 and 3, with right
        // still null.
        TextViewUtils.setCompoundDrawable(text, top, TextViewUtils.DrawablePosition.Top, TextViewUtils.DrawablePosition.Bottom);
        Drawable[] drawables = text.getCompoundDrawables();
        assertSame(left, drawables[0]);
        assertSame(top, drawables[1]);
        assertNull(drawables[2]);
        assertSame(top, drawables[3]);

        // RaveUtils.equals treats two nulls as equal and a null against a value as unequal,
        // without throwing on a null first argument.
        assertTrue(RaveUtils.equals(null, null));
        assertFalse(RaveUtils.equals(null, "a"));
        assertTrue(RaveUtils.equals("a", "a"));
        assertTrue(RaveUtils.isNullOrEmpty(""));
        assertFalse(RaveUtils.isNullOrEmpty("a"));
    }
}
