package com.telvator.bfglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.telvator.bfglib.bfgPush.bfgFirebaseInstanceIDService;
import com.telvator.bfglib.bfgPush.bfgFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.Callable;

/**
 * Pushes through Firebase: a push that arrives while the game is in the background is shown and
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

	/** A token refresh asks Firebase for the token; with Google's servers refused none comes and no push id is kept. */
	@Test
	public void aTokenRefreshWithFirebaseRefusedEndsWithNoPushId() throws Exception {
		// as the device does: the manifest's wake lock granted, Firebase's provider started (Robolectric starts none)
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK);
		Robolectric.buildContentProvider(FirebaseInitProvider.class).create();
		awaitTokenSync();
		launch();
		Robolectric.buildService(bfgFirebaseInstanceIDService.class).create().get().onTokenRefresh();
		awaitTokenSync();
		settle();
		assertNull(bfgSettings.get(bfgSettings.BFG_SETTING_PUSH_ID));
	}

	/** Waits for Firebase's last token sync to end; it holds a wake lock while it runs. */
	private static void awaitTokenSync() throws Exception {
		await("Firebase's token sync", new Callable<Boolean>() {
			public Boolean call() {
				PowerManager.WakeLock sync = ShadowPowerManager.getLatestWakeLock();
				return sync != null && shadowOf(sync).getTimesHeld() > 0 && !sync.isHeld();
			}
		});
	}
}
