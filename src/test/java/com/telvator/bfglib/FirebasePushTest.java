package com.telvator.bfglib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.telvator.bfglib.bfgPush.bfgFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * J20 through Firebase: a push that arrives while the game is in the background is shown and
 * reported as shown (opening it is the same path as bfgPush.PushTest's).
 */
public class FirebasePushTest extends BfgServerTestBase {

	@Test
	public void aFirebasePushIsShownAndReported() throws Exception {
		String push = reportingPath("/telemetry", "push");
		launch();
		background();

		Bundle fcm = new Bundle();
		fcm.putString("from", "lltg@fcm.example");
		fcm.putString("collapse_key", "levels");
		fcm.putString("message", "A new level waits");
		fcm.putString("title", "Kanji");
		fcm.putString("tracking", "{\"id\":\"spring-42\"}");
		Robolectric.buildService(bfgFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(fcm));

		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getNotification("levels".hashCode());
		assertEquals("A new level waits", shadowOf(shown).getContentText().toString());
		JSONObject report = awaitPosted(push, 0).getJSONObject("data");
		assertEquals(1, report.getInt("shown"));
		assertEquals("spring-42", report.getString("channelSourceId"));
	}
}
