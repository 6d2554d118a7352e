/*
 * Each test launches the game, makes the engine-thread call that asks for an e-mail and lets the
 * main thread settle. It then takes the chooser the activity started for a result and checks the
 * send intent wrapped inside it. The newsletter test clears the sent flag first, so the checks
 * before and after show that the request itself sets it.
 */
package com.telvator.kanji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.telvator.kanji.engine.KanjiTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The newsletter sign-up and tell-a-friend e-mails the engine asks for. No mail app
 * is here, so each is judged by the chooser the game starts and the e-mail inside it.
 */
public class MailTest extends KanjiTestBase {

	@Test
	public void newsletterMailIsFilledFromResourcesAndMarkedSent() throws Exception {
		KanjiActivity activity = launch();
		// The flag is reset so the first assertion does not depend on what an earlier launch
		// stored.
		bfgSettings.set(bfgSettings.BFGSETTING_NEWSLETTER_SENT, false);
		assertFalse(onEngineThread(() -> BfgLibWrapper.getSplashNewsletterSent()));

		// The lambda returns null because onEngineThread is used here for calls that give a
		// result.
		onEngineThread(() -> { BfgLibWrapper.showSplashNewsletter(); return null; });
		settle();

		Intent mail = chooserFor(activity);
		assertArrayEquals(new String[] {"newsletter@gamepublisher.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Newsletter sign-up", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body ends with the device id, read from bfgUtils at assertion time.
		assertEquals("Please sign me up for the newsletter.\n\nGame: lltggoogfree\nDevice: " + bfgUtils.bfgUDID(),
				mail.getStringExtra(Intent.EXTRA_TEXT));
		// The flag is set by the request alone, since no mail app exists here to send anything.
		assertTrue(onEngineThread(() -> BfgLibWrapper.getSplashNewsletterSent()));
	}

	@Test
	public void tellAFriendMailIsFilledFromTheStringTable() throws Exception {
		KanjiActivity activity = launch();

		onEngineThread(() -> { BfgLibWrapper.showTellFriend(); return null; });
		settle();

		Intent mail = chooserFor(activity);
		assertEquals("Try Kanji on your Android tablet", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I am playing Kanji and think you would like it too.\n\n"
				+ "Get it here: https://play.google.com/store/apps/details?id=com.telvator.lltggoogfree",
				mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** The e-mail in the chooser the game started for a result, with request code 1001. */
	private static Intent chooserFor(KanjiActivity activity) {
		// This consumes the recorded start, so each mail is read once.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("no chooser was started", started);
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		assertEquals(1001, started.requestCode);
		// The chooser carries the actual send intent in EXTRA_INTENT.
		Intent mail = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The message/rfc822 type is the standard way to ask for mail apps.
		assertEquals("message/rfc822", mail.getType());
		return mail;
	}
}
