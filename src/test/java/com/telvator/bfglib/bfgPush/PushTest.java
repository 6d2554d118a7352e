/*
 * Follows a push from ADM's handler service to the screen and back: the game is backgrounded,
 * onMessage is called on a Robolectric-built bfgADMMessageHandler, the resulting notification is
 * read from the shadow NotificationManager, and its content intent is replayed with bringBack. The
 * /telemetry push reports are matched by index, 0 for shown and 1 for clicked, and the session
 * start that follows is index 1. The other tests check the manifest wiring for ADM, and that a
 * registration id given to onRegistered reaches the next device-info post.
 */
package com.telvator.bfglib.bfgPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.telvator.bfglib.BfgServerTestBase;
import com.telvator.bfgserver.BfgServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A push that the push service hands to the game while it is in the background is shown
 * and reported as shown; opening it brings the game back, reports it opened and starts a push
 * session. The message comes through ADM's handler service (FirebasePushTest takes Firebase's).
 */
public class PushTest extends BfgServerTestBase {

	@Test
	public void shownReportedAndOpenedAsAPushSession() throws Exception {
		String push = reportingPath("/telemetry", "push");
		String starts = reportingPath("/reporting", "sessionStart");
		launch();
		awaitPosted(starts, 0);
		// The game is sent to the background first, so the message arrives as it would to a game
		// that is not showing.
		background();

		Intent message = new Intent("com.amazon.device.messaging.intent.RECEIVE")
				.putExtra("message", "A new level waits")
				.putExtra("title", "Kanji")
				.putExtra("tracking", "{\"id\":\"spring-42\"}");
		Robolectric.buildService(bfgADMMessageHandler.class).create().get().onMessage(message);

		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(notifications).getAllNotifications();
		// The most recent notification is taken, since it is the one this message produced.
		Notification shown = all.get(all.size() - 1);
		assertEquals("Kanji", shadowOf(shown).getContentTitle().toString());
		assertEquals("A new level waits", shadowOf(shown).getContentText().toString());
		JSONObject report = awaitPosted(push, 0).getJSONObject("data");
		// The first report marks the push as shown and not yet clicked.
		assertEquals(1, report.getInt("shown"));
		assertEquals(0, report.getInt("clicked"));
		assertEquals("spring-42", report.getString("channelSourceId"));

		// The notification's saved content intent is what the push opens, so replaying it stands
		// for the user's tap.
		bringBack(shadowOf(shown.contentIntent).getSavedIntent());
		report = awaitPosted(push, 1).getJSONObject("data");
		assertEquals(1, report.getInt("clicked"));
		assertEquals("spring-42", report.getString("channelSourceId"));
		// Session start 1 follows launch's start 0, and the push extras make its type
		// push_notification.
		assertEquals("push_notification", awaitPosted(starts, 1).getJSONObject("data").getString("sessionStartedType"));
	}

	/** ADM's registration and message intents for the game reach the handler's receiver, and the handler runs as a service. */
	@Test
	public void admIntentsForTheGameReachTheHandler() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageManager packages = app.getPackageManager();
		for (String action : new String[] {"com.amazon.device.messaging.intent.REGISTRATION", "com.amazon.device.messaging.intent.RECEIVE"}) {
			// ADM broadcasts carry the app's package name as a category, so the query adds it and
			// expects exactly one match.
			List<ResolveInfo> receivers = packages.queryBroadcastReceivers(new Intent(action).addCategory(app.getPackageName()), 0);
			assertEquals(action, 1, receivers.size());
			assertEquals(bfgADMMessageHandler.Receiver.class.getName(), receivers.get(0).activityInfo.name);
			// The receiver must require ADM's SEND permission, so only the ADM sender can deliver
			// to it.
			assertEquals("com.amazon.device.messaging.permission.SEND", receivers.get(0).activityInfo.permission);
		}
		assertNotNull(packages.resolveService(new Intent(app, bfgADMMessageHandler.class), 0));
		List<String> permissions = Arrays.asList(packages.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// Without the RECEIVE permission in the manifest, ADM would not deliver messages to the
		// app.
		assertTrue(permissions.toString(), permissions.contains("com.amazon.device.messaging.permission.RECEIVE"));
	}

	/** A registration id that ADM gives the handler is sent with the device info when the game comes back. */
	@Test
	public void anAdmRegistrationIdIsSentWithTheDeviceInfo() throws Exception {
		// This is the server path to which the device info for this package is posted.
		String device = BfgServerStandIn.DEVICE + "android/v1/" + RuntimeEnvironment.getApplication().getPackageName();
		launch();
		background();
		// Registration happens while the game is in the background, so the id is first sent on the
		// following resume.
		Robolectric.buildService(bfgADMMessageHandler.class).create().get().onRegistered("amzn1.adm-registration.v3.standin");
		bringBack(launcherIntent());

		// Post 0 is the device info from launch, so post 1, made after the resume, is the one that
		// carries pushId.
		assertEquals("amzn1.adm-registration.v3.standin", awaitPosted(device, 1).getString("pushId"));
		await("the device info sent twice", new Callable<Boolean>() {
			public Boolean call() {
				int sent = 0;
				// Each matching log line from bfgUDIDManager counts as one send; two are expected,
				// one for launch and one for the resume.
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("bfgUDIDManager")) {
					sent += "BFG SDK - Device info sent.".equals(item.msg) ? 1 : 0;
				}
				return sent >= 2;
			}
		});
	}
}
