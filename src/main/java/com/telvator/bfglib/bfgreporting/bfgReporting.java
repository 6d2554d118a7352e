package com.telvator.bfglib.bfgreporting;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgManagerInternal;
import com.telvator.bfglib.bfgReachability;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgTimeManager;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Base class for SDK event reporting.
 */
public abstract class bfgReporting {

    private static final String TAG = "bfgReporting";

    private static final String BFG_MTS_ENVIRONMENT_METADATA_KEY = "com.telvator.BFGEnviron";
    private static final String BFG_MTS_ENVIRONMENT_PROD = "prod";
    private static final String BFG_MTS_ENVIRONMENT_TEST = "test";

    private static bfgReporting instance = null;

    /**
     *  The MTS environment that the calling app is in (e.g. 'prod', 'test').
     */
    private String MTSEnvironment;

    /**
     *  The start date/time of the logging session.
     */
    private Date sessionStartDate;

    protected static boolean _staticGDNInProgress;
    protected static boolean _dynamicGDNInProgress;
    protected static boolean _gdnNoInternet;
    protected static boolean _gdnStaticShown;
    protected static boolean _gdnDynamicShown;
    protected static boolean _gdnNotShown;
    protected static int _gdnTabTapCount;
    protected static int _gdnIconTapCount;
    protected static int _gdnFeatureTapCount;
    protected static Vector<String> _gdnStaticResponseCode;
    protected static Vector<String> _gdnDynamicResponseCode;

	public static final int BFG_REPORTING_TRACKER_ID_TUNE = (1 << 0);
	public static final int BFG_REPORTING_TRACKER_ID_KOCHAVA = (1 << 1);
	public static final int BFG_REPORTING_TRACKER_ID_BIG_FISH = (1 << 2);
	public static final int BFG_REPORTING_TRACKER_ID_ALL = (BFG_REPORTING_TRACKER_ID_TUNE | BFG_REPORTING_TRACKER_ID_KOCHAVA | BFG_REPORTING_TRACKER_ID_BIG_FISH);


 // MARK: Session start event enums
    /** session start event type */
    public static final String BFG_SESSION_STARTED_TYPE_LAUNCH = "launch";
    public static final String BFG_SESSION_STARTED_TYPE_DEEP_LINK = "deep_link";
    public static final String BFG_SESSION_STARTED_TYPE_PUSH = "push_notification";
    public static final String BFG_SESSION_STARTED_TYPE_LOCAL = "local_notification";
    public static final String BFG_SESSION_STARTED_TYPE_RESUME = "resume";

    // MARK: Session end event enums
    /** session end event type */
    public static final String BFG_SESSION_END_EVENT_FAS = "FAS";
    public static final String BFG_SESSION_END_EVENT_RATE = "rate";
    public static final String BFG_SESSION_END_EVENT_NOTIFICATION = "notification";
    public static final String BFG_SESSION_END_EVENT_GAME_FINDER = "gamefinder";

    public static final String BFG_REPORTING_EVENT_SUCCEEDED_NOTIFICATION = "reporting_event_succeeded";
	public static final String BFG_REPORTING_EVENT_FAILED_NOTIFICATION = "reporting_event_failed";


