package com.telvator.bfglib.bfgPush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telvator.bfglib.BfgServerTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * J20: a push that the push service hands to the game while it is in the background is shown
 * and reported as shown; opening it brings the game back, reports it opened and starts a push
 * session. The message comes through ADM's handler service; the Firebase service cannot be
 * loaded on the test class path (see the lead's notes: firebase-iid 19.0.0 under
 * firebase-messaging 20.0.1).
 */
public class PushTest extends BfgServerTestBase {

	@Test
	public void shownReportedAndOpenedAsAPushSession() throws Exception {
		String push = reportingPath("/telemetry", "push");
		String starts = reportingPath("/reporting", "sessionStart");
		launch();
		awaitPosted(starts, 0);
		background();

		Intent message = new Intent("com.amazon.device.messaging.intent.RECEIVE")
				.putExtra("message", "A new level waits")
				.putExtra("title", "Kanji")
				.putExtra("tracking", "{\"id\":\"spring-42\"}");
		Robolectric.buildService(bfgADMMessageHandler.class).create().get().onMessage(message);

		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(notifications).getAllNotifications();
		Notification shown = all.get(all.size() - 1);
		assertEquals("Kanji", shadowOf(shown).getContentTitle().toString());
		assertEquals("A new level waits", shadowOf(shown).getContentText().toString());
		JSONObject report = awaitPosted(push, 0).getJSONObject("data");
		assertEquals(1, report.getInt("shown"));
		assertEquals(0, report.getInt("clicked"));
		assertEquals("spring-42", report.getString("channelSourceId"));

		bringBack(shadowOf(shown.contentIntent).getSavedIntent());
		report = awaitPosted(push, 1).getJSONObject("data");
		assertEquals(1, report.getInt("clicked"));
		assertEquals("spring-42", report.getString("channelSourceId"));
		assertEquals("push_notification", awaitPosted(starts, 1).getJSONObject("data").getString("sessionStartedType"));
	}
}
