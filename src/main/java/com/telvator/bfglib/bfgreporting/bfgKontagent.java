/*
 * Builds analytics event URLs for custom events and hands them to a background service for
 * delivery, and also tags analytics sessions with the player's IDs. A custom event passes from
 * logCustomEvent to _logDetailedEvent, which merges the caller's params with standard fields,
 * serializes them to JSON and web-safe Base64 encodes the result. It then checks the arguments,
 * fills the KT_CUSTOM template and writes one URL for each configured API key to a database
 * through bfgKTCustomEventManager, which is then started as a service. setup runs on
 * startup-settings and UDID notifications; it records the UDID and advertising ID in static fields
 * and marks the instance ready for session tagging. Reachability changes start the service again
 * so it can process stored events.
 */
package com.telvator.bfglib.bfgreporting;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgConsts;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgPlacements;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgpurchase.Base64;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.upsight.android.UpsightContext;
import com.upsight.android.analytics.provider.UpsightSessionContext;
import com.upsight.android.analytics.provider.UpsightUserAttributes;
import com.upsight.android.analytics.session.UpsightSessionCallbacks;
import com.upsight.android.analytics.session.UpsightSessionInfo;

import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class bfgKontagent implements UpsightSessionCallbacks {

    public static final String READY_FOR_UPSIGHT_NOTIFICATION = "KT_READY_FOR_UPSIGHT_NOTIFICATION";
    public static final String KT_SETTING_APP_VERSION = "appVersion";
    public static final String KT_SETTING_APP_BUILD_VERSION = "build";
    public static final String KT_SETTING_API_KEY1 = "api_key1";
    public static final String KT_SETTING_API_KEY2 = "api_key2";
    private static final String TAG = "bfgKontagent";
    private static final String KT_SERVER = "https://api.geo.kontagent.net";
    private static final String DEBUG_KT_SERVER = "http://test-server.kontagent.com";
    private static final String UPSIGHT_BFGUDID = "bfgUDID";
    private static final String UPSIGHT_RAVE = "RaveID";
    private static final String VAR_KT_SERVER = "VAR_KT_SERVER";
    private static final String VAR_KT_API_KEY = "VAR_KT_API_KEY";
    private static final String VAR_KT_TIME_EPOCH = "VAR_KT_TIME_EPOCH";
    private static final String VAR_KT_START_TIME_EPOCH = "VAR_KT_START_TIME_EPOCH";
    private static final String VAR_KT_NAME = "VAR_KT_NAME";
    private static final String VAR_KT_VALUE = "VAR_KT_VALUE";
    private static final String VAR_KT_LEVEL = "VAR_KT_LEVEL";
    private static final String VAR_KT_ST1 = "VAR_KT_ST1";
    private static final String VAR_KT_ST2 = "VAR_KT_ST2";
    private static final String VAR_KT_ST3 = "VAR_KT_ST3";
    private static final String VAR_KT_DATA = "VAR_KT_DATA";
    private static final int KT_MAX_URL = 2000;
    private static final int KT_MAX_STRING = 32;
    private static final int KT_MIN_LEVEL_VALUE = 0;
    private static final int KT_MAX_LEVEL_VALUE = 255;
    /**
     * Its VAR_ tokens are replaced in two stages: replaceKTKeywords fills everything except
     * VAR_KT_API_KEY, then _logDetailedEvent puts each API key into its own copy of the URL.
     */
    private static final String KT_CUSTOM =
            VAR_KT_SERVER + "/api/v1/" + VAR_KT_API_KEY + "/evt/?s=VAR_USERID&ts=" + VAR_KT_TIME_EPOCH + "&n=" + VAR_KT_NAME + "&v=" + VAR_KT_VALUE + "&l=" +
                    VAR_KT_LEVEL + "&st1=" + VAR_KT_ST1 + "&st2=" + VAR_KT_ST2 + "&st3=" + VAR_KT_ST3 + "&data=" + VAR_KT_DATA;
    /**
     * Static, so the last recorded UDID survives destroy and carries over to a new instance; it is
     * set in setup and lazily in addStandardParamsToTable.
     */
    private static String currBFGUDID;

    private static bfgKontagent z_sharedInstance = null;

    /**
     * Set true by setup once a usable UDID is known; read through isReadyForUpsight.
     */
    private boolean readyForUpsight = false;

    /**
     * The Google ID is preferred when both settings exist; isGoogle then decides whether the ID
     * goes into event params as GAID or AAID.
     */
    private static String advertisingId;
    private boolean isGoogle = false;

    /**
     * Registers the singleton for three notifications; each method-name string must match a
     * handler method below.
     */
    public static bfgKontagent sharedInstance() {

        if (z_sharedInstance == null) {
            z_sharedInstance = new bfgKontagent();
            NSNotificationCenter
                    .defaultCenter()
                    .addObserver(z_sharedInstance,
                            "notification_startup_settings_updated",
                            "BFG_NOTIFICATION_STARTUP_SETTINGS_UPDATED",
                            null);
            NSNotificationCenter
                    .defaultCenter()
                    .addObserver(z_sharedInstance,
                            "notification_bfgudid_updated",
                            "BFUDID_NOTIFICATION_UPDATED", null);
            NSNotificationCenter.defaultCenter().addObserver(z_sharedInstance, "notification_reachability_changed",
                    "BFG_REACHABILITY_CHANGED_NOTIFICATION", null);
        }

        return z_sharedInstance;
    }

    public static void initialize() {
        bfgKontagent.sharedInstance();
    }

    public static void destroy() {

        if (z_sharedInstance != null) {
            NSNotificationCenter.defaultCenter().removeObserver(z_sharedInstance);

            z_sharedInstance = null;

        }
    }

    /**
     * Returns false without doing anything when initialize has not run or destroy has cleared the
     * singleton; otherwise it returns _logDetailedEvent's result.
     */
    public static boolean logCustomEvent(String iStrEventName, Integer iKTValue, Integer iKTLevel,
                                         String str1, String str2, String str3, Hashtable<String, Object> customParams) {
        boolean result = false;

        if (z_sharedInstance != null) {
            result = z_sharedInstance._logCustomEvent(iStrEventName, iKTValue, iKTLevel,
                    str1, str2, str3, customParams);
        }

        return result;
    }

    /**
     * Reads key from the "kontagent" settings table and returns defaultValue when the table or the
     * entry is absent.
     */
    public static Object getKTSetting(String key, Object defaultValue) {
        Hashtable<String, Object> ktSettings = (Hashtable<String, Object>) bfgSettings.get("kontagent");
        Object retValue = defaultValue;

        if (ktSettings != null && ktSettings.get(key) != null) {
            retValue = ktSettings.get(key);
        }

        return retValue;
    }

    private void setup() {
        // Gated by bfgPlacements rather than by this class's isEnabled, so IDs are recorded even
        // when custom events are switched off.
        if (bfgPlacements.sharedInstance().isEnabled()) {

            // A null UDID keeps the value recorded earlier instead of clearing it.
            if (bfgUtils.bfgUDID() != null) {
                currBFGUDID = bfgUtils.bfgUDID();
            }

            if ((bfgSettings.getString("GoogleAdvertisingID", null) != null))
            {
                advertisingId = bfgSettings.getString("GoogleAdvertisingID", null);
                isGoogle = true;
            }
            else if ((bfgSettings.getString("AmazonAdvertisingID", null) != null))
            {
                advertisingId = bfgSettings.getString("AmazonAdvertisingID", null);
            }
            // An empty UDID or INVALID_BFGUDID counts as not yet known, so readiness waits for a
            // later UDID update.
            if (!TextUtils.isEmpty(currBFGUDID) && !currBFGUDID.equals(bfgConsts.INVALID_BFGUDID)) {
                readyForUpsight = true;
                // only post the notification when Google Play services are available
                if (bfgUtils.checkPlayServices(bfgManager.getParentViewController())){
                    NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(READY_FOR_UPSIGHT_NOTIFICATION, null), 0L);
                }
            }
        }
    }

    /**
     * True when the date window passes and at least one of the two API keys is set. For example,
     * api_key1 absent and api_key2 present still enables events, and _logDetailedEvent then skips
     * the missing key.
     */
    public boolean isEnabled() {
        String beginDateString = (String) bfgKontagent.getKTSetting("start_datetime", null);
        String endDateString = (String) bfgKontagent.getKTSetting("end_datetime", null);
        String apiKey1 = (String) bfgKontagent.getKTSetting(KT_SETTING_API_KEY1, null);
        String apiKey2 = (String) bfgKontagent.getKTSetting(KT_SETTING_API_KEY2, null);

        return bfgUtils.isDateEnabled(beginDateString, endDateString) && (apiKey1 != null || apiKey2 != null);
    }

    public boolean isReadyForUpsight() {
        return readyForUpsight;
    }

    /**
     * Adds fields to params in place, overwriting caller keys with the same names; null params is
     * ignored. appVersion and build come from the kontagent settings when present, else from the
     * app package values, else they are empty strings. Only one of GAID or AAID is added, and
     * raveID falls back to DEFAULT_RAVE_ID.
     */
    protected void addStandardParamsToTable(Hashtable<String, Object>
                                                    params) {
        if (params != null) {
            String sessionId = (String) bfgSettings.get("session_id", "");

            params.put("sessionId", sessionId);
            params.put("platform", "android");
            if (currBFGUDID == null) {
                currBFGUDID = bfgUtils.bfgUDID();
            }
            params.put("bfgudid", currBFGUDID);
            if (bfgUtils.getAppVersionName() != null) {
                String appVersion = (String) bfgKontagent.getKTSetting(KT_SETTING_APP_VERSION, bfgUtils.getAppVersionName());
                params.put(KT_SETTING_APP_VERSION, appVersion);
            } else {
                bfgLog.e(TAG, "App Version is returning null, is the versionCode set properly in the AndroidManifest.xml?");
                params.put(KT_SETTING_APP_VERSION, "");
            }
            if (bfgUtils.getAppVersionCode() != null) {
                String appBuildVersion = (String) bfgKontagent.getKTSetting(KT_SETTING_APP_BUILD_VERSION, bfgUtils.getAppVersionCode());
                params.put(KT_SETTING_APP_BUILD_VERSION, appBuildVersion);
            } else {
                bfgLog.e(TAG, "App Build Version is returning null, is the versionName set properly in the AndroidManifest.xml?");
                params.put(KT_SETTING_APP_BUILD_VERSION, "");
            }
            if (!TextUtils.isEmpty(advertisingId)) {
                if (isGoogle) {
                    params.put("GAID",advertisingId);
                }
                else {
                    params.put("AAID",advertisingId);
                }
            }
            String raveId = bfgRaveInternal.sharedInstance().raveId();
            if (TextUtils.isEmpty(raveId)) {
                raveId = bfgRaveInternal.DEFAULT_RAVE_ID;
            }
            params.put("raveID",raveId);
        }
    }

    protected String generateStandardParamsJSON(Hashtable<String, Object> userParams) {
        //make sure we have an object
        Hashtable<String, Object> json_params;
        if (userParams == null) {
            json_params = new Hashtable<String, Object>();
        } else {
            // Hashtable.clone makes a shallow copy, so the caller's table does not receive the
            // standard fields, but any mutable values inside it are shared.
            json_params = (Hashtable<String, Object>) userParams.clone();
        }

        addStandardParamsToTable(json_params);

        return bfgSettings.writeToJSON(json_params);

    }

    private boolean _logCustomEvent(String iStrEventName, Integer iKTValue, Integer iKTLevel,
                                    String str1, String str2, String str3, Hashtable<String, Object> customParams) {
        return _logDetailedEvent(KT_CUSTOM, iStrEventName, iKTValue, iKTLevel, str1, str2, str3, customParams);
    }

    private boolean _logDetailedEvent(String iKTCommand, String iKTName, Object iKTValue, Object iKTLevel,
                                      String str1, String str2, String str3, Hashtable<String, Object> customParams) {

        // The result depends only on the last non-empty key processed and on the skip count. With
        // key1 sent and key2 empty, skippedEvents is 1 of 2 and the result is true. If key1 is
        // sent but key2's URL exceeds 2000 characters, the result is false even though key1's URL
        // was queued. Both keys empty gives 2 skips and false.
        boolean eventSendSuccess = false;
        if (isEnabled()) {
            String finalEncodedJSON = generateStandardParamsJSON(customParams);
            // Encoding happens before validation and URL building, so the encoded data's length
            // counts toward the KT_MAX_URL check.
            finalEncodedJSON = Base64.encodeWebSafe(finalEncodedJSON.getBytes(), true);

            if (verifyEventParams(iKTName, iKTValue, iKTLevel, str1, str2, str3, finalEncodedJSON)) {
                String finalURL = replaceKTKeywords(iKTCommand, iKTName, iKTValue, iKTLevel, str1, str2, str3, finalEncodedJSON);
                // Read again here with an empty table as the default, so a missing settings table
                // leaves both keys null and nothing is sent.
                Hashtable<String, Object> ktSettings = (Hashtable<String, Object>) bfgSettings.get("kontagent", new Hashtable<String, Object>());
                String[] apiKeys = {(String) ktSettings.get(KT_SETTING_API_KEY1), (String) ktSettings.get(KT_SETTING_API_KEY2)};
                int skippedEvents = 0;
                for (String apiKey: apiKeys) {
                    String urlForKey = finalURL;

                    if (!TextUtils.isEmpty(apiKey)) {
                        urlForKey = urlForKey.replace(VAR_KT_API_KEY,apiKey);

                        // An over-long URL is logged and dropped, not truncated.
                        if (urlForKey.length() > KT_MAX_URL) {
                            bfgLog.e(TAG, String.format(Locale.US,"Event URL is too long. %s URL length = %d KT_MAX_URL = %d", urlForKey, urlForKey.length(), KT_MAX_URL));
                            eventSendSuccess = false;
                        } else {
                            sendEvent(urlForKey);
                            eventSendSuccess = true;
                        }
                    } else {
                        skippedEvents++;
                    }
                }
                // Combines the last per-key outcome with whether any key was present at all.
                if (eventSendSuccess && skippedEvents < apiKeys.length) {
                    eventSendSuccess = true;
                } else {
                    eventSendSuccess = false;
                }
            }
        }

        return eventSendSuccess;
    }

    private boolean verifyEventParams(String name, Object value, Object level, String details1, String details2, String details3, String optionalJSONString) {
        boolean verifySuccess = false;

        // generateStandardParamsJSON has already tried bfgUtils.bfgUDID by this point, so this
        // fails only when that call also returned null.
        if (currBFGUDID == null) {
            bfgLog.e(TAG, "Kontagent custom event: Not sent -  BFGUDID not set.");
        }
        // All Strings must contain only alphanumeric, underscore, or dash characters.
        else if (verifyStrings(name, details1, details2, details3)) {
            verifySuccess = true;
        }

        return verifySuccess;
    }

    /**
     * Checks characters first, then that the details fields are filled in order: details3 needs
     * details2 and details2 needs details1, so ("a", null, "c") is rejected. Null fields pass the
     * character check.
     */
    private boolean verifyStrings(String name, String details1, String details2, String details3) {
        boolean verifySuccess = false;

        if (containsOnlyValidCharacters(name) && containsOnlyValidCharacters(details1) &&
                containsOnlyValidCharacters(details2) && containsOnlyValidCharacters(details3)) {
            if (details3 != null && details2 == null) {
                bfgLog.e(TAG, "details 3 requires use of details 2.");
            } else if (details2 != null && details1 == null) {
                bfgLog.e(TAG, "details 2 requires use of details 1.");
            } else {
                verifySuccess = true;
            }
        }

        return verifySuccess;
    }

    private boolean containsOnlyValidCharacters(String stringToValidate) {
        boolean containsOnlyValidChars = true;

        if (stringToValidate != null) {
            // Letters, digits, underscore and dash, repeated zero or more times and matched
            // against the whole string; "lvl-2_a" and "" pass, "a b" fails. A null string counts
            // as valid.
            String regex = "([a-z\\d_\\-A-Z]*)";
            Pattern validCharactersPattern = Pattern.compile(regex);
            Matcher matcher = validCharactersPattern.matcher(stringToValidate);
            if (!matcher.matches()) {
                bfgLog.e(TAG, String.format("String contains invalid characters: %s", stringToValidate));
                containsOnlyValidChars = false;
            } else {
                containsOnlyValidChars = matcher.matches();
            }
        }

        return containsOnlyValidChars;
    }

    private String replaceKTKeywords(String url, String name, Object value, Object level, String details1, String details2, String details3, String extraData) {
        // The server comes from the kontagent_service setting, defaulting to KT_SERVER;
        // VAR_KT_API_KEY is left in place for the caller.
        String finalURL = String.copyValueOf(bfgUtils.replaceURLKeywords(null, null, url, null).replace(VAR_KT_SERVER, bfgSettings.getString("kontagent_service", KT_SERVER)).toCharArray());

        Date sessionStart = new Date();
        // Falls back to the current time when no session_starttime is stored. Epoch values are
        // milliseconds divided by 1000, so 12345678 ms becomes "12345".
        sessionStart.setTime(bfgSettings.getLong("session_starttime", sessionStart.getTime()));
        String formattedStart = Long.toString(sessionStart.getTime() / 1000);
        finalURL = finalURL.replace(VAR_KT_START_TIME_EPOCH, formattedStart);

        String formattedNow = Long.toString(new Date().getTime() / 1000);
        finalURL = finalURL.replace(VAR_KT_TIME_EPOCH, formattedNow);

        // A value that is neither Integer nor Double, including null, becomes an empty parameter.
        if (value instanceof Integer) {
            finalURL = finalURL.replace(VAR_KT_VALUE, Integer.toString((Integer) value));
        } else if (value instanceof Double) {
            finalURL = finalURL.replace(VAR_KT_VALUE, Double.toString((Double) value));
        } else {
            finalURL = finalURL.replace(VAR_KT_VALUE, "");
        }

        // Out-of-range levels are reset to 0 instead of rejected: 300 or -1 becomes "0", while
        // 12.5 as a Double stays "12.5". A null level or one of another type leaves the l
        // parameter empty.
        if (level != null && ((level instanceof Integer && (((Integer) level < KT_MIN_LEVEL_VALUE) || ((Integer) level > KT_MAX_LEVEL_VALUE))) ||
                (level instanceof Double && (((Double) level < KT_MIN_LEVEL_VALUE) || ((Double) level > KT_MAX_LEVEL_VALUE)))))
        {
            bfgLog.e(TAG, "Kontagent custom event: The specified level isn't between 0 and 255. Defaulting level to 0.");
            level = KT_MIN_LEVEL_VALUE;
        }

        if (level instanceof Integer) {
            finalURL = finalURL.replace(VAR_KT_LEVEL, Integer.toString((Integer) level));
        } else if (level instanceof Double) {
            finalURL = finalURL.replace(VAR_KT_LEVEL, Double.toString((Double) level));
        } else {
            finalURL = finalURL.replace(VAR_KT_LEVEL, "");
        }

        // Truncation happens after verifyStrings, so only the length changes here; a 40-character
        // details1 keeps its first 32 characters.
        if ((details1 != null) && (details1.length() > KT_MAX_STRING)) {
            bfgLog.e(TAG, "details1 length > KT_MAX_STRING. Details string will be truncated.");
            details1 = details1.substring(0, KT_MAX_STRING);
        }
        if ((details2 != null) && (details2.length() > KT_MAX_STRING)) {
            bfgLog.e(TAG, "details2 length > KT_MAX_STRING. Details string will be truncated.");
            details2 = details2.substring(0, KT_MAX_STRING);
        }
        if ((details3 != null) && (details3.length() > KT_MAX_STRING)) {
            bfgLog.e(TAG, "details3 length > KT_MAX_STRING. Details string will be truncated.");
            details3 = details3.substring(0, KT_MAX_STRING);
        }

        if ((name != null) && (name.length() > KT_MAX_STRING)) {
            name = name.substring(0, KT_MAX_STRING);
            bfgLog.e(TAG, "Kontagent custom event: name is longer than " + (KT_MAX_STRING - 1) + " characters, truncating name value to: " + name);
        }

        // A null or empty name or detail produces an empty query value; the parameter is not
        // removed.
        finalURL = finalURL.replace(VAR_KT_NAME, name == null ? "" : name);
        finalURL = finalURL.replace(VAR_KT_ST1, TextUtils.isEmpty(details1) ? "" : details1);
        finalURL = finalURL.replace(VAR_KT_ST2, TextUtils.isEmpty(details2) ? "" : details2);
        finalURL = finalURL.replace(VAR_KT_ST3, TextUtils.isEmpty(details3) ? "" : details3);
        finalURL = finalURL.replace(VAR_KT_DATA, TextUtils.isEmpty(extraData) ? "" : extraData);
        finalURL = finalURL.replace("VAR_USERID", String.valueOf(bfgManager.sharedInstance().userID()));

        return finalURL;
    }

    /**
     * The row is written on a background thread, and the service is started in onPostExecute on
     * the main thread after that write, so the service starts with the new row already stored.
     */
    protected void sendEvent(final String eventString) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                bfgKTCustomEventManager.writeKontagentEventToDatabase(eventString);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // start a thread in the service to send events from the queue
                Intent sendQueueIntent = new Intent(bfgManager.getBaseContext(), bfgKTCustomEventManager.class);
                bfgManager.getBaseContext().startService(sendQueueIntent);
            }
        }.execute();
    }

    public void notification_startup_settings_updated(NSNotification notification) {
        // The all-zero placeholder skips setup.
        if (!bfgConsts.INVALID_BFGUDID.equalsIgnoreCase(bfgUtils.bfgUDID())) {
            setup();
        }
    }

    public void notification_bfgudid_updated(NSNotification notification) {
        this.setup();
    }

    /**
     * Starts the sending service on every reachability change, whether connectivity was gained or
     * lost; no network state is checked here.
     */
    public void notification_reachability_changed(NSNotification notification) {

        // start a thread in the service to send events from the queue
        Intent sendQueueIntent = new Intent(bfgManager.getBaseContext(), bfgKTCustomEventManager.class);
        bfgManager.getBaseContext().startService(sendQueueIntent);
    }

    @Override
    public void onStarted(UpsightContext upsight) {

    }

    /**
     * At each session start, sets the UDID (when valid) and the Rave ID (or DEFAULT_RAVE_ID) as
     * user attributes. It relies on currBFGUDID having been recorded by setup or by an earlier
     * event.
     */
    @Override
    public void onStart(UpsightSessionContext sessionContext, UpsightSessionInfo sessionInfo) {
        if (!TextUtils.isEmpty(currBFGUDID) && !currBFGUDID.equals(bfgConsts.INVALID_BFGUDID)) {
            UpsightUserAttributes.put(sessionContext, UPSIGHT_BFGUDID, currBFGUDID);
        }
        String raveId = bfgRaveInternal.sharedInstance().raveId();
        if (TextUtils.isEmpty(raveId)) {
            raveId = bfgRaveInternal.DEFAULT_RAVE_ID;
        }
        UpsightUserAttributes.put(sessionContext, UPSIGHT_RAVE, raveId);
    }

    @Override
    public void onResumed(UpsightContext upsight) {

    }

    @Override
    public void onResume(UpsightSessionContext sessionContext, UpsightSessionInfo sessionInfo) {

    }
}
