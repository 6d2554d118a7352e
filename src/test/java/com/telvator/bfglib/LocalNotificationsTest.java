package com.telvator.bfglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The game schedules a local notification; the library keeps it and sets an alarm, the alarm
 * shows it with an intent marked as opened from a local notification, a cancelled one never
 * shows, and after a reboot the kept ones, read back from the saved settings, are armed again.
 */
public class LocalNotificationsTest extends BfgServerTestBase {

	private Context app;
	private AlarmManager alarms;
	private NotificationManager notifications;
	private bfgLocalNotificationManager manager;
	private long at;

	/** The game started; its notifications are due an hour from now. */
	@Before
	public void launchForNotifications() throws Exception {
		launch();
		app = RuntimeEnvironment.getApplication();
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		manager = bfgLocalNotificationManager.sharedInstance();
		at = System.currentTimeMillis() + HOUR;
	}

	@Test
	public void scheduledFiredCancelledAndRearmedAfterBoot() throws Exception {

		long fired = manager.scheduleNotification("Come back", "Your kanji wait", android.R.drawable.ic_dialog_info, launcherIntent(), at, true);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(at, alarm.getTriggerAtMs());
		assertEquals(AlarmManager.RTC, alarm.getType());

		// the alarm goes off: the notification shows, and opening it marks the start as local
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf(notifications).getNotification((int) fired);
		assertNotNull("no notification " + fired, shown);
		assertEquals("Come back", shadowOf(shown).getContentTitle().toString());
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertTrue(opens.getBooleanExtra("openedFromLocal", false));
		assertNull(manager.findNotification(fired));

		// one cancelled before its time neither stays armed nor shows
		long cancelled = manager.scheduleNotification("Later", "", android.R.drawable.ic_dialog_info, null, at, true);
		assertTrue(cancelled < fired);
		manager.cancelNotification(cancelled);
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		assertNull(manager.findNotification(cancelled));

		// a reboot loses the alarms; the boot broadcast arms the kept ones again
		long kept = manager.scheduleNotification("Tomorrow", "", android.R.drawable.ic_dialog_info, null, at + DAY, true);
		alarms.cancel(shadowOf(alarms).getNextScheduledAlarm().operation);
		bfgLocalNotificationManager.destroy();
		bfgSettings.destroy();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		ScheduledAlarm rearmed = shadowOf(alarms).getNextScheduledAlarm();
		assertNotNull("not armed again after boot", rearmed);
		assertEquals(at + DAY, rearmed.getTriggerAtMs());
		rearmed.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Tomorrow", shadowOf(shadowOf(notifications).getNotification((int) kept)).getContentTitle().toString());
	}

	/** The game may name a notification by a long id, such as a time in milliseconds. */
	@Test
	public void aNotificationWithALongIdShowsWhenItsAlarmGoesOff() throws Exception {
		long id = manager.scheduleNotification("Come back", "Your kanji wait", android.R.drawable.ic_dialog_info, at, launcherIntent(), at, true);
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf(notifications).getNotification((int) id);
		assertNotNull("no notification " + id, shown);
		assertEquals("Come back", shadowOf(shown).getContentTitle().toString());
		assertNull(manager.findNotification(id));
	}
}
