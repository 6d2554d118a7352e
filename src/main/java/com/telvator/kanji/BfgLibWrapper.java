/*
 * Connects native game code to the bfglib SDK through one process-wide instance that holds the
 * host Activity and an in-app purchase wrapper. Static entry points look that instance up and post
 * their SDK calls to the UI thread with safeRunOnUiThread, which logs and swallows any exception.
 * SDK notifications reach observer methods registered in setup, and some are passed back to native
 * code through onBfgSdkMethodResponse, queued via setEvent on the activity's surface view. Actions
 * that need the network check reachability first and show an offline alert instead when it fails.
 * initializeWithActivity must run first: until then, and after destroy, calls routed through
 * safeRunOnUiThread or setEvent do nothing.
 */
package com.telvator.kanji;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgRating;
import com.telvator.bfglib.bfgReachability;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgSplash;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.bfglib.bfgreporting.bfgGameReporting;
import com.telvator.bfglib.bfgutils.bfgUtils;

public class BfgLibWrapper {

	private static final String TAG = "MARIAGLORUM";

	/**
	 * Identifiers passed as methodId to onBfgSdkMethodResponse so native code can tell which SDK
	 * operation is answering; within this class only SHOW_DASHBOARD and SHOW_RATE_MENU are
	 * actually sent.
	 */
	public static final int METHOD_SDK_BFG_ANDROID_GDN_PURCHASE				= 2016;
	public static final int METHOD_SDK_BFG_ANDROID_GDN_RESTORE_PURCHASE		= 2017;
	public static final int METHOD_SDK_BFG_ANDROID_GDN_SHOW_DASHBOARD		= 2000;
	public static final int METHOD_SDK_BFG_ANDROID_GDN_SHOW_SPLASH_NEWSLETTER = 2008;
	public static final int METHOD_SDK_BFG_ANDROID_GDN_SHOW_RATE_MENU 		= 2010;
	public static final int METHOD_SDK_BFG_ANDROID_GDN_SHOW_RATE_DIRECT 	= 2011;
	public static final int METHOD_SDK_BFG_ANDROID_GDN_SHOW_RATE_FEEDBACK 	= 2012;

	/**
	 * Sent as the value argument of SHOW_DASHBOARD responses: the cold-start handler sends 1 and
	 * the main-menu handler sends 3, while the warm-start handler only logs and sends nothing.
	 */
	public static final int SHOW_DASHBOARD_COLD_START = 1;
	public static final int SHOW_DASHBOARD_WARM_START = 2;
	public static final int SHOW_DASHBOARD_MAIN_MENU = 3;

	/**
	 * Created once by initializeWithActivity and reset to null by destroy; every static helper
	 * reads it through sharedInstance() at call or run time.
	 */
	private static BfgLibWrapper z_sharedInstance = null;
	
	/**
	 * Used to post to the UI thread, to own dialogs and to start the mail chooser; setEvent casts
	 * it to KanjiActivity, so the activity passed at initialisation must be of that type for SDK
	 * callbacks to reach native code.
	 */
	private Activity rootController = null;
	
	/**
	 * Stays null if the purchase wrapper's constructor throws in setup; startPurchase and
	 * restorePurchase would then fail inside their runnables, and safeRunOnUiThread only logs that
	 * failure.
	 */
	private BfgLibPurchaseWrapper purchaseController = null;
	
	/**
	 * Implemented in native code; every call in this class passes resultCode 0 and puts the
	 * payload in value.
	 */
	public native static void onBfgSdkMethodResponse(BfgLibWrapper sdkInstance, int methodId, int resultCode, int value);
	
	//==========================================================
	// Instance
	//==========================================================
	
	public static BfgLibWrapper sharedInstance() {
		// Returns null before initializeWithActivity and after destroy, and every caller here
		// checks for that before using the instance.
		return z_sharedInstance;
	}
	