    /**
     * Lazily builds the single instance on first call. It is always a bfgReportingInternal, and
     * the event reporter is initialized before any event can be sent. Not synchronized, so
     * concurrent first calls can each build an instance.
     */
    public static bfgReporting sharedInstance() {
        if(instance == null) {
            instance = new bfgReportingInternal();
            bfgEventReporter.initialize();
            instance.initLogSession();
            Context context = bfgManager.getBaseContext();

            // Defaults to prod. Only a manifest meta-data value exactly equal to "test" switches
            // the environment. A missing key, a missing package or a null metaData bundle all
            // leave it at prod.
            instance.MTSEnvironment = BFG_MTS_ENVIRONMENT_PROD;
            if (context != null) {
                try {
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle bundle = ai.metaData;

                    // If the application has no meta-data, ai.metaData is null and this throws
                    // NullPointerException, which the catch below handles.
                    if (bundle.containsKey(BFG_MTS_ENVIRONMENT_METADATA_KEY)) {
                        String metadataEnvironmentValue = bundle.getString(BFG_MTS_ENVIRONMENT_METADATA_KEY, BFG_MTS_ENVIRONMENT_PROD);
                        if (metadataEnvironmentValue.equals(BFG_MTS_ENVIRONMENT_TEST)) {
                            instance.MTSEnvironment = BFG_MTS_ENVIRONMENT_TEST;
                        }
                    }
                } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                    // Leave the MTS environment variable set to the prod environment
                }
            }
        }
        return instance;
    }
    public static void initialize() {
        sharedInstance();
    }
    /**
     * Drops only the cached reference, so the next sharedInstance() call builds a fresh instance
     * and re-runs its setup. The static GDN fields keep their values until resetGDNCounters runs.
     */
    public static void destroy() {
        instance = null;
    }

    protected String getMTSEnvironment() {
        return MTSEnvironment;
    }

    /**
     * Sends a custom event with the given name and no parameters.
     *
     * @param eventName	The name of the logevent the app is reporting
     */
    public void logEvent(String eventName) {
        logCustomEvent(eventName, null);
    }

    /**
     * Sends a custom event with the given name and parameters.
     *
     * @param eventName	The name of the logevent the app is reporting.
     * @param params	The parameters and values for this log event.
     */
    public void logCustomEvent(String eventName, Hashtable<String,Object> params) {
        bfgMTSWrapperParams event = new bfgMTSWrapperParams();
        event.populateWithDefaultValues();
        event.eventType = "custom";

        bfgCustomEventParams data = new bfgCustomEventParams();
        data.eventData = params;
        data.eventName = eventName;
        event.data = data;

        // Custom events go to the telemetry host path and are non-KPI, so they can be dropped by
        // throttling.
        String endpoint = urlForEndpoint("/telemetry", "/custom/v1/");
        sendEventImmediately(event, endpoint, false);
    }

    /**
     * Reports a generic error event.
     *
     * @param eventName	The name of the error event.
     * @param params	The parameters and values for this error event.
     */
    public void logGenericError(String eventName, Hashtable<String,Object> params) {
        bfgMTSWrapperParams event = new bfgMTSWrapperParams();
        event.populateWithDefaultValues();
        event.eventType = "error";

        bfgCustomEventParams data = new bfgCustomEventParams();
        data.eventData = params;
        data.eventName = eventName;
        event.data = data;

        String endpoint = urlForEndpoint("/telemetry", "/error/v1/");
        sendEventImmediately(event, endpoint, false);
    }

    /**
     * Reports all purchase attempt errors.
     *  @param errorCode The code for this error.
     *  @param storeType The storeType to send (int)
     *  @param phase enumerated according to what calling method is doing
     *  @param receiptProductID the product id associated with receipt
     *  @param intendedProductID the product id associated with the original request
     */
    public void logPurchaseError(int errorCode, int storeType, int phase, String receiptProductID, String intendedProductID) {
        bfgMTSWrapperParams event = new bfgMTSWrapperParams();
        event.populateWithDefaultValues();
        event.eventType = "error";

        bfgPurchaseErrorParams data = new bfgPurchaseErrorParams(errorCode, storeType, phase, receiptProductID, intendedProductID);
        event.data = data;

        String endpoint = urlForEndpoint("/telemetry", "/error/v1/");
        sendEventImmediately(event, endpoint, false);
    }

    /**
     * Sends an install event to the reporting service.
     */
    public void logInstallEvent() {
        bfgMTSWrapperParams event = new bfgMTSWrapperParams();
        event.populateWithDefaultValues();
        event.eventType = "install";

        bfgInstallParams data = new bfgInstallParams();
        event.data = data;

        // Install, session start and session end are sent as KPI events, which
        // eventShouldBeThrottled never drops.
        String endpoint = urlForEndpoint("/reporting", "/install/v1/");
        sendEventImmediately(event, endpoint, true);
    }

    /**
     * Sends a session start event to the reporting service.
     */
    public void sendSessionStartEvent() {
        bfgMTSWrapperParams event = new bfgMTSWrapperParams();
        event.populateWithDefaultValues();
        event.eventType = "sessionStart";

        bfgSessionStartParams data = new bfgSessionStartParams();

        // set up session timing info
        sessionStartDate = new Date();

        String sessionStartTime = bfgTimeManager.sharedInstance().adjustedDateTimeWithFormat(sessionStartDate.getTime(), "yyyy-MM-dd'T'HH:mm:ssZZZ");
        Date adjustedStartDate = bfgTimeManager.sharedInstance().adjustedDate(sessionStartDate.getTime());
        Long sessionStartTimestamp = adjustedStartDate.getTime();

        // The return value is discarded; only the side effects of the call, if any, matter here.
        bfgHistoryReporting.sharedInstance().getStartDate();
        int retentionDays = bfgHistoryReporting.sharedInstance().retentionDays(bfgTimeManager.sharedInstance().adjustedDate(sessionStartDate.getTime()).getTime());

        bfgManagerInternal currentInstance = (bfgManagerInternal)bfgManagerInternal.sharedInstance();
        data.sessionStartedType = currentInstance.sessionStartType;
        data.retentionDay = retentionDays;
        data.sessionStartTime = sessionStartTime;

        // Milliseconds to Unix seconds, e.g. 1478029151000 / 1000 = 1478029151.
        data.sessionStartTimestamp = sessionStartTimestamp / 1000;

        // Reachability 0 means offline and 1 means Wi-Fi. Any other non-zero value counts as
        // online but not on Wi-Fi. The status is queried twice, so it can change between the two
        // checks.
        if (bfgReachability.reachabilityForInternetConnection() == 0) {
            data.online = 0;
        } else {
            data.online = 1;
        }
        if (bfgReachability.reachabilityForInternetConnection() == 1) {
            data.wifiConnection = 1;
        } else {
            data.wifiConnection = 0;
        }

        event.data = data;

        String endpoint = urlForEndpoint("/reporting", "/sessionStart/v1/");
        sendEventImmediately(event, endpoint, true);
    }

    /**
     * Sends a session end event to the reporting service. Automatically
     * calculates session start and end times and session duration.
     */
    public void sendSessionEnd() {
        bfgMTSWrapperParams event = new bfgMTSWrapperParams();
        event.populateWithDefaultValues();
        event.eventType = "sessionEnd";

        bfgSessionEndParams data = new bfgSessionEndParams();
        Date sessionEndDate = new Date();
        // The division is integer long division, so the result is truncated before round and max
        // see it, e.g. 59999 ms gives 59 s. A clock moved backwards gives a negative difference,
        // which max clamps to 0.
        long sessionDuration = Math.round(Math.max(0.0, (sessionEndDate.getTime() - sessionStartDate.getTime())/1000));
        bfgLog.d(TAG, String.format("BFG SDK - Session ended with length of %d seconds", sessionDuration));

        // cumulative play time, which bfgManagerInternal.sessionEnd has just stored with this
        // session already counted
        long cumulativePlayTime = ((Long)bfgSettings.get("game_playtime", 0)).longValue();

        // Convert session start/end times and to real times and format them
        String sessionEndTime = bfgTimeManager.sharedInstance().adjustedDateTimeWithFormat(sessionEndDate.getTime(), "yyyy-MM-dd'T'HH:mm:ssZZZ");
        String sessionStartTime = bfgTimeManager.sharedInstance().adjustedDateTimeWithFormat(sessionStartDate.getTime(), "yyyy-MM-dd'T'HH:mm:ssZZZ");

        // calc UTC session start/end times
        Date sessionEndAdjusted = bfgTimeManager.sharedInstance().adjustedDate(sessionEndDate.getTime());
        Long sessionEndTimestamp = sessionEndAdjusted.getTime();

        Date sessionStartAdjusted = bfgTimeManager.sharedInstance().adjustedDate(sessionStartDate.getTime());
        Long sessionStartTimestamp = sessionStartAdjusted.getTime();

        bfgManagerInternal currentInstance = (bfgManagerInternal)bfgManagerInternal.sharedInstance();
        data.sessionEndedType = currentInstance.sessionEndEvent;

        data.sessionEndTime = sessionEndTime;
        data.sessionEndTimestamp = sessionEndTimestamp / 1000;
        data.sessionStartTime = sessionStartTime;
        data.sessionStartTimestamp = sessionStartTimestamp / 1000;
        data.playTime = cumulativePlayTime;
        data.sessionDuration = sessionDuration;
        event.data = data;

        // The volatile Rave id is attached only when Rave is initialized and the id differs,
        // ignoring case, from the current id. It is then cleared, so it is sent at most once.
        if ((bfgRaveInternal.sharedInstance().isRaveInitialized()) &&
                (bfgRaveInternal.sharedInstance().getVolatileRaveId() != null) &&
                (!(bfgRaveInternal.sharedInstance().getVolatileRaveId()).equalsIgnoreCase(bfgRaveInternal.sharedInstance().currentRaveId()))) {
            // Assumes the bfgStandardParams constructor has already set deviceInfo to a non-null
            // value.
            event.data.deviceInfo.volatileRaveId = bfgRaveInternal.sharedInstance().getVolatileRaveId();
            bfgRaveInternal.sharedInstance().clearVolatileId();
        }

        String endpoint = urlForEndpoint("/reporting", "/sessionEnd/v1/");
        sendEventImmediately(event, endpoint, true);
    }

    /**
     * Hands the event to the event reporter unless it is throttled.
     */
    public void sendEventImmediately(bfgMTSWrapperParams eventParams, String endpoint, boolean isKPI) {
        // Check to see if we should drop the event entirely
        if (eventShouldBeThrottled(isKPI)) {
            bfgLog.e(TAG, String.format("Non-KPI %s will not be sent due to throttling.", eventParams.eventType));
        }
        else {
            bfgReportableEvent reportableEvent = new bfgReportableEvent(eventParams, endpoint, isKPI);
            bfgEventReporter.sharedInstance().reportEvent(reportableEvent);
        }
    }

    /**
     * Returns the URI to report to based on the input endpoint
     * and path parameters.
     */
    public static String urlForEndpoint(String endpoint, String basePath) {
        String serverPath = bfgSettings.getString("reporting_service", "https://reporting-server.example");
        return String.format("%s%s%s%s", serverPath, endpoint, basePath, bfgUtils.getAppIdentifier());
    }

    /**
     * Returns true if the reporting event should be dropped.
     */
    public boolean eventShouldBeThrottled(boolean isKPI) {
        if (isKPI) {
            return false;
        }
        else {
            int reportingPercentage = ((Integer) bfgSettings.get("reportingPercentage", 100)).intValue();
            return (Math.random() * 100 >= reportingPercentage);
        }
    }

    private void initLogSession() {
        resetGDNCounters();
    }

     public void sendSurveyData(boolean isCheckBoxConfusedSelected, boolean isCheckBoxNoRewardSelected, boolean isCheckBoxTechIssueSelected, String comments) {
         // Forwards to the static session params. Calling this before beginLogSession throws
         // NullPointerException.
         bfgReportingInternal.updateRatingData(isCheckBoxConfusedSelected ? 1 : 0, isCheckBoxNoRewardSelected ? 1 : 0, isCheckBoxTechIssueSelected ? 1 : 0, comments);
     }


	/**
	 * Static state shared by every instance. This sets new empty vectors, so it must run before
	 * any setGDN*ResponseCode call.
	 */
	public static void resetGDNCounters() {
        _gdnTabTapCount = 0;
        _gdnIconTapCount = 0;
        _gdnFeatureTapCount = 0;
        _gdnStaticResponseCode = new Vector<>();
        _gdnDynamicResponseCode = new Vector<>();
        _gdnNoInternet = false;
        _gdnStaticShown = false;
        _gdnDynamicShown = false;
        _gdnNotShown = false;
        _dynamicGDNInProgress = false;
        _staticGDNInProgress = false;
    }

    public void incrementGDNTabTapCount() {
        _gdnTabTapCount++;
    }

    public void incrementGDNIconTapCount() {
        _gdnIconTapCount++;
    }

    public void incrementGDNFeatureTapCount() {
        _gdnFeatureTapCount++;
    }

    /**
     * Recording a response clears the in-progress flag, so updateGDNStats does not also append "0"
     * for that request.
     */
    public void setGDNStaticResponseCode(int responseCode) {
        _staticGDNInProgress = false;
        _gdnStaticResponseCode.add(Integer.toString(responseCode));
    }

    public void setGDNDynamicResponseCode(int responseCode) {
        _dynamicGDNInProgress = false;
        _gdnDynamicResponseCode.add(Integer.toString(responseCode));
    }

    public void setDynamicInProgress() { _dynamicGDNInProgress = true; }

    public void setStaticInProgress() { _staticGDNInProgress = true; }

    public void recordGDNNoInternet() {
        _gdnNoInternet = true;
    }

    public void recordGDNStaticShown() {
        _gdnStaticShown = true;
    }

    public void recordGDNDynamicShown() {
        _gdnDynamicShown = true;
    }

    public void recordGDNNotShown() {
        _gdnNotShown = true;
    }

}
