package com.telvator.bfglib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvator.bfglib.bfgutils.bfgLog;

/**
 * Registered by bfgActivity while it is started, for ACTION_SCREEN_ON and ACTION_SCREEN_OFF.
 * Turning the screen off while the app is resumed ends the application session at once, the same
 * way the last activity stopping does, instead of waiting for a stop that may not come while the
 * activity stays behind the lock screen. Turning the screen on does nothing here: the next
 * activity resume, or bfgUserPresentReceiver when the device is still locked, starts the session
 * again.
 */
public class bfgScreenReceiver extends BroadcastReceiver {
	private static final String TAG = "bfgScreenReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			bfgLog.d(TAG, "BFG SDK - Screen off.");
			// The resumed flag is cleared while the pause is dispatched, so when several started
			// activities each have a receiver, only the first one ends the session.
			bfgManagerInternal manager = (bfgManagerInternal) bfgManager.sharedInstance();
			if (manager != null && bfgManager.activitiesStateResumed()) {
				manager.attemptToResignApplication();
			}
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			bfgLog.d(TAG, "BFG SDK - Screen on.");
		}
	}
}
