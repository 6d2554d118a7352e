/*
 * Tests how the library's support, privacy, terms and free web-page calls reach the in-app
 * browser. When online, each call starts `bfgWebBrowser`, which is built by hand from the recorded
 * intent so its WebView's last URL can be compared. The tests also check that the game is paused
 * while the browser is up and resumes once it is closed and destroyed. When offline, no activity
 * starts and a "No Internet Connection" alert appears instead. A `NSNotificationCenter` observer
 * counts the browser-closed notifications across all four pages.
 */
package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgWebBrowser;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.telvator.kanji.engine.KanjiTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Support, privacy, terms and any page in the in-app browser, as the engine asks for them:
 * the page the browser loads, with its keywords replaced; offline, the no-connection alert.
 */
public class WebPagesTest extends KanjiTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counts WEBBROWSER_CLOSED notifications. `browserClosed` has to keep this name and parameter,
	 * because `addObserver` is given the name as a string.
	 */
	private int browserClosings;

	public void browserClosed(NSNotification notification) {
		browserClosings++;
	}

	@Test
	public void supportPrivacyTermsAndAnyPageOpenInTheBrowserWithTheirKeywordsReplaced() throws Exception {
		launch();
		NSNotificationCenter.defaultCenter().addObserver(this, "browserClosed", bfgManager.BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED, null);

		assertBrowserLoads(() -> BfgLibWrapper.showSupport(), "http://help.com.gamevendor.example/help/index.html?rn=0&style=mobile");
		assertBrowserLoads(() -> BfgLibWrapper.showPrivacy(), "http://www.gamepublisher.com.example/company/privacy.html");
		assertBrowserLoads(() -> BfgLibWrapper.showTerms(), "http://www.gamepublisher.com.example/company/terms.html");
		// Each keyword in the template is replaced: `VAR_BUNDLE_ID` with the package name,
		// `VAR_LANGUAGE` with en-US, `BFGLIBSOURCETYPE` with web and `BFGLIBUDID` with
		// `bfgUDID()`.
		assertBrowserLoads(() -> BfgLibWrapper.showWebBrowser("https://news.gamepublisher.example/VAR_COUNTRY_CODE/?game=VAR_BUNDLE_ID&lang=VAR_LANGUAGE&from=BFGLIBSOURCETYPE&d=BFGLIBUDID"),
				"https://news.gamepublisher.example/com/?game=com.telvator.lltggoogfree&lang=en-US&from=web&d=" + bfgUtils.bfgUDID());
		// Four pages were each closed once, and each closing posted one notification.
		assertEquals(4, browserClosings);
	}

	@Test
	public void offlineTheEngineGetsTheNoConnectionAlertInstead() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the library treats the device as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launch();

		onEngineThread(() -> { BfgLibWrapper.showSupport(); return null; });
		settle();
		// No browser activity was started; the alert takes its place.
		assertNull(shadowOf(app).getNextStartedActivity());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("No Internet Connection", shadowOf(alert).getTitle().toString());
		// The message is compared with the app's own no_connection string, looked up by resource
		// name.
		assertEquals(app.getString(app.getResources().getIdentifier("no_connection", "string", app.getPackageName())), shadowOf(alert).getMessage().toString());
		// Tapping the positive button dismisses the alert once the main thread has run.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(alert.isShowing());
	}

	/** Makes the engine's call, opens the browser it starts, checks the page, and taps Back. */
	private void assertBrowserLoads(Runnable engineCall, String url) throws Exception {
		onEngineThread(() -> { engineCall.run(); return null; });
		settle();
		// No page loads here, so the browser's "loading" text fades in and out for ever: frames
		// are drawn only as the clock moves on, not on every idle of the main thread.
		ShadowChoreographer.setPaused(true);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(bfgWebBrowser.class.getName(), started.getComponent().getClassName());
		// `setup()` drives the browser through create, start and resume. The ids 5000 and 5001 are
		// views the browser assigns in code, the Back control and the WebView.
		ActivityController<bfgWebBrowser> browser = Robolectric.buildActivity(bfgWebBrowser.class, started).setup();
		WebView page = (WebView) browser.get().findViewById(5001);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		assertTrue("the game runs on under the browser", bfgManager.isPaused());

		browser.get().findViewById(5000).performClick();
		assertTrue(browser.get().isFinishing());
		// Finishing alone does not run the lifecycle in Robolectric, so pause, stop and destroy
		// are driven here. The game is unpaused only after that.
		browser.pause().stop().destroy();
		settle();
		assertFalse(bfgManager.isPaused());
	}
}
