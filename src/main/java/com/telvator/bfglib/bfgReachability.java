/*
 * Tracks whether the device has a connected network and whether it is mobile or Wi-Fi, keeping the
 * result in a static status that reachabilityForInternetConnection returns.
 * startMonitoringConnectivity sets the status once and registers an instance for connectivity
 * broadcasts. Each broadcast recomputes the status, and the change notification is posted only
 * when the value differs. Until monitoring starts, the status reads as not reachable.
 */
package com.telvator.bfglib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class bfgReachability extends BroadcastReceiver
{
	private final static String TAG = "bfgReachability";
	public static final int bfgNetworkNotReachable = 0;
	public static final int bfgNetworkReachableViaWiFi = 1;
	public static final int bfgNetworkReachableViaWWAN = 2;
	
	private static int reachabilityStatus = bfgNetworkNotReachable;

	public static final String BFG_REACHABILITY_CHANGED_NOTIFICATION = "BFG_REACHABILITY_CHANGED_NOTIFICATION";

	public static int reachabilityForInternetConnection()
	{
		return reachabilityStatus;
	}
	
	/**
	 * The returned receiver is the object to pass to unregisterReceiver on the same context.
	 */
	public static bfgReachability startMonitoringConnectivity(Context context)
	{
		updateConnectivity(context, false);
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		bfgReachability receiver = new bfgReachability();
		context.registerReceiver(receiver, filter);
		return receiver;
	}
	
	
	/**
	 * A connected network that is neither mobile nor Wi-Fi keeps the previous status; for example,
	 * a previous WWAN stays WWAN. noConnectivity forces not reachable, whatever the active network
	 * reports.
	 */
	private static void updateConnectivity(Context context, boolean noConnectivity)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		int networkStatus = reachabilityStatus;

		if ((! noConnectivity) && (networkInfo != null) && (networkInfo.isConnected()))
		{
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				networkStatus = bfgNetworkReachableViaWWAN;
			}
			else if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				networkStatus = bfgNetworkReachableViaWiFi;
			}
		}
		else
		{
			networkStatus = bfgNetworkNotReachable;
		}
		
		// Comparing before posting keeps repeated broadcasts with the same result from producing
		// notifications.
		if (networkStatus != reachabilityStatus)
		{
			reachabilityStatus = networkStatus;

			// NOTIFICATION
			NSNotification note = NSNotification.notificationWithName(BFG_REACHABILITY_CHANGED_NOTIFICATION, null);
			NSNotificationCenter.defaultCenter().postNotification(note, 0);
		}
	}
	
	public void onReceive(Context context, Intent intent)
	{
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			updateConnectivity(context, noConnectivity);
		}
	}
}
