/*
 * Runs a single launch through three engine-thread checks in order. The network starts out
 * reported, then the shadow ConnectivityManager is left with no active network and the
 * connectivity broadcast is sent. The last check is the wrappers' own, which also raises the
 * alert.
 */
package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telvator.kanji.engine.KanjiTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The engine's connection checks: checkForInternetConnection follows the network as the
 * system reports it, and the wrappers' own check shows the store's no-connection alert offline.
 */
public class ConnectivityTest extends KanjiTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theEngineSeesTheNetworkGoAndTheStoreAlertShowsOffline() throws Exception {
		launch();
		// Before any change the test device reports a network, which this first check relies on.
		assertTrue(onEngineThread(() -> BfgLibWrapper.checkForInternetConnection()));

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Clearing the active network only changes what a query returns, so the broadcast is sent
		// as well, and settle runs the main thread before the engine asks again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertFalse(onEngineThread(() -> BfgLibWrapper.checkForInternetConnection()));

		// Offline this answers false as well, and its alert is read only after settle has run the
		// main thread.
		assertFalse(onEngineThread(() -> BfgLibWrapper.bfgManagerCheckForInternetConnection(true)));
		settle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		// The whole message is compared, so any change to the alert string breaks this.
		assertEquals("Google Play needs an Internet connection. Please connect and try again.", shadowOf(alert).getMessage().toString());
	}
}
