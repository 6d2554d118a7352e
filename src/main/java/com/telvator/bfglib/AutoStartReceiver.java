/*
 * Restores all local notification alarms whenever this receiver gets a broadcast, setting up the
 * local notification manager with the receiver's context before using its shared instance.
 */
package com.telvator.bfglib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvator.bfglib.bfgutils.bfgLog;

public class AutoStartReceiver extends BroadcastReceiver
{
	protected final static String TAG = "bfgLibAutoStartReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		bfgLog.d(TAG, "AutoStartReceiver.onReceive called.");

		bfgLocalNotificationManager.initializeWithContext(context);
		bfgLocalNotificationManager.sharedInstance().setAllNotificationAlarms();
	}

}
