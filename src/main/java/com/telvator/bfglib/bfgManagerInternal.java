/*
 * Drives the SDK's app-level lifecycle from Android activity callbacks. setup initializes the
 * subsystems and subscribes to named notifications. The _activityCreated, _resume, _pause and
 * _stop hooks keep a table mapping each tracked activity to a state code, and once every tracked
 * activity has stopped the app is resigned, which ends the session. Resume and pause become
 * bfg_app_resume and bfg_app_pause notifications, whose handlers start and end play sessions,
 * fetch startup settings, and choose between showing the web dashboard and posting a continue
 * message, while a small purchase state machine holds these transitions back during a purchase
 * flow. Other methods open URLs, store pages and in-app browser views on the top-most tracked
 * activity, follow tracking redirects off the main thread, and react to download-service
 * broadcasts.
 */
package com.telvator.bfglib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import co.midalor.sdk.MidaLor;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telvator.bfglib.bfgPush.bfgPushManager;
import com.telvator.bfglib.bfgnetworking.bfgVolley;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.bfglib.bfgpurchase.bfgPurchaseGoogle;
import com.telvator.bfglib.bfgpurchase.bfgPurchaseInternal;
import com.telvator.bfglib.bfgpurchase.bfgVerificationAmazon;
import com.telvator.bfglib.bfgpurchase.bfgVerificationGoogle;
import com.telvator.bfglib.bfgreporting.bfgHasOffers;
import com.telvator.bfglib.bfgreporting.bfgHistoryReporting;
import com.telvator.bfglib.bfgreporting.bfgKTCustomEventManager;
import com.telvator.bfglib.bfgreporting.bfgKochava;
import com.telvator.bfglib.bfgreporting.bfgKontagent;
import com.telvator.bfglib.bfgreporting.bfgRave;
import com.telvator.bfglib.bfgreporting.bfgRaveInternal;
import com.telvator.bfglib.bfgreporting.bfgReporting;
import com.telvator.bfglib.bfgreporting.bfgReportingInternal;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.telvator.bfglib.bfgwebview.bfgCacheWebViewClient;
import com.telvator.bfglib.bfgwebview.bfgWebGDNViewController;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Concrete manager; DownloadReceiver and the more-games dialog reach it through
 * bfgManager.sharedInstance().
 */
public class bfgManagerInternal extends bfgManager
{

    static final private String TAG = "bfgManager";
    public static final String BFGMANAGER_MOREGAMES_MESSAGE = "download_bfg_app_strategy_guide_message";
    public static final String BFGMANAGER_MOREGAMES_DOWNLOAD_MESSAGE = "download";
    public static final String BFGMANAGER_MOREGAMES_CANCEL_MESSAGE = "cancel";
    /**
     * Default minimum gap in seconds (one hour) between dashboard showings, used when the
     * dashboard_timeout setting is absent; showDashboard compares it with the seconds elapsed
     * since lasttimeshown.
     */
    private static final int BFGPROMODASHBOARD_TIMEOUT = 3600;
    /**
     * Purchase states: NONE lets pause and resume through, IN_PROGRESS blocks the pause and the
     * resume, and COMPLETED lets the next pause through but swallows the next resume once; see
     * attemptToResignApplication and attemptToResumeApplication.
     */
    static final public int BFG_IAP_STATE_NONE = 0;
    static final public int BFG_IAP_STATE_IN_PROGRESS = 1;
    static final public int BFG_IAP_STATE_COMPLETED = 2;
    /**
     * True between a bfg_app_resume and the next bfg_app_pause; _stop only resigns while it is
     * true and _resume only resumes while it is false, so each app-level transition fires once.
     */
    boolean mActivityStateResumed;
    /**
     * True from setup until the first sendContinueMessage; it selects the CONTINUE message over
     * APPLICATION_RESUMED and forces a new play session on resume.
     */
    boolean isColdStarting;
    /**
     * Short tags returned by currentUITypeAsString and fed into URL keyword replacement, so a link
     * records which dashboard UI opened it.
     */
    public static final String  BFGDASH_UI_TYPE_NONE_STRING = "no";
    public static final String  BFGDASH_UI_TYPE_DASHFULL_STRING = "fs";
    public static final String  BFGDASH_UI_TYPE_DASHWIN_STRING = "pm";
    public static final String  BFGDASH_UI_TYPE_ADS_STRING = "ad";
    /**
     * Return values of currentUIType; the value 2 in the activity table means resumed, not this
     * constant.
     */
    public static final int BFGDASH_UI_TYPE_NONE = 0;
    public static final int BFGDASH_UI_TYPE_DASHFULL = 1;
    public static final int BFGDASH_UI_TYPE_DASHWIN = 2;
    public static final String DEBUG = "debug";
    /**
     * Compile-time switch for the verbose activity-table logging in the _activity*, _pause and
     * _stop hooks.
     */
    private static final boolean SHOW_ACTIVITY_TRACKING = false;
    /**
     * Set once the session start event is sent and cleared by sessionEnd, so repeated UDID updates
     * within one session report the start only once.
     */
    private boolean sessionStartEventAlreadySent;
    /**
     * Random UUID for the current play session; a new one is made only on cold start, when none
     * exists yet, or after 30 seconds or more since the last session end.
     */
    public String playSessionId;
    /**
     * How the latest session began (deep_link, push_notification, local_notification, launch or
     * resume), as set by sessionStart.
     */
    public String sessionStartType;
    /**
     * Tag for how the session ends; sessionStart resets it to FAS, and the more-games and
     * navigation paths overwrite it.
     */
    public String sessionEndEvent;
    private int purchase_state;
    /**
     * Wall-clock seconds at the last app pause; it stays 0 until the first pause, which lets
     * showDashboard treat the first resume as due.
     */
    private long lasttimeshown;
    /**
     * Sessions started since setup; zero marks the first, which sessionStart labels launch.
     */
    private int sessionCount;

    /**
     * Open only between _resume and _pause or cleanup; checkDownloads and getDownloadDb see null
     * outside that window.
     */
    private bfgDownloadDb m_downloadDb;
    private DownloadReceiver m_downloadReceiver;
    /**
     * Registered only while the device was locked at resume, to wait for ACTION_USER_PRESENT.
     */
    private bfgUserPresentReceiver m_bfgUserPresentReceiver;

    /**
     * Handler bound to the looper of the thread that ran setup; it backs _post and _postDelayed
     * and is nulled by cleanup.
     */
    private Handler eventHandler;

    protected boolean displayBranding;
    private boolean windowed;
    /**
     * Language seen at the last resume; a change on a warm resume triggers a fresh
     * startup-settings request.
     */
    private CharSequence mDisplayLanguage;

    /**
     * Set in setup after the purchase layer is initialized and cleared in cleanup.
     */
    boolean initialized;

    public void setSessionEndEvent(String strValue) {
        sessionEndEvent = strValue;
    }