	/**
	 * Later calls are ignored while an instance exists, so the first activity is kept; after
	 * destroy, a new call builds a fresh instance and registers its observers again.
	 */
	public static void initializeWithActivity(Activity controller, Bundle savedInstanceState) {
		if ( z_sharedInstance == null ) {
			z_sharedInstance = new BfgLibWrapper();
			z_sharedInstance.rootController = controller;
			// rootController is assigned before setup runs, so anything setup triggers can already
			// reach the activity through sharedInstance().
			z_sharedInstance.setup(controller,savedInstanceState);
		}
	}
	
	/**
	 * Removes the observers before dropping the reference; without this the notification center
	 * would keep calling handlers on a detached instance.
	 */
	public static void destroy() {
		if ( z_sharedInstance != null ) {
			z_sharedInstance.shutdown();
		}
		z_sharedInstance = null;
	}
	
	/**
	 * Passes r to the activity's surface view instead of running it here; with no instance or no
	 * activity the runnable is dropped silently.
	 */
	public static void setEvent(Runnable r) {
		if ( sharedInstance() != null && sharedInstance().getRootController() != null ) {
			KanjiActivity kanjiActivity = (KanjiActivity)sharedInstance().getRootController();
			KanjiGLSurfaceView surfaceView = kanjiActivity.getSurfaceView();
			surfaceView.setEvent(r);
		}
	}
	
	/**
	 * Unregisters this object for every notification added in setup.
	 */
	private void shutdown() {
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		if ( nc != null )
			nc.removeObserver(this);
	}
	
	public BfgLibPurchaseWrapper getPurchaseController() {
		// Reads the field from the shared instance rather than from this, so the result is the
		// same whichever instance it is called on.
		return BfgLibWrapper.sharedInstance().purchaseController;
	}
	
	/**
	 * Each step is isolated: a strings-file or purchase failure is logged and setup carries on, so
	 * the observers below are registered even when IAP setup fails.
	 */
	private void setup(Activity controller, Bundle savedInstanceState) {
		try {
			BfgStringsWrapper.loadStringFile("mgl.bfgstrings");
		} catch(Exception ex) {
			Log.v(TAG, "Unable to load mgl.bfgstrings. " + ex.getMessage(), ex);
		}
		
		// setup purchase controller
		try {
			this.purchaseController = new BfgLibPurchaseWrapper();
			// Passes null to initialize when the setting has no iap_default_product_id.
			String productId = bfgSettings.getString("iap_default_product_id", null);
			this.purchaseController.initialize(controller, productId);
			// Requests product information right after initialize, so it is already loading before
			// any purchase is started.
			this.purchaseController.getInfo();
		} catch(Exception ex) {
			Log.v(TAG, "Unable to create IAP controller", ex);
		}
		
		// notifications
		NSNotificationCenter.defaultCenter().addObserver(
			this,
			"notification_cold_start",
			"BFGPROMODASHBOARD_NOTIFICATION_CONTINUE",
			null
		);
		// The second argument of each registration matches the name of a public handler method
		// below, so renaming a handler means changing the string as well.
		NSNotificationCenter.defaultCenter().addObserver(
			this,
			"notification_warm_start",
			"BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED",
			null
		);
		NSNotificationCenter.defaultCenter().addObserver(
			this,
			"notification_branding_complete",
			"BFGBRANDING_NOTIFICATION_COMPLETED",
			null
		);
		NSNotificationCenter.defaultCenter().addObserver(
			this,
			"notification_main_menu",
			"BFGPROMODASHBOARD_NOTIFICATION_MAINMENU",
			null
		);
		NSNotificationCenter.defaultCenter().addObserver(
			this,
			"notification_newsletter_completed",
			"BFGSPLASH_NOTIFICATION_COMPLETED",
			null
		);
		NSNotificationCenter.defaultCenter().addObserver(
			this,
			"notification_ratingalert_opened",
			"BFGRATING_NOTIFICATION_RATING_ALERT_OPENED",
			null
		);
		NSNotificationCenter.defaultCenter().addObserver(
			this,
			"notification_ratingalert_closed",
			"BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED",
			null
		);
	}
	
