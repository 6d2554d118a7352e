/*
 * Tests the cross-app-login prompts started by BigFishScenePack.checkCrossAppLogin, answering each
 * through Robolectric's latest alert dialog. A registered listener records each prompt answer's
 * event name in events, and each check's completion error, or null, is added to completions; tests
 * compare both against the answers given. The listener is registered statically, so it is removed
 * after every test.
 */
package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveUniversalActivity;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The cross-app-login permission prompts and the reminder after an opt-out. */
public class CrossAppLoginTest extends ScenePackTestBase {

    /**
     * Event names in order, compared as a list string such as "[Prompt1_NotNow]".
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * One entry per completed check; a null entry means it ended without error.
     */
    private final List<RaveException> completions = new ArrayList<RaveException>();
    /**
     * A single method-reference instance, so the same object is registered and later unregistered.
     */
    private final BigFishScenePack.BFCALEventListener eventListener = events::add;

    @After
    public void unregister() {
        // The registration is static and would otherwise stay after the test instance ends.
        BigFishScenePack.unregisterCALEventListener(eventListener);
    }

    /**
     * Starts a check and waits for an alert other than before; the first call passes null to
     * accept any.
     */
    private AlertDialog prompt(AlertDialog before) throws Exception {
        BigFishScenePack.checkCrossAppLogin(completions::add);
        return awaitAlert(before);
    }

    /** Answers the storage permission request, which the SDK makes through its proxy activity, with a denial. */
    private void denyPermission() {
        // The permission request arrives as an intent for the proxy activity, which is then built
        // from that intent.
        Intent request = shadowOf(activity).getNextStartedActivity();
        RaveUniversalActivity proxy = Robolectric.buildActivity(RaveUniversalActivity.class, request).setup().get();
        // Answers as the system would, with the request code taken from the intent extra (0 if
        // absent) and a denial for the storage permission.
        proxy.onRequestPermissionsResult(request.getIntExtra(RaveUniversalActivity.BUNDLE_KEY_REQUEST_CODE, 0),
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        settle();
    }

    @Test
    public void thePromptsAskTwiceThenOptOut() throws Exception {
        BigFishScenePack.registerCALEventListener(eventListener);

        AlertDialog first = prompt(null);
        assertEquals("Allow this game to share your sign-in with our other games on this device?", String.valueOf(shadowOf(first).getMessage()));
        // "Not now" ends this check at once: one event and one completion.
        press(first, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[Prompt1_NotNow]", events.toString());
        assertEquals(1, completions.size());

        events.clear();
        // The earlier dialog is passed so the new prompt is awaited rather than the old one
        // returned.
        first = prompt(first);
        ok(first);
        // After "OK" the storage permission is requested; a denial leads to the second prompt.
        denyPermission();
        AlertDialog second = awaitAlert(first);
        assertEquals("Without this permission you have to sign in to each of our games separately. Allow it?", String.valueOf(shadowOf(second).getMessage()));
        assertEquals("Don't show again", second.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // "Don't show again" records the opt-out and completes the second check.
        press(second, DialogInterface.BUTTON_NEGATIVE);

        assertEquals("[Prompt1_Okay, Request1_Deny, Prompt2_DontShowAgain]", events.toString());
        assertEquals(RaveAuthenticationManager.RaveCALState.STATE_OPTED_OUT, RaveAuthentication.getCALState());
        assertEquals(2, completions.size());
    }

    @Test
    public void afterAnOptOutTheReminderComesOncePerPeriod() throws Exception {
        // With the opt-out set beforehand, the check shows the reminder instead of the first
        // prompt.
        RaveAuthentication.setCALOptOut(true);
        BigFishScenePack.registerCALEventListener(eventListener);

        AlertDialog reminder = prompt(null);
        assertEquals("You chose not to share your sign-in between our games. You can allow it next time you are asked.", String.valueOf(shadowOf(reminder).getMessage()));
        // Showing the reminder stores a non-zero last-shown time under this key, which starts the
        // reminder period.
        assertNotEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getLong(BigFishScenePack.BF_SHARED_PREF_PROMPT_3_LAST_SHOWN_DATE, 0));
        // On the reminder, the negative button opens a browser view of the help page.
        press(reminder, DialogInterface.BUTTON_NEGATIVE);

        assertEquals("[Prompt3_Explain]", events.toString());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://support.studio.example/app/answers/detail/a_id/2369", browser.getDataString());

        // within the reminder period nothing is shown and the listener is not called
        BigFishScenePack.checkCrossAppLogin(completions::add);
        settle();
        // The latest alert is still the reminder, so the second check showed nothing new.
        assertSame(reminder, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, completions.size());
        assertNull(completions.get(0));
    }
}