    /**
     * Order matters here: the notification center is initialized before observers are added, utils
     * and settings are initialized before the cached settings file is read, and settings are
     * loaded before app_store picks the purchase backend.
     */
    protected void setup(Bundle savedInstanceState) {
        Fabric.with(getBaseContext(), new Crashlytics());
        bfgLog.d(TAG, "BFG SDK - Initialization starting.");
        NSNotificationCenter.initialize();
        eventHandler = new Handler();

        mActivityStateResumed = false;
        // Tracking table keyed either by a class-name string (state 0, started) or by an Activity
        // instance (1 created, 2 resumed, 3 paused, 4 stopped).
        mNewActivityTable = new Hashtable<Object, Integer>();
        
        isColdStarting = true;
        sessionCount = 0;
        
        // Each addObserver pairs a handler method name on this object with a notification name;
        // all seven purchase-outcome notifications share notification_purchase_ended.
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_application_resumed", "bfg_app_resume", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_application_resigned", "bfg_app_pause", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_started", "NOTIFICATION_PURCHASE_STARTED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_ended", "NOTIFICATION_VERIFICATION_STARTED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_ended", "NOTIFICATION_PURCHASE_SUCCEEDED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_ended", "NOTIFICATION_PURCHASE_FAILED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_ended", "NOTIFICATION_RESTORE_SUCCEEDED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_ended", "NOTIFICATION_RESTORE_FAILED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_ended", "NOTIFICATION_PURCHASE_REVOKED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_bfgudid_updated", "BFUDID_NOTIFICATION_UPDATED", null);

        bfgUtils.initialize();
        bfgSettings.initialize();

        //starting stored event queue
        Intent sendQueueIntent = new Intent(bfgManager.getBaseContext(), bfgKTCustomEventManager.class);
        // The stored custom-event queue is handled by a started service, launched here with the
        // base context.
        bfgManager.getBaseContext().startService(sendQueueIntent);

        // Get startup settings cached locally
        bfgSettings.loadSettingsFromFile(getSettingsFilename());

        bfgRave.sharedInstance();

        bfgTimeManager.initialize();
        // Store name defaults to google when neither cached nor server settings give one; it
        // selects the purchase backend.
        String appStore = bfgSettings.getString("app_store", "google");
        bfgSettings.getBoolean("purchaseDebugMode", false);
        bfgPurchaseInternal.initialize(appStore);

        initialized = true;

        bfgLocalNotificationManager.initializeWithContext(bfgManager.getWorkingContext());

        bfgRating.initialize();
        bfgReporting.initialize();
        bfgNotificationUI.initialize();
        bfgKontagent.initialize();
        bfgHasOffers.initialize();
        bfgPlacementsInternal.initialize();
        bfgKochava.initialize();
        bfgHistoryReporting.initialize();
        bfgPushManager.initialize();
        purchase_state = BFG_IAP_STATE_NONE;

        // isColdStarting was set true a few lines above, so during setup the store key is fetched
        // whenever the purchase backend is bfgPurchaseGoogle.
        if (bfgPurchase.sharedInstance() instanceof bfgPurchaseGoogle) {
            if (isColdStarting()) {
                bfgUtils.getAndroidStoreKey();
            }
        }
        bfgLog.d(TAG, "BFG SDK - Initialization complete.");
    }

    /**
     * Seconds; the server can override the one-hour default through dashboard_timeout.
     */
    private int getDashTimeout() {
        return bfgSettings.getInteger("dashboard_timeout", BFGPROMODASHBOARD_TIMEOUT);
    }

    /**
     * Marks a purchase flow as running, so the pause and resume caused by the store UI are not
     * treated as the app leaving.
     */
    public void notification_purchase_started(NSNotification notification) {
        purchase_state = BFG_IAP_STATE_IN_PROGRESS;
    }

    /**
     * Registered for verification start, purchase success and failure, restore success and
     * failure, and revocation. It only moves to COMPLETED if a purchase was started, so a stray
     * restore notification leaves NONE unchanged.
     */
    public void notification_purchase_ended(NSNotification notification) {
        if (purchase_state != BFG_IAP_STATE_NONE)
            purchase_state = BFG_IAP_STATE_COMPLETED;
    }

    /**
     * Runs when the device id becomes available. It sends the session start at most once per
     * session, begins the log session each time, and logs the install event only once, guarded by
     * the persisted first_launch flag.
     */
    public void notification_bfgudid_updated(NSNotification notification) {
        if (!sessionStartEventAlreadySent) {
            bfgLog.d(TAG, "BFG SDK - Session start event.");
            bfgReporting.sharedInstance().sendSessionStartEvent();
            sessionStartEventAlreadySent = true;
        }
        bfgReportingInternal.beginLogSession();
        if (!bfgSettings.getBoolean("first_launch", false)) {
            bfgSettings.set("first_launch", true);
            bfgReporting.sharedInstance().logInstallEvent();
        }
    }

    /**
     * Called from _stop when every tracked activity is stopped. While a purchase is in progress
     * the pause is suppressed; otherwise the state returns to NONE and bfg_app_pause goes out.
     * Example: a purchase starts (state 1), the store UI covers the app, _stop lands here and
     * returns, and nothing is paused.
     */
    public void attemptToResignApplication() {
        if (purchase_state == BFG_IAP_STATE_IN_PROGRESS)
            return;
        else if (purchase_state == BFG_IAP_STATE_COMPLETED ||
                purchase_state == BFG_IAP_STATE_NONE) {
            purchase_state = BFG_IAP_STATE_NONE;
            // The pause notification carries no object.
            NSNotification notification = NSNotification.notificationWithName("bfg_app_pause", null);
            NSNotificationCenter.dispatchNotification(notification);
            bfgLog.d(TAG, "BFG SDK - Application paused.");
        }
    }

    public void attemptToResumeApplication() {
        this.attemptToResumeApplication(null);
    }

    /**
     * COMPLETED consumes this one resume: the state returns to NONE and no notification is sent,
     * so coming back from a finished purchase does not start a session. IN_PROGRESS leaves
     * everything as is. Only from NONE is bfg_app_resume dispatched, carrying the resumed activity
     * (possibly null) as its object.
     */
    public void attemptToResumeApplication(Activity activityResumed) {
        if (purchase_state == BFG_IAP_STATE_IN_PROGRESS || purchase_state == BFG_IAP_STATE_COMPLETED) {
            if (purchase_state == BFG_IAP_STATE_COMPLETED)
                purchase_state = BFG_IAP_STATE_NONE;
            return;
        }
        NSNotification notification = NSNotification.notificationWithName("bfg_app_resume", activityResumed);
        NSNotificationCenter.dispatchNotification(notification);
    }

    //GDN
    private static WebView gdnLoader = null;