	public Activity getRootController() {
		return rootController;
	}
	
	/**
	 * Two layers of catching: the outer one covers posting to the activity, and the inner one
	 * covers r itself, because an exception thrown from a runnable on Android's main thread would
	 * otherwise crash the app. If the caller is already on the UI thread, runOnUiThread runs r at
	 * once.
	 */
	public static void safeRunOnUiThread(final Runnable r) { 
		if ( sharedInstance() != null && sharedInstance().getRootController() != null ) {
			try {
				sharedInstance().getRootController().runOnUiThread(new Runnable() {
					public void run() {
						try {
							r.run();
						} catch(Exception ex) {
							Log.v(TAG, "BfgLibWrapper.safeRunOnUiThread.run error: " + ex.getMessage(), ex);
						}
					}
				});
			} catch(Exception ex) {
				Log.v(TAG, "BfgLibWrapper.safeRunOnUiThread error: " + ex.getMessage(), ex);				
			}
		}
	}
	
	//==========================================================
	// Notifications from BFGLib
	//==========================================================
		
	public void notification_cold_start(NSNotification notification) {
		// Tells native code the dashboard was continued from a cold start: SHOW_DASHBOARD, result
		// 0, value SHOW_DASHBOARD_COLD_START (1).
		Log.v(TAG, "notification_cold_start called");

		// advance from dashboard
		setEvent(new Runnable() { public void run() {
			onBfgSdkMethodResponse(
				sharedInstance(),
				BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_SHOW_DASHBOARD,
				0,
				BfgLibWrapper.SHOW_DASHBOARD_COLD_START
			);
		}});
	}
	
	/**
	 * Only logs; native code gets no response for a warm start.
	 */
	public void notification_warm_start(NSNotification notification) {
		Log.v(TAG, "notification_warm_start called");
	}
	
	public void notification_branding_complete(NSNotification notification) {
		Log.v(TAG, "notification_branding_complete called");
	}
	
	public void notification_main_menu(NSNotification notification) {
		// Sends SHOW_DASHBOARD with value SHOW_DASHBOARD_MAIN_MENU (3), so native code can tell
		// this path apart from a cold start (1).
		Log.v(TAG, "notification_main_menu called");

		// advance from dashboard
		setEvent(new Runnable() { public void run() {
			onBfgSdkMethodResponse(
				sharedInstance(),
				BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_SHOW_DASHBOARD,
				0,
				BfgLibWrapper.SHOW_DASHBOARD_MAIN_MENU
			);
		}});
	}
	
	public void notification_newsletter_completed(NSNotification notification) {
		Log.v(TAG, "notification_newsletter_completed called");
	}
	
	public void notification_ratingalert_opened(NSNotification notification) {
		// Reports SHOW_RATE_MENU with result 0 and value 1 to native code when the rating alert
		// appears.
		Log.v(TAG, "notification_ratingalert_opened called");
		
		setEvent(new Runnable() { public void run() {			
			onBfgSdkMethodResponse(
				sharedInstance(),
				BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_SHOW_RATE_MENU,
				0,
				1
			);
		}});
	}

	public void notification_ratingalert_closed(NSNotification notification) {
		// Sends the same arguments as the opened handler (SHOW_RATE_MENU, 0, 1).
		Log.v(TAG, "notification_ratingalert_closed called");
		
		setEvent(new Runnable() { public void run() {			
			onBfgSdkMethodResponse(
					sharedInstance(),
					BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_SHOW_RATE_MENU,
					0,
					1
					);
		}});
	}


	/**
	 * Returns true at once when reachable; otherwise it queues the offline alert and returns
	 * false. Example: reachability reports 0, so checkForInternetConnection is false, the alert is
	 * posted with showStore, and the caller gets false. A thrown exception also ends in false.
	 */
	public static boolean bfgManagerCheckForInternetConnection(final boolean showStore) {
		try {
			if ( checkForInternetConnection() )
				return true;
			
			safeRunOnUiThread(new Runnable() {
				public void run() {
					showOfflineAlert(showStore);
				}
			});
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.bfgManagerCheckForInternetConnection error: " + ex.getMessage(), ex);
		}
		return false;
	}
	
