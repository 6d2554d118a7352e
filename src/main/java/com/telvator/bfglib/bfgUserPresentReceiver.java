package com.telvator.bfglib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvator.bfglib.bfgutils.bfgLog;

/**
 * Registered by bfgManagerInternal._resume when an activity resumes under the lock screen, which
 * puts off the application resume. When the user unlocks (ACTION_USER_PRESENT), it resumes the
 * application with the top-most activity, unless a later resume already did so. bfgManagerInternal
 * unregisters it on the next pause or unlocked resume.
 */
public class bfgUserPresentReceiver extends BroadcastReceiver {
	private static final String TAG = "bfgUserPresentReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			bfgManagerInternal manager = (bfgManagerInternal) bfgManager.sharedInstance();
			if (manager != null && !bfgManager.activitiesStateResumed()) {
				Activity topActivity = manager.getTopMostViewController();
				bfgLog.d(TAG, "BFG SDK - User present, resuming application.");
				manager.attemptToResumeApplication(topActivity);
			}
		}
	}
}
