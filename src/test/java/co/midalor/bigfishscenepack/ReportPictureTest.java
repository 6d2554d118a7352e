/*
 * Checks that reporting a user's picture starts a chooser wrapping a mailto send intent with a
 * fixed support recipient, subject and body that names the reported user.
 */
package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** Reporting a profile picture opens an e-mail chooser to support. */
public class ReportPictureTest extends ScenePackTestBase {

    @Test
    public void theReportIsAnEmailToSupport() {
        BigFishScenePack.reportUserPicture(activity, "Bob");

        // The chooser is the next activity the scene pack started on the test activity.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Report abuse...", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The mail intent sits inside the chooser as EXTRA_INTENT; the user name is placed into
        // the body text.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@studio.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Inappropriate profile picture", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello, I'd like to report the user Bob for having an inappropriate profile picture.",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
