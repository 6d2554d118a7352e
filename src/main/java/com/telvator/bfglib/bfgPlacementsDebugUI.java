/*
 * Shows the placement debug dialog over the topmost activity, doing nothing when there is none;
 * that activity must be a FragmentActivity or the cast throws ClassCastException.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

public class bfgPlacementsDebugUI {
	public static void requestPlacementHandlingUserInput(String placementName)
	{
		Activity parentActivity = bfgManager.sharedInstance().getTopMostViewController();
		if (parentActivity != null)
		{
			try {
				bfgPlacementsDebugDialogFragment.newInstance(placementName).show(((android.support.v4.app.FragmentActivity)parentActivity).getSupportFragmentManager(), "tag");
			}
			catch (java.lang.IllegalStateException e) {
				// ignored: the dialog is simply not shown
			}
		}
	}
}
