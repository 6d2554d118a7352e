/*
 * Hands each received alarm broadcast to the local notification manager. The manager is first set
 * up with the receiver's context, since a broadcast can run in a process where nothing else has
 * initialized it.
 */
package com.telvator.bfglib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvator.bfglib.bfgutils.bfgLog;

public class NotificationAlarmBroadcastReceiver extends BroadcastReceiver
{
	public NotificationAlarmBroadcastReceiver() {
		// Nothing to do
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		bfgLog.d("NtfctnAlarmBcstRcvr", "Intent Received");
		bfgLocalNotificationManager.initializeWithContext(context);
		bfgLocalNotificationManager.sharedInstance().processAlarmIntent(intent);
	}

}
