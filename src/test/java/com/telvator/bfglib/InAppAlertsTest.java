/*
 * Serves a startup settings answer that holds five alerts and launches the game again and again,
 * each time waiting for a new alert dialog and dismissing it. Titles go into a set, so the same
 * alert shown twice fails at once. After two starts, a third launch waits until the settings
 * object has been replaced, which means the startup settings were fetched again. It then checks
 * that no further dialog appeared.
 */
package com.telvator.bfglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The alerts the startup settings carry are shown over the game, each once, in the user's
 * language, and only inside their date window.
 */
public class InAppAlertsTest extends BfgServerTestBase {

	@Test
	public void eachAlertInItsWindowIsShownOnceInTheUsersLanguage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String bundle = app.getPackageName();
		String version = String.valueOf(app.getPackageManager().getPackageInfo(bundle, 0).versionCode);
		// Only alert 11 in en-US and alert 12 fit both the language and the window. 11 in French
		// has the wrong language, 13 ended a day ago and 14 starts tomorrow, so two starts use up
		// every alert that can show.
		server.putStartupSettings("en-US", bundle, version, "{\"notification\": ["
				+ alert(11, "fr-FR", "Nouveau niveau", -DAY, DAY) + ","
				+ alert(11, "en-US", "New level", -DAY, DAY) + ","
				+ alert(12, "en-US", "Weekend sale", -DAY, DAY) + ","
				+ alert(13, "en-US", "Over", -3 * DAY, -DAY) + ","
				+ alert(14, "en-US", "Not yet", DAY, 3 * DAY) + "]}");

		// Each start of the game shows one alert not shown before, until none is left.
		Set<String> shown = new HashSet<String>();
		for (int start = 0; start < 2; start++) {
			// The latest dialog outlives its start, so the wait needs one that differs from it and
			// is showing.
			final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			launch();
			await("an alert", new Callable<Boolean>() {
				public Boolean call() {
					AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
					return latest != null && latest != before && latest.isShowing();
				}
			});
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// Set.add returns false for a title already present.
			assertTrue("shown twice: " + shown, shown.add(shadowOf(alert).getTitle().toString()));
			// The only button the alert sets is its cancel button, titled OK.
			alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			settle();
			assertFalse(alert.isShowing());
			close();
		}
		assertEquals(new HashSet<String>(Arrays.asList("New level", "Weekend sale")), shown);

		// Compared by identity: a new fetch stores a new object even when the content is the same.
		final Object notifications = bfgSettings.get("notification");
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		launch();
		await("the startup settings again", new Callable<Boolean>() {
			public Boolean call() {
				return bfgSettings.get("notification") != notifications;
			}
		});
		settle();
		// The latest dialog is still the one from the second start, so the third start showed
		// nothing.
		assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Each time is an offset in milliseconds from now, so a negative fromNow puts the start in the
	 * past.
	 */
	private static String alert(int id, String language, String title, long fromNow, long untilNow) {
		return "{\"messageId\": " + id + ", \"language\": \"" + language + "\", \"title\": \"" + title + "\","
				+ " \"message\": \"" + title + "!\", \"cancelButtonTitle\": \"OK\","
				+ " \"startDateTime\": \"" + dateFromNow(fromNow) + "\", \"endDateTime\": \"" + dateFromNow(untilNow) + "\","
				+ " \"lastModifiedDateTime\": \"" + dateFromNow(-HOUR) + "\"}";
	}
}