    /**
     * Handler for bfg_app_pause. It marks the app as not resumed, destroys the hidden preload
     * WebView so the dashboard loads anew next time, ends the session, stamps lasttimeshown, and
     * flushes the HTTP response cache on API 14 and up, where HttpResponseCache exists.
     */
    @SuppressLint("NewApi")
    public void notification_application_resigned(NSNotification n) {
        mActivityStateResumed = false;
        
        // make sure to have the GDN show up fresh
        if (gdnLoader != null) {
            gdnLoader.stopLoading();
            gdnLoader.removeAllViews();
            gdnLoader.destroy();
            gdnLoader = null;
        }
        
        //end-session activities
        sessionEnd();

        // record last time shown
        Date dateNow = new Date();
        // Milliseconds divided by 1000 to match the seconds compared in showDashboard.
        lasttimeshown = dateNow.getTime() / 1000;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        HttpResponseCache cache = HttpResponseCache.getInstalled();
	        if (cache != null)
	        	cache.flush();
        }
    }

    public void notification_application_resumed(NSNotification n) {
        // The preferred language is captured on the first resume, so the comparison further down
        // has a baseline.
        if (mDisplayLanguage == null)
            mDisplayLanguage = bfgUtils.userPreferredLanguage();
    	
        // The object is the activity passed to attemptToResumeApplication, or null from the
        // no-argument overload.
        Object notification_argument = n.getObject();
        Activity activity;

        if (notification_argument == null)
            activity = null;
        else
            activity = (Activity) notification_argument;

        mActivityStateResumed = true;
        if (!isColdStarting() && !sessionStartType.isEmpty())
            sessionStartType = "resume";

        // Seconds between the last session end and now, both on the time manager's adjusted clock;
        // it stays 0 when no session has ended yet.
        long lastSessionLength = 0; //if endtime is null is because it never run, so we start a new session
        if (bfgSettings.get("session_endtime") != null) {
            Long endSessionTime = (Long) bfgSettings.get("session_endtime");
            Date sessionStartTime = bfgTimeManager.sharedInstance().adjustedDate(new Date().getTime());
            lastSessionLength = (sessionStartTime.getTime() - endSessionTime) / 1000;
        }

        // A new play session id and settings fetch happen on cold start, after a gap of 30 seconds
        // or more, or when no id exists. Example: an end at 100,000 ms and a resume at 125,000 ms
        // give 25 s and keep the id; a resume at 131,000 ms gives 31 s and makes a new one.
        if(isColdStarting || lastSessionLength >= 30 || playSessionId == null) {
            startNewPlaySession();
        }
        else if(!mDisplayLanguage.toString().equalsIgnoreCase( bfgUtils.userPreferredLanguage()) ) {
            mDisplayLanguage = bfgUtils.userPreferredLanguage();
            requestStartupSettings(); // refresh the startup settings for the new language
        }

        //updating values for notifications
        bfgUDIDManager.sharedInstance().sendDeviceInfoParameters();

        //start-session activities
        sessionStart(activity);
        // sessionStart has already stored a new session_id and start time before the dashboard
        // decision runs.
        showDashboard();

        bfgLog.d(TAG, String.format("BFG SDK - Application resumed: %s start", isColdStarting ? "cold" : "warm"));
    }

    /**
     * Each new play session id is followed by a startup-settings request.
     */
    private void startNewPlaySession() {
        this.playSessionId = UUID.randomUUID().toString();
        requestStartupSettings();
    }
    
    /** Show a Bundled View on top of the displayed ViewControllers
     * @param theClass class to be displayed
     */
    public void showView(Class<?> theClass) {
    	this.showView(theClass, null);
    }

    /** Show a Bundled View on top of the displayed ViewControllers
     * @param theClass class to be displayed
     */
    public void showView(Class<?> theClass, @Nullable Bundle extras) {
        // Null and non-Activity classes are silently ignored, and nothing happens when no tracked
        // activity is available to start from.
        if (theClass == null || !Activity.class.isAssignableFrom(theClass)) {
            // requested class is not an activity
            return;
        }

        Activity topActivity = getTopMostViewController();
        if (topActivity!=null) {
            Intent intent = new Intent(topActivity, theClass);
            if (extras!=null) {
                intent.putExtras(extras);
            }
            // The view starts from the top activity so it stacks above it; theClass.toString() is
            // the string form that _activityCreated and _stop later remove from the table.
            topActivity.startActivity(intent);
            activityStarted(theClass.toString());
        }
    }

    /**
     * State 0 entries are keyed by the class string, since no instance exists yet when an activity
     * is only started.
     */
    void  _activityStarted(String activity) {
        if (SHOW_ACTIVITY_TRACKING )
            bfgLog.d(TAG, String.format("_activityStarted: Putting %s into the activity table.", activity));
        mNewActivityTable.put(activity, 0);
    }

    void _activityFinished(String activityClassName) {
        if (SHOW_ACTIVITY_TRACKING )
            bfgLog.d(TAG, String.format("_activityFinished: removing %s from activity table.", activityClassName));
        mNewActivityTable.remove(activityClassName);
    }

    /**
     * Removes both the class-string key and the instance key, whichever is present.
     */
    void _activityFinished(Activity activity) {
        if (SHOW_ACTIVITY_TRACKING)
            bfgLog.d(TAG, String.format("_activityFinished (activity): removing %s from activity table.", activity.getClass()));
        mNewActivityTable.remove(activity.getClass().toString());
        mNewActivityTable.remove(activity);
    }

    void _activityCreated(Activity activity) {
        //if the instance of activity doesn't exist we put the Activity (instance of the activity as the key in the map)
        //After a rotation the activity starts being created new values and the Activity (instance of the activity)
        //was changed, so we remove the object with the String key and will add the same object with the active value in the next state (resumed)
        if (SHOW_ACTIVITY_TRACKING)
            bfgLog.d(TAG, String.format("_activityCreated: Changing %s to be the instance of the activity.", activity.getClass()));
        mNewActivityTable.remove(activity.getClass().toString());
        mNewActivityTable.put(activity, 1);
    }

    /**
     * Runs on each app resume and chooses between posting a continue message and showing the web
     * dashboard. It returns early if a dashboard is already in front, and does nothing at all
     * while bfgRaveInternal reports a modal showing.
     */
    private void showDashboard() {
        boolean trigger = false;
        boolean webGDNShowing = (currentUIType()==BFGDASH_UI_TYPE_DASHWIN || currentUIType()== BFGDASH_UI_TYPE_DASHFULL);
        if (webGDNShowing) {
            return;
        }

        // 0 is the default when startup settings never enabled the dashboard.
        if (bfgSettings.getInteger("dashboard_active", 0) == 0) {
            sendContinueMessage();
        } else if (bfgRaveInternal.sharedInstance().ShowingRaveModal()) {

        } else {
            // check for display rules
            if (bfgSettings.getInteger("dashboard_show_after_this_many_runs", 0) > 0) {
                // A positive countdown skips this run and decrements the persisted value. Example:
                // 3 skips this resume and the next two, after which the value is 0 and the timeout
                // check applies.
                int countdown = bfgSettings.getInteger("dashboard_show_after_this_many_runs", 0);
                bfgSettings.set("dashboard_show_after_this_many_runs", countdown - 1);
                sendContinueMessage();
            } else {
                // don't show it again if it's been less than $(dashboard_timeout) seconds
                if (lasttimeshown ==0){
                    trigger = true;
                } else {
                    Date dateNow = new Date();
                    long testtime = dateNow.getTime() / 1000;
                    testtime = testtime - lasttimeshown;
                    if (testtime > getDashTimeout())
                        trigger = true;
                }
                if (!trigger)
                    sendContinueMessage();
                else {
                    // check for an internet connection
                    if (bfgReachability.reachabilityForInternetConnection() == 0) {
                        bfgReporting.sharedInstance().recordGDNNoInternet();
                        sendContinueMessage();
                    } else {
                        showView(bfgWebGDNViewController.class, null);
                    }
                }
            }
        }
    }

    /**
     * Open the game finder app for the current app store, or offer to download it
     */
    protected void selectMoreGamesDisplay()
    {
        // First tries the game finder app's own URL scheme for the configured store; only the
        // google and amazon store values have one, so any other store goes straight to the
        // download offer.
        Activity topMostActivity = getTopMostViewController();
        if (topMostActivity != null)
        {
            Intent intent = null;
            String marketUrl = null;

            String appStore = bfgSettings.getString("app_store", "google");

            if (appStore.equalsIgnoreCase("google"))
            {
                marketUrl = "com.telvator.gamesappandroidgooglefree://";
            }
            else if (appStore.equalsIgnoreCase("amazon"))
            {
                marketUrl = "com.telvator.gamesappandroidamazonfree://";
            }

            if (marketUrl != null)
            {
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(marketUrl));
                // resolveActivity avoids an ActivityNotFoundException when no installed app
                // handles the scheme.
                if (intent.resolveActivity(topMostActivity.getPackageManager()) != null)
                {
                    topMostActivity.startActivity(intent);
                    this.setSessionEndEvent("gamefinder");
                    return;
                }
            }

            // offer to download the game finder app
            topMostActivity.runOnUiThread(new Runnable()
            {
                // Runs on the UI thread and re-reads the top activity, since it may have changed
                // between posting and running, and the dialog needs an activity.
                public void run()
                {
                    Activity topMostActivity = bfgManager.sharedInstance().getTopMostViewController();
                    if (topMostActivity != null)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(topMostActivity);
                        builder.setMessage(bfgUtils.getStringFromRes(bfgManagerInternal.BFGMANAGER_MOREGAMES_MESSAGE));
                        builder.setPositiveButton(bfgUtils.getStringFromRes(bfgManagerInternal.BFGMANAGER_MOREGAMES_DOWNLOAD_MESSAGE), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                Activity topMostActivity = bfgManager.sharedInstance().getTopMostViewController();
                                if (topMostActivity != null)
                                {
                                    // The amazon store value gets the amzn link and every other
                                    // store gets the market link; nothing happens if no app
                                    // handles it.
                                    String appStore = bfgSettings.getString("app_store", "google");
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);

                                    if (appStore.equalsIgnoreCase("amazon"))
                                    {
                                        intent.setData(Uri.parse("amzn://apps/android?p=com.telvator.gamesappAndroidAmazonFree"));
                                    }
                                    else
                                    {
                                        intent.setData(Uri.parse("market://details?id=com.telvator.gamesappAndroidGoogleFree"));
                                    }

                                    if (intent.resolveActivity(topMostActivity.getPackageManager()) != null)
                                    {
                                        topMostActivity.startActivity(intent);
                                    }
                                }
                            }
                        });
                        builder.setNegativeButton(bfgUtils.getStringFromRes(bfgManagerInternal.BFGMANAGER_MOREGAMES_CANCEL_MESSAGE), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                            }
                        });

                        // The session end tag is set as the dialog is shown, before the user
                        // chooses either button.
                        setSessionEndEvent("gamefinder");
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            });
        }
    }

    /** Display a list of games supported by the publisher */
    public void showMoreGames()
    {
        selectMoreGamesDisplay();
    }

    public void sendMoreGamesClosedMessage()
    {
        NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED", null), 0);
        bfgPlacements.sharedInstance().logPlacement("moregames_closed");
    }

    /**
     * The first call after setup posts CONTINUE and ends the cold start; later calls post
     * APPLICATION_RESUMED. The dashboard is then preloaded only when the device id is valid.
     */
    public void sendContinueMessage() {
    	NSNotification msg;
    	if (isColdStarting) {
            msg = NSNotification.notificationWithName("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
            isColdStarting = false;
    	}
        else
            msg = NSNotification.notificationWithName("BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED", null);
        NSNotificationCenter.defaultCenter().postNotification(msg, 0);

        if (!bfgUtils.bfgUDID().equals(bfgConsts.INVALID_BFGUDID)) //in case the device doesn't have UDID, and able to retrieve it, it won't be valid to show the dashboard
            preLoadGDN();
    }

    /**
     * synchronized guards the shared static gdnLoader. It installs a 10 MiB (10,485,760-byte) HTTP
     * response cache under the app cache directory; an IOException leaves no cache installed and
     * loading goes on. The WebView is invisible and never attached here; it only warms the page
     * through bfgCacheWebViewClient, which is given the page URL before loading.
     */
    private synchronized void preLoadGDN() {
        if (bfgSettings.getInteger("dashboard_active", 0)!=0)
        {
            try {
                File httpCacheDir = new File(getBaseContext().getCacheDir(), "http");
                long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
                HttpResponseCache.install(httpCacheDir, httpCacheSize);
            } catch (IOException e) {

            }

            String gdn_base_url = bfgSettings.getString("gdn_service", "https://gdn.gamepublisher.example/");
            String page = bfgWebGDNViewController.buildFullUrl(gdn_base_url);

            gdnLoader = new WebView(getBaseContext());
            gdnLoader.getSettings().setJavaScriptEnabled(true);
            // LOAD_NO_CACHE makes this WebView fetch from the network rather than from its own
            // cache.
            gdnLoader.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            gdnLoader.setVisibility(View.INVISIBLE);
            bfgCacheWebViewClient bfgCWVC = new bfgCacheWebViewClient();
            bfgCWVC.setGDNDynamicUrl(page);
            gdnLoader.setWebViewClient(bfgCWVC);
            // Loading starts at once; the WebView stays referenced in gdnLoader until the next
            // pause destroys it.
            gdnLoader.loadUrl(page);
        }
    }

    public void sendMainMenuMessage() {
        NSNotification msg = NSNotification.notificationWithName("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null);
        NSNotificationCenter.defaultCenter().postNotification(msg, 0);
    }

    /** Return the User's selected UID */
    public long userID()
    {
        // 0 when no user id was ever stored.
        return bfgSettings.getLong("UID", 0);
    }

    /** Set the current user id stored in bfgCore
     * @param userID id to set.
     */
    public void setUserID(long userID)
    {
        bfgSettings.set("UID", userID);
    }

    /** Determine if the platform is starting cold
     * @return true if the platform recently cold started.
     */
    public boolean isColdStarting()
    {
        return isColdStarting;
    }

    /** Determine if GDNs are displayed with a margin around them.
     *
     * @return true- if GDNs are drawn with a small uniform margin around them.
     */
    public boolean isWindowed()
    {
        return this.windowed;
    }

    /** Determine if GDNs are displayed with a margin around them.
     *
     * @param bWindowed true- if GDNs are drawn with a small uniform margin around them.
     */
    public void setWindowed(boolean bWindowed)
    {
        this.windowed = bWindowed;
    }

    /**
     * Reads the branding rules from the JSON resource and, if they hold an images entry, opens
     * bfgBrandingViewController with it as a serializable extra. Every path returns true; nothing
     * is shown when the rules are missing, a modal is showing, or images is absent.
     */
    public boolean startBranding() {
        boolean retryLater = true;
        Hashtable<String, Object> rules = bfgUtils.getJSONObjectFromRes("branding");
        if (rules == null) {
            return (retryLater);
        }
        if (bfgRaveInternal.sharedInstance().ShowingRaveModal())
            return retryLater;

        NSObjectPathWalker rulesWalker = NSObjectPathWalker.initWithDictionary(rules);
        // The images entry is read as a Vector of strings and passed on unchanged.
        Vector<String> brandinglist = (Vector<String>)rulesWalker.objectFromPath("images");

        if (brandinglist != null) {
            Bundle extras = new Bundle();
            extras.putSerializable("brandingList",brandinglist);
            showView(bfgBrandingViewController.class, extras);
        }

        return retryLater;
    }

    /** Check whether the web GDN is currently displayed.
     * @return 2 if the windowed GDN is showing, 1 if the full screen GDN is showing, 0 otherwise.
     */
    public int currentUIType() {
        // A bfgWebGDNViewController instance in state 2 (resumed) means the dashboard is in front;
        // windowed decides which of the two types is reported.
        for (Object activity : mNewActivityTable.keySet()) {
            if (mNewActivityTable.get(activity).intValue() == 2) {
                if (activity instanceof bfgWebGDNViewController) {
                    if (windowed)
                        return BFGDASH_UI_TYPE_DASHWIN;
                    else
                        return BFGDASH_UI_TYPE_DASHFULL;
                }
            }
        }
        return BFGDASH_UI_TYPE_NONE;
    }

    public String currentUITypeAsString() {
        switch (currentUIType()) {
            case BFGDASH_UI_TYPE_NONE:
                return BFGDASH_UI_TYPE_NONE_STRING;
            case BFGDASH_UI_TYPE_DASHFULL:
                return BFGDASH_UI_TYPE_DASHFULL_STRING;
            case BFGDASH_UI_TYPE_DASHWIN:
                return BFGDASH_UI_TYPE_DASHWIN_STRING;
            default:
                return BFGDASH_UI_TYPE_ADS_STRING;
        }
    }

    /**************************** Internet check methods *********************************/
    /** Check to see if we have an active Internet connection.
     *  If there is no connection, it is logged.
     * @return true - if connection exists, false - no connection.
     */
    public boolean checkForInternetConnection(boolean showStore)
    {
        // A 0 from bfgReachability means no connection; the failure is only logged, and no dialog
        // is shown.
        if (bfgReachability.reachabilityForInternetConnection() == 0) {
            LogNoInternetConnection(showStore);
            return false;
        }
        return true;
    }

    /**
     * Picks the message by store when showStore is set; title and message go only to the debug
     * log.
     */
    private void LogNoInternetConnection(boolean showStore)
    {
        String strTitle = bfgUtils.getStringFromRes("no_connection_title");
        String strMessage;
        if (showStore)
        {
            if (bfgPurchase.sharedInstance().getAppstoreName() == "Amazon")
            {
                strMessage = bfgUtils.getStringFromRes("no_connection_store_amazon");
            }
            else
            {
                strMessage = bfgUtils.getStringFromRes("no_connection_store_google");
            }
        }
        else
        {
            strMessage = bfgUtils.getStringFromRes("no_connection");
        }

        bfgLog.d(TAG, strTitle + ": " + strMessage);
    }

    /**
     * Same message choice as LogNoInternetConnection, but shown as a non-cancelable dialog with
     * one OK button on the top activity; nothing happens when no activity is tracked.
     */
    private void showAlert(boolean showStore)
    {
        String strTitle = bfgUtils.getStringFromRes("no_connection_title");
        String strAccept = bfgUtils.getStringFromRes("ok");
        Activity topActivity = getTopMostViewController();
        if(topActivity!=null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);

            String strMessage;
            if (showStore) {
                if (bfgPurchase.sharedInstance().getAppstoreName() == "Amazon") {
                    strMessage = bfgUtils.getStringFromRes("no_connection_store_amazon");
                } else {
                    strMessage = bfgUtils.getStringFromRes("no_connection_store_google");
                }
            } else {
                strMessage = bfgUtils.getStringFromRes("no_connection");
            }

            builder.setCancelable(false);
            builder.setTitle(strTitle);
            builder.setMessage(strMessage);
            builder.setPositiveButton(strAccept,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertView = builder.create();
            alertView.setOwnerActivity(topActivity);
            alertView.show();
        }
    }

    /** Show the default general support page for the game
     */
    public void showSupport()
    {
        // The support URL comes from the purchase layer, which must be a bfgPurchaseInternal for
        // this cast to succeed.
        String supportUrl = ((bfgPurchaseInternal) bfgPurchase.sharedInstance()).getSupportURL();

        showWebBrowser(supportUrl);
    }

    /** Show the web page describing the privacy policy of the publisher.
     */
    public void showPrivacy()
    {
        // VAR_COUNTRY_CODE is substituted in showWebBrowser.
        showWebBrowser("http://www.gamepublisher.VAR_COUNTRY_CODE.example/company/privacy.html");
    }

    /** Show the web page describing the terms of use of the publisher.
     */
    public void showTerms() {
        showWebBrowser("http://www.gamepublisher.VAR_COUNTRY_CODE.example/company/terms.html");
    }

    /** Open a web browser to the supplied web address
     * @param startPage url starting page being loaded.
     */
    public void showWebBrowser(String startPage)
    {
        // Only with a connection: the country placeholder is replaced by the localized
        // country_domain_suffix_codes string, then the link keywords with web as the source tag,
        // then the generic URL keywords. The result opens in bfgWebBrowser as startURL.
        if (this.checkForInternetConnection(false)) {
            String strSuffix = bfgUtils.getStringFromRes("country_domain_suffix_codes");
            String url = bfgUtils.replaceString(startPage, "VAR_COUNTRY_CODE", strSuffix);

            url = bfgUtils.replace_U1LINK_Keywords(url, "web");
            url = bfgUtils.replaceURLKeywords(null, null, url, null);

            Bundle extras = new Bundle();
            extras.putString("startURL", url);
            showView(bfgWebBrowser.class, extras);
        }
    }

    /** Close the web gdn.
     *
     */
    public void removeWebBrowser() {

        NSNotificationCenter.defaultCenter().
                postNotification(NSNotification.notificationWithName("BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED", null), 0);
    }

    public boolean navigateToURL(String urlString) {
        return navigateToURL(urlString, false);
    }

    /**
     * Returns true once a redirect fetch or an activity start has been launched; otherwise it
     * returns false with sessionEndEvent set to FAS. A null URL or no connection returns false at
     * once. Tracking hosts and URLs tagged with the redirect navigation parameter go through
     * getRedirect unless skipRedirect is set, and getRedirect calls back with skipRedirect true,
     * so a link is resolved only once.
     */
    public boolean navigateToURL(String urlString, boolean skipRedirect) {
        if (checkForInternetConnection(true) && urlString!=null) {
            // Placeholders are filled with the current UI type tag; for example, a link opened
            // from the windowed dashboard is tagged pm.
            urlString = bfgUtils.replace_U1LINK_Keywords(urlString, currentUITypeAsString());
            String finalString = bfgUtils.replaceURLKeywords(null, null, urlString, null);
            Uri uri = Uri.parse(finalString);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String navigational_param = uri.getQueryParameter(bfgConsts.BFG_URL_NAVIGATION_TAG);

            try {
                // A URI with no host leaves host null; the call throws inside the try and lands in
                // the generic catch, which returns false.
                if ((host.equalsIgnoreCase(bfgConsts.BFG_HAS_OFFERS_LINK) ||
                        host.equalsIgnoreCase(bfgConsts.BFG_TUNE_LINK) ||
                        host.equalsIgnoreCase(bfgConsts.BFG_MEASUREMENT_API_LINK) ||
                        (navigational_param != null &&
                         navigational_param.equals(bfgConsts.BFG_REDIRECT_URL))) && !skipRedirect) {

                    getRedirect(finalString);
                    return true;
                }
                else {
                    startActivityWithDataUri(uri);
                    return true;
                }
            } catch (ActivityNotFoundException e) {
                // no app handles the store link, fall back to the retail link
                if (scheme.equals("market") || scheme.equals("amzn")) {
                    uri = Uri.parse(transformDeepLinkToRetailLink(uri));

                    startActivityWithDataUri(uri);
                    return true;
                }
            } catch (Exception e) {
                // FAS
                this.sessionEndEvent = "FAS";
                return false;
            }
        }

        // FAS
        this.sessionEndEvent = "FAS";
        return false;
    }

    /**
     * Unlike showWebBrowser, this opens the URL as given, with no connection check or keyword
     * replacement.
     */
    public void startWebBrowser(String url) {
        Bundle extras = new Bundle();
        extras.putString("startURL", url);
        showView(bfgWebBrowser.class, extras);
    }

    /**
     * Resolves the final target of a tracking link on a background thread, then navigates to it on
     * the main thread.
     */
    public void getRedirect(String preRedirect) {
        AsyncTask<String, Void, String> redirectFetcher = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String preRedirect = params[0];

                String httpResponseStr = null;
                HttpURLConnection connection = null;

                // first try to get it by the location header, for 301 or 302
                try {
                    URL url = new URL(preRedirect);

                    connection = (HttpURLConnection)url.openConnection();
                    connection.connect();

                    // getResponseCode forces the request to complete, so the headers and the final
                    // URL are available.
                    connection.getResponseCode();

                    // A Location header is present when a redirect was not followed automatically,
                    // for example across protocols, and it takes priority; otherwise getURL
                    // reports where any followed redirects ended.
                    if (!TextUtils.isEmpty(httpResponseStr = connection.getHeaderField("Location"))) {
                        return httpResponseStr;
                    }

                    // otherwise use the url the connection ended up at
                    httpResponseStr = connection.getURL().toString();
                    return TextUtils.isEmpty(httpResponseStr) ? preRedirect : httpResponseStr;
                } catch (MalformedURLException e) {
                    httpResponseStr = connection != null ? connection.getHeaderField("Location") : null;
                    return TextUtils.isEmpty(httpResponseStr) ? preRedirect : httpResponseStr;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other failure falls back to the original URL, so navigation still
                    // happens.
                    return preRedirect;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            // Runs on the main thread; skipRedirect true keeps the redirect branch from fetching
            // again.
            @Override
            protected void onPostExecute(String result) {
                //then open up the resulting url
                navigateToURL(result, true);
            }
        };

        redirectFetcher.execute(preRedirect);
    }

    /**
     * Writes a fresh session id and wall-clock start time to settings, then classifies how the app
     * came forward. Precedence is deep link, then push, then local notification, then launch for
     * the first session since setup, else resume. Example: a cold start from a tapped push gives
     * push_notification and raises sessionCount from 0 to 1; the next plain resume gives resume.
     */
    private void sessionStart(Activity activityResumed) {
        UUID uuid= UUID.randomUUID();
        String uuidStr = uuid.toString();
        Date startTime = new Date();
        bfgSettings.set("session_id", uuidStr);
        bfgSettings.set("session_starttime", startTime.getTime());
        bfgSettings.write();

        //session_start routine
        boolean startedFromPush = false;
        boolean startedFromLocal = false;
        Intent activityIntent = activityResumed != null ? activityResumed.getIntent() : null;
        if (activityIntent != null) {
            Bundle pushBundle = activityIntent.getExtras();
            if (pushBundle != null) {
                // Either push flag counts as a push start.
                startedFromPush = pushBundle.getBoolean("opened_from_push", false) || pushBundle.getBoolean("pushMessage", false);
                startedFromLocal = pushBundle.getBoolean("openedFromLocal", false);
            }
        }

        // The deep-link check uses the activity's launching intent and wins over any notification
        // flag.
        if (activityResumed != null && bfgUtils.isIntentFromDeepLink(activityResumed.getIntent()))
            sessionStartType = "deep_link";
        else if (startedFromPush)
            sessionStartType = "push_notification";
        else if (startedFromLocal)
            sessionStartType = "local_notification";
        else if (sessionCount == 0)
            sessionStartType = "launch";
        else
            sessionStartType = "resume";

        sessionCount++;
        // Every session starts tagged FAS until some path sets another end event.
        sessionEndEvent = "FAS";
    }

    /**
     * Adds this session's elapsed seconds to game_playtime and stamps session_endtime on the
     * adjusted clock for the 30-second check on the next resume, then sends the session end.
     * Clearing sessionStartEventAlreadySent lets the next UDID update send a new start.
     */
    private void sessionEnd() {
        long playTime = currentPlaytime();
        Date endTime = bfgTimeManager.sharedInstance().adjustedDate();
        bfgSettings.set("game_playtime", playTime);
        bfgSettings.set("session_endtime", endTime.getTime());
        bfgSettings.write();

        bfgReporting.sharedInstance().sendSessionEnd();
        sessionStartEventAlreadySent = false;

        bfgReportingInternal.updateGDNStats();
        bfgReportingInternal.sendSDKStats();
    }

    /** Returns an integer representing how long the user has played the game.
     *  This is computed from the first game start and includes every run of the game until today
     * @return integer representing pay time in seconds
     */
    public long currentPlaytime() {
        // Stored seconds plus whole seconds since session_starttime. Example: game_playtime 600, a
        // start at 1,000,000 ms and now at 1,045,500 ms give 600 + 45 = 645.
        long playTime = bfgSettings.getLong("game_playtime", 0); //time in seconds
        Date dateNow = new Date(); //time in milliseconds
        long timeNow = dateNow.getTime();
        long timeSessionStart = bfgSettings.getLong("session_starttime", 0);
        return (playTime + ((timeNow - timeSessionStart)/1000));
    }

    /** Request the startup settings for this user from the BFG servers*/
    private void requestStartupSettings()
    {
        // standardizeGetURL fills the server, language, bundle id and app version placeholders,
        // and the mobile_service setting can override the default host.
        String request =
                bfgUtils.standardizeGetURL("mobile_service", "https://mobile.gamepublisher.example", "VAR_SERVER/startup/settings/v1/VAR_LANGUAGE/VAR_BUNDLE_ID/VAR_APP_VERSION");

        // Volley delivers both listeners on the main thread.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET,
                request,
                null,
                new Response.Listener<JSONObject>() {
                                         //parse the data
                                         public void onResponse(JSONObject response) {
                                             try{
                                                 bfgLog.d(TAG,"BFG SDK - Received startup settings.");
                                                 Gson gson = new Gson();
                                                 // Each field is stored only when present in the
                                                 // response, so missing fields keep their cached
                                                 // values. If any step throws, the later fields are
                                                 // skipped, but what was already set is still written
                                                 // and the update notification still posts below.
                                                 bfgStartupResponseParams startupParams = gson.fromJson(response.toString(), bfgStartupResponseParams.class);
                                                 if (startupParams.getAppStoreId() != null)
                                                     bfgSettings.set("app_store_id", startupParams.getAppStoreId());
                                                 if (startupParams.getAppStore() != null)
                                                     bfgSettings.set("app_store", startupParams.getAppStore());
                                                 if (startupParams.getRatingUrl() != null)
                                                     bfgSettings.set("rating_url", startupParams.getRatingUrl());
                                                 // review_url also overwrites rating_url, so it wins
                                                 // when both arrive.
                                                 if (startupParams.getReviewUrl() != null) {
                                                     bfgSettings.set("rating_url", startupParams.getReviewUrl());
                                                     bfgSettings.set("review_url", startupParams.getReviewUrl());
                                                 }
                                                 if (startupParams.getRatingsPrompt() != null) {
                                                     bfgSettings.set("ratings_prompt", startupParams.getRatingsPrompt());
                                                     // Reads back the value just stored, with default 1:
                                                     // 1 enables the ratings prompt and anything else
                                                     // disables it.
                                                     if (bfgSettings.getInteger("ratings_prompt", 1) == 1)
                                                         bfgRating.sharedInstance().enableRatingsPrompt();
                                                     else {
                                                         bfgRating.sharedInstance().disableRatingsPrompt();
                                                     }
                                                 }
                                                 //crashanalytics
                                                 if (startupParams.getCrashAnalytics() != null)
                                                     bfgSettings.set("crashanalytics", startupParams.getCrashAnalytics());
                                                 //reporting_percentage
                                                 if (startupParams.getReportingPercentage() != null)
                                                     bfgSettings.set("reportingPercentage", startupParams.getReportingPercentage());
                                                 //notifications
                                                 if (startupParams.getNotifications() != null)
                                                     bfgSettings.set("notification", startupParams.getNotifications());
                                                 //vendors
                                                 if (startupParams.getVendors().size() > 0) {
                                                     //stores the data for each vendor we support.
                                                     List<bfgStartupTrackingParams> vendorSettings = startupParams.getVendors();
                                                     // Each known vendor's settings become a Hashtable
                                                     // stored under that vendor's key, replacing the
                                                     // previous one. Only non-null fields are put, since
                                                     // Hashtable rejects null values. Unnamed or unknown
                                                     // vendors are only logged.
                                                     for(bfgStartupTrackingParams params: vendorSettings)
                                                     {
                                                         String vendorName = params.getVendor();
                                                         if (vendorName == null)
                                                             bfgLog.d(TAG, "WARNING: No vendor name for params");
                                                         else
                                                         {
                                                             bfgVendorSettings settings = params.getSetting();
                                                             if (settings == null)
                                                                 bfgLog.d(TAG, "WARNING: no settings at all for vendor: " + vendorName);
                                                             else if (vendorName.equalsIgnoreCase("kochava"))
                                                             {
                                                                 Hashtable<String,Object> kochavaSettings = new Hashtable<String,Object>();
                                                                 if (settings.getStartDatetime() != null)
                                                                     kochavaSettings.put("start_datetime", settings.getStartDatetime());
                                                                 if (settings.getEndDatetime() != null)
                                                                     kochavaSettings.put("end_datetime", settings.getEndDatetime());
                                                                 if (settings.getAppId() != null)
                                                                     kochavaSettings.put("app_id",settings.getAppId());
                                                                 bfgSettings.set("kochava", kochavaSettings);
                                                             }
                                                             else if (vendorName.equalsIgnoreCase("playhaven")) {
                                                                 Hashtable<String, Object> oldSchoolPlayhaven = new Hashtable<String, Object>();
                                                                 if (settings.getStartDatetime() != null)
                                                                     oldSchoolPlayhaven.put("start_datetime", settings.getStartDatetime());
                                                                 if (settings.getEndDatetime() != null)
                                                                     oldSchoolPlayhaven.put("end_datetime", settings.getEndDatetime());
                                                                 bfgSettings.set("playhaven", oldSchoolPlayhaven);
                                                             }
                                                             else if (vendorName.equalsIgnoreCase("hasoffers")) {
                                                                 Hashtable<String, Object> hasOffersSettings = new Hashtable<String, Object>();
                                                                 if (settings.getStartDatetime() != null)
                                                                     hasOffersSettings.put("start_datetime", settings.getStartDatetime());
                                                                 if (settings.getEndDatetime() != null)
                                                                     hasOffersSettings.put("end_datetime", settings.getEndDatetime());
                                                                 bfgSettings.set("hasoffers", hasOffersSettings);
                                                             }
                                                             else if (vendorName.equalsIgnoreCase("kontagent")) {
                                                                 Hashtable<String, Object> kontagentSettings = new Hashtable<String, Object>();
                                                                 if (settings.getStartDatetime() != null)
                                                                     kontagentSettings.put("start_datetime", settings.getStartDatetime());
                                                                 if (settings.getEndDatetime() != null)
                                                                     kontagentSettings.put("end_datetime", settings.getEndDatetime());
                                                                 if (settings.getAppVersion() != null)
                                                                     kontagentSettings.put("appVersion", settings.getAppVersion());
                                                                 if (settings.getApiKey1() != null)
                                                                     kontagentSettings.put("api_key1", settings.getApiKey1());
                                                                 if (settings.getApiKey2() != null)
                                                                     kontagentSettings.put("api_key2", settings.getApiKey2());
                                                                 bfgSettings.set("kontagent", kontagentSettings);
                                                             }
                                                             else
                                                                 bfgLog.d(TAG, "WARNING: Unknown vendor" + vendorName);
                                                         }
                                                     }
                                                 } // vendors
                                                 //vmode
                                                 if (startupParams.getVModeOverride() != null){
                                                     bfgSettings.set("vmode", startupParams.getVModeOverride());
                                                     // The verification mode is applied to the verifier
                                                     // for whichever store the purchase layer reports;
                                                     // any other store only keeps the stored value.
                                                     if(bfgPurchase.sharedInstance().getAppstoreName().equalsIgnoreCase("Amazon"))
                                                         bfgVerificationAmazon.sharedInstance().setVMode();
                                                     else if(bfgPurchase.sharedInstance().getAppstoreName().equalsIgnoreCase("Google"))
                                                         bfgVerificationGoogle.sharedInstance().setVMode();
                                                 }

                                                 // The gdn flag becomes dashboard_active, which gates
                                                 // both showDashboard and preLoadGDN.
                                                 if (startupParams.getGdnEnabled() != null)
                                                     bfgSettings.set("dashboard_active", startupParams.getGdnEnabled());
                                             } catch (Exception e) {
                                                 bfgLog.e(TAG, "onResponse: EXCEPTION", e);
                                             }

                                             bfgSettings.write();
                                             NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
                                             if (nc != null) {
                                                 nc.postNotification(NSNotification.notificationWithName("BFG_NOTIFICATION_STARTUP_SETTINGS_UPDATED", null), 0);
                                             }
                                     }
                },
                                new Response.ErrorListener()
                                    {
                                        public void onErrorResponse(VolleyError error)
                                        {
                                            // A failed request leaves the cached settings
                                            // unchanged and posts no notification.
                                            bfgLog.e(TAG, "Error connecting to startup: " + error.toString());
                                        }
                                    }
                );

        // Add the request to the RequestQueue
        bfgVolley.getInstance(getBaseContext()).addToRequestQueue(jsObjRequest);
    }


    /**
     * Tears down the download receiver, the database and the lock-screen receiver set up in
     * _resume, so they exist only while an activity is in front; unregister errors are ignored.
     * The activity is then marked paused (3) if already tracked, and placements are paused.
     */
    void _pause(Activity activityPaused) { 
        if (m_downloadReceiver != null) {
            try
            {
                getParentViewController().unregisterReceiver(m_downloadReceiver);
            }
            catch (Exception e)
            {
            }
            m_downloadReceiver = null;
        }
        
        if (m_downloadDb != null) {
            m_downloadDb.close();
            m_downloadDb = null;
        }

        if (m_bfgUserPresentReceiver != null) {
            try {
                getParentViewController().unregisterReceiver(m_bfgUserPresentReceiver);
            } catch (Exception e) {
            }
            m_bfgUserPresentReceiver = null;
        }
        
        // The containsKey guard keeps an unknown activity from entering the table on pause.
        if( mNewActivityTable.containsKey(activityPaused) )
            mNewActivityTable.put(activityPaused,3);

        if (SHOW_ACTIVITY_TRACKING )
            bfgLog.d(TAG, String.format("_pause: Setting %s to PAUSED",activityPaused));

        //pause the placements (block the placement while the activity is paused)
        bfgPlacements.sharedInstance().onPause();
    }

    /**
     * Hashtable.contains checks values; the result is true when no entry is started, created,
     * resumed or paused, meaning every tracked activity is stopped (4) or the table is empty.
     */
    private boolean allActivitiesStopped() {
        if (!mNewActivityTable.contains(0) && !mNewActivityTable.contains(1) &&
                !mNewActivityTable.contains(2) && !mNewActivityTable.contains(3))
            return true;
        else
            return false;
    }

    /**
     * Marks a tracked instance as stopped. The app is resigned only when no tracked activity is in
     * states 0 to 3, the app is currently resumed, and the stop is not part of a configuration
     * change such as rotation, which would otherwise end the session while the activity is
     * recreated.
     */
    @SuppressLint("NewApi")
    void _stop(Activity activityStopped) {
        String activityStoppedClass = activityStopped.getClass().toString();
        MidaLor.onStop(activityStopped);

        if (SHOW_ACTIVITY_TRACKING )
            bfgLog.d(TAG, String.format("_stop: activity %s", activityStoppedClass));

        // The class-string key may still be present if _activityCreated never ran; removing it
        // keeps a leftover state 0 from blocking allActivitiesStopped.
        mNewActivityTable.remove(activityStoppedClass);

        if (SHOW_ACTIVITY_TRACKING )
            bfgLog.d(TAG, String.format("_stop: Setting %s to STOPPED",activityStopped));

        if ( mNewActivityTable.containsKey(activityStopped) )
            mNewActivityTable.put(activityStopped,4);

        boolean fullyStopped;

        // isChangingConfigurations needs API 11; older versions instead require
        // getChangingConfigurations to be 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            fullyStopped = allActivitiesStopped() && mActivityStateResumed
                    && !activityStopped.isChangingConfigurations();
        } else {
            int change = activityStopped.getChangingConfigurations();
            fullyStopped = (allActivitiesStopped())
                    && (mActivityStateResumed && change == 0);
        }

        if (fullyStopped) {
            attemptToResignApplication();
        }
        
        
    }


    /**
     * When the activity is resumed, update our reference to it, start the Promo Dashboard, 
     * and, if needed, update the rules to check for the dashboard to show.
     * @param activityResumed activity that is in the foreground.
     */
    void _resume(Activity activityResumed) {
        
        // Registers the download receiver and opens the download database for this foreground
        // span, then handles any downloads that changed while paused.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telvator.bfglib.bfgDownloadService.NOTIFY");
        m_downloadReceiver = new DownloadReceiver();
        getParentViewController().registerReceiver(m_downloadReceiver, intentFilter);
        m_downloadDb = new bfgDownloadDb(getParentViewController());
        m_downloadDb.open();
        checkDownloads();

        // Marked resumed (2) before the app-level check, so getTopMostViewController returns it.
        mNewActivityTable.put(activityResumed, 2);
        // Only the first resume after an app pause goes further. While the keyguard is up, the app
        // resume is deferred: a user-present receiver is registered once and the method returns,
        // which also skips placements onResume. A later resume without the lock removes the
        // receiver and resumes the app.
        if (!mActivityStateResumed) {
            KeyguardManager keyguardManager = (KeyguardManager) getBaseContext().getSystemService(android.content.Context.KEYGUARD_SERVICE);
            // inKeyguardRestrictedInputMode is true while the lock screen is shown.
            if (keyguardManager.inKeyguardRestrictedInputMode()) {
                if (m_bfgUserPresentReceiver == null) {
                    m_bfgUserPresentReceiver = new bfgUserPresentReceiver();
                    IntentFilter userPresentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                    bfgLog.d(TAG, "RECEIVER! - registering " + m_bfgUserPresentReceiver.toString() + " to " + getParentViewController().toString());
                    getParentViewController().registerReceiver(m_bfgUserPresentReceiver, userPresentFilter);
                }
                return;
            } else if (m_bfgUserPresentReceiver != null) {
                try {
                    bfgLog.d(TAG, "RECEIVER! - unregistering " + m_bfgUserPresentReceiver.toString() + " from " + getParentViewController().toString());
                    getParentViewController().unregisterReceiver(m_bfgUserPresentReceiver);
                } catch (Exception e) {
                }
                m_bfgUserPresentReceiver = null;
            }
            attemptToResumeApplication(activityResumed);
        }
        bfgPlacements.sharedInstance().onResume(activityResumed);
    }

    /**
     * Notify Rave that the activity has started.
     * @param startedActivity activity that is being started.
     */

    public static void _start(Activity startedActivity) {
        MidaLor.onStart(startedActivity);
    }

    /**
     * Sends bfg_app_stop before tearing down, while the notification center still exists;
     * NSNotificationCenter is destroyed last among the subsystems. Afterwards eventHandler is
     * null, so _post and _postDelayed need a new setup first.
     */
    protected void cleanup() {
        NSNotification notification = NSNotification.notificationWithName("bfg_app_stop", null);
        NSNotificationCenter.dispatchNotification(notification);

        if ( eventHandler != null )
        {
            this.eventHandler.removeCallbacksAndMessages(null);
            this.eventHandler = null;
        }

        ((bfgPurchaseInternal)bfgPurchase.sharedInstance()).destroy();
        bfgUDIDManager.destroy();
        bfgNotificationUI.destroy();
        bfgReporting.destroy();
        bfgSettings.destroy();
        bfgKontagent.destroy();
        bfgHasOffers.destroy();
        bfgRating.destroy();
        bfgKochava.destroy();
        bfgUtils.destroy();
        bfgHistoryReporting.destroy();
        bfgPlacementsInternal.destroy();
        NSNotificationCenter.destroy();

        if (m_downloadReceiver != null)
        {
            try
            {
                bfgLog.d(TAG, "RECEIVER! - unregistering " + m_downloadReceiver.toString() + " from " + getParentViewController().toString() );
                getParentViewController().unregisterReceiver(m_downloadReceiver);
            }
            catch (Exception e)
            {
            }
            m_downloadReceiver = null;
        }
        
        if (m_downloadDb != null)
        {
            m_downloadDb.close();
            m_downloadDb = null;
        }

        this.initialized = false;

        if (mNewActivityTable != null)
            mNewActivityTable.clear();

        // Drops the shared instance, so the manager is no longer reachable through it.
        z_sharedInstance = null;
    }

    void _postDelayed(Runnable r, int delayMS)
    {
        eventHandler.postDelayed(r, delayMS);
    }

    void _post(Runnable r)
    {
        eventHandler.post(r);
    }

    /**
     * Runs r on the parent activity's UI thread; without a parent activity it is dropped.
     */
    void _postRunnable(Runnable r)
    {
        Activity parentViewController = this.getParentViewController();
        if ( parentViewController != null )
            parentViewController.runOnUiThread(r);
    }

    /**
     * Starts bfgDownloadService with the URL, filename, component and a yes/no resume flag. Only a
     * reachability result of 1 starts it; any other value returns false with nothing started.
     */
    protected boolean beginDownload(String sUrl, String sFilename, boolean bResume, String sComponent)
    {
        boolean bStarted = false;

        if (bfgReachability.reachabilityForInternetConnection() == 1)
        {
            Intent intent = new Intent(getParentViewController(), bfgDownloadService.class);
            intent.putExtra("url", sUrl);
            intent.putExtra("filename", sFilename);
            intent.putExtra("component", sComponent);
            intent.putExtra("resume", bResume ? "yes" : "no");
            getParentViewController().startService(intent);
            bStarted = true;
        }

        return bStarted;
    }

    public bfgDownloadDb getDownloadDb()
    {
        return m_downloadDb;
    }
    
    /**
     * Static, so it holds no manager reference; on the download service's NOTIFY broadcast it
     * looks up the shared instance and rechecks downloads.
     */
    private static class DownloadReceiver extends BroadcastReceiver
    {
        public void onReceive(Context context, Intent intent)
        {
            String sAction = intent.getAction();
            if (sAction != null)
            {
                if (sAction.equals("com.telvator.bfglib.bfgDownloadService.NOTIFY"))
                {
                    bfgManagerInternal manager = (bfgManagerInternal)bfgManager.sharedInstance();
                    manager.checkDownloads();
                }
            }
        }
    }
    
    /**
     * Does nothing while the database is closed. Entries with status -1 are skipped; for the rest,
     * a game component notifies bfgDownload, and any nonzero status removes the entry. Example: a
     * game download at 0 notifies and stays, to be checked again on the next broadcast or resume;
     * at 1 it notifies and is removed.
     */
    private void checkDownloads()
    {
        if (m_downloadDb != null)
        {
            ArrayList<String> asUrls = m_downloadDb.getDownloads();
            int nDownloads = asUrls.size();
            for (int i = 0; i < nDownloads; i++)
            {
                String sUrl = asUrls.get(i);
                int nStatus = m_downloadDb.getDownloadStatus(sUrl);
                if (nStatus != -1)
                {
                    if (m_downloadDb.getDownloadComponent(sUrl).equals("game"))
                    {
                        bfgDownload.downloadStatusChanged();
                    }
                    if (nStatus != 0)
                    {
                        m_downloadDb.removeDownload(sUrl);
                    }
                }
            }
        }
    }
    
    /** Returns the currently focused activity (leaf view controller).
     * @return Activity pointer to an Activity that is currently on top
     */
    public Activity getTopMostViewController()
    {
        // Searches by state priority: any resumed (2) activity, else a paused (3) one, else a
        // stopped (4) one, else null. Hashtable order is unspecified, so with several activities
        // in one state any of them may be returned. String-keyed entries only ever hold 0, so they
        // are never returned.
        Object activity;

        for (Iterator<Object> i = mNewActivityTable.keySet().iterator(); i.hasNext();) {
            activity = i.next();
            if (mNewActivityTable.get(activity).intValue() == 2) {
                return (Activity) activity;
            }
        }

        for (Iterator<Object> i = mNewActivityTable.keySet().iterator(); i.hasNext();) {
            activity = i.next();
            if (mNewActivityTable.get(activity).intValue() == 3)
            {
                return (Activity)activity;
            }
        }

        for (Iterator<Object> i = mNewActivityTable.keySet().iterator(); i.hasNext();) {
            activity = i.next();
            if (mNewActivityTable.get(activity).intValue() == 4)
            {
                return (Activity)activity;
            }
        }

        return null;
    }

    /**
     * startActivity throws ActivityNotFoundException when no app handles the URI, which is why the
     * throws clause lets callers fall back.
     */
    public void _startActivityWithDataUri(Uri uri) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        getParentViewController().startActivity(intent);
    }

    /**
     * Sets the Activity that will own the Parent View Controller in bfgManager.
     * @param parent activity to set as the parent View Controller
     */
    @Override
    public void setParentViewController(Activity parent){
        rootController = parent;
    }

    /**
     * Chooses which settings file to load and keeps the stored app_version current. On first run
     * there is no stored version, so the current code is stored and the first-launch file is used.
     * On upgrade, stored 12 and current 13 parse to 12 < 13, so 13 is stored and the upgrade file
     * is used. An equal or lower version keeps the first-launch name and leaves the stored value
     * alone. bfgSettings must be initialized first, as setup does.
     */
    private String getSettingsFilename() {
        String settingsFileToOpen = "bfg_first_launch_settings";

        if(bfgSettings.get("app_version", null) == null) {
            if ( bfgUtils.getAppVersionCode() != null )
                bfgSettings.set("app_version", bfgUtils.getAppVersionCode());
        }
        else if (bfgUtils.getAppVersionCode() != null
                && Integer.parseInt((String) bfgSettings.get("app_version")) < Integer.parseInt(bfgUtils.getAppVersionCode())) {
            bfgSettings.set("app_version", bfgUtils.getAppVersionCode());
            settingsFileToOpen = "bfg_upgrade_settings";
        }
        return settingsFileToOpen;
    }

}