	//==========================================================
	// Internet connection
	//==========================================================
	
	private static void showOfflineAlert(boolean showStore) {
		
		// Without an activity no dialog can be built, so the alert is skipped.
		if( sharedInstance() == null || sharedInstance().getRootController() == null )
			return;
		
		 
		String strTitle = bfgUtils.getStringFromRes("no_connection_title");
		String strMessage;
		String strAccept = bfgUtils.getStringFromRes("ok");
		
		 //AlertView's parent view controller.
		Activity topActivity = sharedInstance().getRootController();
		
		if (topActivity != null) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
			
			if ( showStore )
			{
				// Only the exact store name "Amazon" picks the Amazon text; any other name,
				// including null, falls through to the Google text.
				if ( "Amazon".equals(bfgPurchase.sharedInstance().getAppstoreName()) ) 
				{
					strMessage = bfgUtils.getStringFromRes("no_connection_store_amazon");
				}
				else // Google Play 
				{	
					strMessage = bfgUtils.getStringFromRes("no_connection_store_google");
				}
			}
			else
			{
				strMessage = bfgUtils.getStringFromRes("no_connection");
			}			

			// The dialog cannot be dismissed with back or an outside tap; only the OK button
			// closes it.
			builder.setCancelable(false);
			builder.setTitle(strTitle);
			builder.setMessage(strMessage);
			builder.setPositiveButton(strAccept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
			});
			AlertDialog alertView = builder.create();
			// Ties the dialog to the root activity that its builder was created from.
			alertView.setOwnerActivity(topActivity);
			alertView.show();
		}
	}
	
	//==========================================================
	// BfgLib Actions
	//==========================================================
	
	public static void showMoreGames() {
		try {
			// The connection check and the action both go through safeRunOnUiThread, so when
			// offline the alert is queued and the action never is; the support, privacy, terms and
			// browser helpers below follow the same pattern.
			if ( bfgManagerCheckForInternetConnection(false) ) {
				safeRunOnUiThread(new Runnable() { public void run() { bfgManager.sharedInstance().showMoreGames(); } });
			}
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.showMoreGames error: " + ex.getMessage(), ex);
		}
	}
	public static void showSupport() {
		try {
			if ( bfgManagerCheckForInternetConnection(false) ) {
				safeRunOnUiThread(new Runnable() { public void run() { bfgManager.sharedInstance().showSupport(); } });
			}
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.showSupport error: " + ex.getMessage(), ex);
		}
	}
	public static void showPrivacy() {
		try {
			if ( bfgManagerCheckForInternetConnection(false) ) {
				safeRunOnUiThread(new Runnable() { public void run() { bfgManager.sharedInstance().showPrivacy(); } });
			}
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.showPrivacy error: " + ex.getMessage(), ex);
		}
	}
	public static void showTerms() {
		try {
			if ( bfgManagerCheckForInternetConnection(false) ) {
				safeRunOnUiThread(new Runnable() { public void run() { bfgManager.sharedInstance().showTerms(); } });
			}
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.showTerms error: " + ex.getMessage(), ex);
		}
	}
	
	public static void showWebBrowser(final String url) {
		try {
			if( bfgManagerCheckForInternetConnection(false) ) {
				// url is captured as given and handed to bfgManager only when the UI-thread
				// runnable runs.
				safeRunOnUiThread(new Runnable() { public void run() { bfgManager.sharedInstance().showWebBrowser(url); } });
			}
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.showWebBrowser error: " + ex.getMessage(), ex);
		}
	}
	public static void startBranding() {
		try {
			// Unlike the web actions above, branding is started without a connection check.
			safeRunOnUiThread(new Runnable() { public void run() { bfgManager.sharedInstance().startBranding(); } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.startBranding error: " + ex.getMessage(), ex);
		}
	}
	public static void startAds() {
		try {
			safeRunOnUiThread(new Runnable() { public void run() { } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.startAds error: " + ex.getMessage(), ex);
		}
	}
	public static void stopAds() {
		try {
			safeRunOnUiThread(new Runnable() { public void run() { } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.stopAds error: " + ex.getMessage(), ex);
		}
	}
	public static void showSplashNewsletter() {
		try {
			// The root controller is read again when the runnable runs, not when the call is
			// queued.
			safeRunOnUiThread(new Runnable() { public void run() { bfgSplash.displayNewsletter(sharedInstance().getRootController()); } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.showSplashNewsletter error " + ex.getMessage(), ex);
		}
	}
	/**
	 * Returns false when the SDK call throws, so an error reads as not sent.
	 */
	public static boolean getSplashNewsletterSent() {
		boolean sent = false;
		try {
			sent = bfgSplash.getNewsletterSent();
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.getNewsletterSent error: " + ex.getMessage(), ex);
		}
		return sent;
	}
	
	//==========================================================
	// Rating modal
	//==========================================================
	
	public static void ratingShowDirect() {
		// Runs on the caller's thread, not the UI thread; the shown flag is stored only if
		// mainMenuRateApp returns normally, so a throw leaves canShowRate true.
		try {
			bfgRating.sharedInstance().mainMenuRateApp();
			bfgSettings.set("mgl_rating_shown", true);
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.ratingShowDirect error: " + ex.getMessage(), ex);
		}
	}
	
	public static void ratingShowFeedback() {
		try {
			// Sets the same mgl_rating_shown flag as ratingShowDirect after the feedback screen is
			// opened.
			bfgRating.sharedInstance().mainMenuGiveFeedback(BfgLibWrapper.sharedInstance().getRootController());
			bfgSettings.set("mgl_rating_shown", true);
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.ratingShowFeedback error: " + ex.getMessage(), ex);
		}
	}

	public static void ratingShowMenu() {
		try {
			// Passes the activity to userDidSignificantEvent and, unlike the direct and feedback
			// paths, does not set the mgl_rating_shown flag.
			bfgRating.sharedInstance().userDidSignificantEvent(BfgLibWrapper.sharedInstance().getRootController());
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.ratingShowMenu error: " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * True until ratingShowDirect or ratingShowFeedback has stored mgl_rating_shown;
	 * ratingShowMenu does not change it.
	 */
	public static boolean canShowRate() {
		boolean shown = bfgSettings.getBoolean("mgl_rating_shown", false);
		return !shown;
	}
	
	//==========================================================
	// Analytics
	//==========================================================
	
	public static void logMainMenuShown() {
		try {
			// Both reporters run in one runnable: if the bfgGameReporting call throws, the
			// MgReporting event is skipped and only the log line from safeRunOnUiThread remains.
			// The other paired log helpers below behave the same way.
			safeRunOnUiThread(new Runnable() { public void run() { bfgGameReporting.sharedInstance().logMainMenuShown(); MgReporting.reportEvent("MainMenuShown"); } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.logMainMenuShown error: " + ex.getMessage(), ex);
		}
	}
	
	public static void logRateMainMenuCanceled() {
	}
	
	public static void logOptionsShown() {
		try {
			safeRunOnUiThread(new Runnable() { public void run() { bfgGameReporting.sharedInstance().logOptionsShown(); MgReporting.reportEvent("OptionsShown"); } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.logOptionsShown error: " + ex.getMessage(), ex);
		}
	}
	
	public static void logPurchaseMainMenuShown() {
		try {
			safeRunOnUiThread(new Runnable() { public void run() { bfgGameReporting.sharedInstance().logPurchaseMainMenuShown(); MgReporting.reportEvent("PurchaseMainMenuShown"); } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.logPurchaseMainMenuShown error: " + ex.getMessage(), ex);
		}
	}
	
	public static void logPurchasePayWallShown(final String paywallId) {
		try {
			// paywallId goes only to bfgGameReporting; MgReporting receives just the event name.
			safeRunOnUiThread(new Runnable() { public void run() { bfgGameReporting.sharedInstance().logPurchasePayWallShown(paywallId); MgReporting.reportEvent("PurchasePayWallShown"); } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.logPurchasePayWallShown error: " + ex.getMessage(), ex);
		}
	}
	
	public static void logPurchaseMainMenuClosed() {
		try {
			safeRunOnUiThread(new Runnable() { public void run() { bfgGameReporting.sharedInstance().logPurchaseMainMenuClosed(); MgReporting.reportEvent("PurchaseMainMenuClosed"); } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.logPurchaseMainMenuClosed error: " + ex.getMessage(), ex);
		}
	}
	
	public static void logPurchasePayWallClosed() {
		try {
			// The closed event always passes the fixed id "Paywall" to bfgGameReporting.
			safeRunOnUiThread(new Runnable() { public void run() { bfgGameReporting.sharedInstance().logPurchasePayWallClosed("Paywall"); MgReporting.reportEvent("PurchasePayWallClosed"); } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.logPurchasePayWallClosed error: " + ex.getMessage(), ex);
		}
	}
	
	public static void logTellAFriendTapped() {
	}
	
	public static void logIAPButtonTapped(final int buttonId) {
		try {
			safeRunOnUiThread(new Runnable() { public void run() {
				bfgGameReporting.sharedInstance().logIAPButtonTapped(buttonId); 
				// Sends the button id as a decimal string parameter, for example 3 becomes "3".
				MgReporting.reportEvent("IAPButtonTapped", "buttonId", Integer.toString(buttonId)); 
			} });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.logIAPButtonTapped error: " + ex.getMessage(), ex);
		}
	}
		
	public static void logGameCompleted() {
		try {
			// Logged right away on the calling thread, before the reporting call is posted.
			Log.v(TAG, "logGameCompleted");
			safeRunOnUiThread(new Runnable() { public void run() { bfgGameReporting.sharedInstance().logGameCompleted(); } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.logGameCompleted error: " + ex.getMessage(), ex);
		}
	}
	
	public static void logLevelStart(final String levelId) {
		try {
			// Level, mini-game, hint and custom-placement events go to bfgGameReporting only, with
			// no MgReporting event.
			safeRunOnUiThread(new Runnable() { public void run() { bfgGameReporting.sharedInstance().logLevelStart(levelId); } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.logLevelStart error: " + ex.getMessage(), ex);
		}
	}
	
	public static void logLevelFinished(final String levelId) {
		try {
			safeRunOnUiThread(new Runnable() { public void run() { bfgGameReporting.sharedInstance().logLevelFinished(levelId); } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.logLevelFinished error: " + ex.getMessage(), ex);
		}
	}
	
	public static void logMiniGameStart(final String minigameId) {
		try {
			safeRunOnUiThread(new Runnable() { public void run() { bfgGameReporting.sharedInstance().logMiniGameStart(minigameId); } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.logMiniGameStart error: " + ex.getMessage(), ex);
		}		
	}
	
	public static void logMiniGameFinished(final String minigameId) {
		try {
			safeRunOnUiThread(new Runnable() { public void run() { bfgGameReporting.sharedInstance().logMiniGameFinished(minigameId); } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.logMiniGameFinished error: " + ex.getMessage(), ex);
		}		
	}
	
	public static void logMiniGameSkipped(final String minigameId) {
		try {
			safeRunOnUiThread(new Runnable() { public void run() { bfgGameReporting.sharedInstance().logMiniGameSkipped(minigameId); } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.logMiniGameSkipped error: " + ex.getMessage(), ex);
		}		
	}
	
	public static void logAchievementEarned(final String achievementId) {
		try {
			safeRunOnUiThread(new Runnable() { public void run() { 
				bfgGameReporting.sharedInstance().logAchievementEarned(achievementId); 
				MgReporting.reportEvent("AchievementEarned", "achievementId", achievementId);
			} });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.logAchievementEarned error: " + ex.getMessage(), ex);
		}
	}
	
	public static void logGameHintRequested() {
		try {
			safeRunOnUiThread(new Runnable() { public void run() { bfgGameReporting.sharedInstance().logGameHintRequested(); } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.logGameHintRequested error: " + ex.getMessage(), ex);
		}
	}
	
	public static void logEvent(final String eventId) {
		try {
			// Goes to MgReporting only; bfgGameReporting is not told.
			safeRunOnUiThread(new Runnable() { public void run() { MgReporting.reportEvent(eventId); } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.logEvent error: " + ex.getMessage(), ex);
		}
	}
	
	public static void logCustomPlacement(final String placementId) {
		try {
			safeRunOnUiThread(new Runnable() { public void run() { bfgGameReporting.sharedInstance().logCustomPlacement(placementId); } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.logCustomPlacement error: " + ex.getMessage(), ex);
		}
	}
		
	//==========================================================
	// Purchasing
	//==========================================================
	
	public static void showTellFriend() {
		// Posting keeps all Intent and activity work on the UI thread; showTellFriendImpl catches
		// its own exceptions, so the outer wrapper's catch is not reached for them.
		safeRunOnUiThread(new Runnable() { public void run() { showTellFriendImpl(); } });
	}
	
	private static void showTellFriendImpl() {
		try {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			String deviceShortName = "Android tablet";
			String appTitle = BfgStringsWrapper.stringFromKey("mgl/app_title");
			String appId = BfgStringsWrapper.stringFromKey("mgl/app_id");
			String appShort = bfgUtils.lastPartOfBundleIdentifier();
			
			// String.replace replaces every occurrence; for example a subject template "Try
			// APP_TITLE on DEVICE_NAME" becomes "Try <app title> on Android tablet".
			String subject = BfgStringsWrapper.stringFromKey("mgl/tellafriend_subject").replace("APP_TITLE", appTitle).replace("DEVICE_NAME", deviceShortName);

			// The click URL is built first because the body template below embeds it through the
			// APP_URL placeholder.
			String clickUrl = BfgStringsWrapper.stringFromKey("mgl/tellafriend_url").replace("APP_ID", appId).replace("APP_SHORT", appShort);
			// "<br/>" markers in the body template become newlines, since mail bodies are sent as
			// plain text here.
			String body = BfgStringsWrapper.stringFromKey("mgl/tellafriend_body").replace("APP_TITLE", appTitle).replace("APP_URL", clickUrl).replace("<br/>", "\n");
			
			// The message/rfc822 type limits the chooser to apps that handle mail messages.
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject); 
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			// Request code 1001 comes back to the root activity's onActivityResult when the
			// chooser returns.
			sharedInstance().getRootController().startActivityForResult(
				Intent.createChooser(emailIntent, "Send mail..."), 
				1001
			);
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.showTellFriend error: " + ex.getMessage(), ex);
		}
	}
	
	public static void startPurchase() {
		try {
			// The purchase controller is looked up when the runnable runs; if it is null, the
			// resulting exception is logged by safeRunOnUiThread.
			safeRunOnUiThread(new Runnable() { public void run() { sharedInstance().getPurchaseController().beginPurchase(); } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.startPurchase error: " + ex.getMessage(), ex);
		}
	}
	
	public static void restorePurchase() {
		try {
			// Like startPurchase, this reads the purchase controller on the UI thread, and any
			// failure there is only logged.
			safeRunOnUiThread(new Runnable() { public void run() { sharedInstance().getPurchaseController().restorePurchase(); } });
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.restorePurchase error: " + ex.getMessage(), ex);
		}
	}
	
	public static boolean checkForInternetConnection() {
		// Starts as true, so an exception from the reachability check counts as connected; only a
		// reachability result of exactly 0 counts as offline.
		boolean connected = true;
		try {
			// 0 means no connection is reachable
			connected = bfgReachability.reachabilityForInternetConnection() != 0;
		} catch(Exception ex) {
			Log.v(TAG, "BfgLibWrapper.checkForInternetConnection error: " + ex.getMessage(), ex);
		}
		return connected;
	}

}
