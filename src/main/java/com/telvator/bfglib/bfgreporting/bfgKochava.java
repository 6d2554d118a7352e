/*
 * Keeps one shared tracker for attribution reporting, built from the "kochava" settings table and
 * used only while the current time falls inside the configured start/end window. The shared
 * instance listens for startup-settings and UDID-update notifications, and each one calls setup.
 * setup builds or rebuilds the tracker, links the bfgUDID and Rave IDs to it, and then sends any
 * events that sendEvent queued while no tracker existed. Attribution data handed back by the
 * tracker is reposted unchanged as a notification. The event queue is static, so it outlives any
 * one instance until destroy clears it.
 */
package com.telvator.bfglib.bfgreporting;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgConsts;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.kochava.android.tracker.Feature;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class bfgKochava {

    public static final String BFG_KOCHAVA_ATTRIBUTION_NOTIFICATION = "bfgKochavaAttribution";
    private static final String TAG = "bfgKochava";
    /**
     * Holds name/data pairs sent while kTracker is still null; runEventQueue empties it in
     * insertion order once a tracker exists.
     */
    private static LinkedBlockingQueue<KeyValuePair> eventQueue = new LinkedBlockingQueue<KeyValuePair>();
    private static bfgKochava z_sharedInstance = null;
    /**
     * App ID the current kTracker was built with; setup compares it with the settings value to
     * decide whether to rebuild.
     */
    private String kochavaAppID;
    private Feature kTracker = null; // Kochava Tracker

    /**
     * Lazily creates the singleton and registers it for two notifications; the strings passed
     * match the handler method names below, so renaming either side stops delivery.
     */
    public static bfgKochava sharedInstance() {
        if (z_sharedInstance == null) {
            z_sharedInstance = new bfgKochava();
            NSNotificationCenter
                    .defaultCenter()
                    .addObserver(z_sharedInstance,
                            "notification_bfgudid_updated",
                            "BFUDID_NOTIFICATION_UPDATED", null);
            NSNotificationCenter
                .defaultCenter()
                .addObserver(z_sharedInstance,
                    "notification_startup_settings_updated",
                    "BFG_NOTIFICATION_STARTUP_SETTINGS_UPDATED", null);
        }
        return z_sharedInstance;
    }

    public static void initialize() {
        bfgKochava.sharedInstance();
    }

    /**
     * Events still queued for a tracker that was never made are dropped with the instance.
     */
    public static void destroy() {
        if (z_sharedInstance != null) {
            NSNotificationCenter.defaultCenter().removeObserver(z_sharedInstance);
            z_sharedInstance = null;

        }
        eventQueue.clear();
    }

    /**
     * Returns defaultValue when the "kochava" table or the entry is missing; e.g. with no "debug"
     * entry, getKochavaSetting("debug", false) returns false. Callers cast the result, so a
     * setting stored with another type throws ClassCastException.
     */
    public Object getKochavaSetting(String key, Object defaultValue) {
        Hashtable<String, Object> kochavaSetting = (Hashtable<String, Object>) bfgSettings
                .get("kochava");
        Object retValue = defaultValue;

        if (kochavaSetting != null && kochavaSetting.get(key) != null) {
            retValue = kochavaSetting.get(key);
        }

        return retValue;
    }

    /**
     * Do initial setup, and only do it (kochava is started up) if it's enabled
     */
    private void setup() {
        if (this.isEnabled()) {
            String currentAppID = (String) getKochavaSetting("app_id", null);
            boolean debugLogging = (Boolean) getKochavaSetting("debug", false);

            // Recreate the tracker when there is none yet or the app ID has changed
            if (kTracker == null || (currentAppID != null && !currentAppID.equals(kochavaAppID))) {
                kochavaAppID = currentAppID;

                // bfgUDID is linked only when non-empty; RaveID is always linked, using
                // DEFAULT_RAVE_ID when none is known.
                Map<String, String> identityLink = new HashMap<String, String>();
                String bfgUDID = bfgUtils.bfgUDID();
                if (!TextUtils.isEmpty(bfgUDID))
                    identityLink.put("bfgUDID", bfgUDID);

                String raveID = bfgRaveInternal.sharedInstance().raveId();
                if (TextUtils.isEmpty(raveID)) {
                    raveID = bfgRaveInternal.DEFAULT_RAVE_ID;
                }
                identityLink.put("RaveID", raveID);

                // A Handler built with no Looper argument delivers messages on the looper of the
                // thread that runs setup, so the attribution notification is posted from that
                // thread.
                Handler attrCallback = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        String attributionDataString = msg.getData().getString("attributionData");

                        // this is the attributionData that the Kochava SDK sends back; just a string,
                        // passed on unchanged in the notification.
                        NSNotification attributionNotification = NSNotification.notificationWithName(BFG_KOCHAVA_ATTRIBUTION_NOTIFICATION, attributionDataString);
                        NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
                        if (nc != null) {
                            nc.postNotification(attributionNotification, 0L);
                        }

                    }
                };

                // The handler is set before the Feature constructor runs, and dataMap asks for
                // attribution through request_attribution.
                Feature.setAttributionHandler(attrCallback);

                HashMap<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("kochava_app_id", kochavaAppID);
                dataMap.put("request_attribution", true);
                kTracker = new Feature(bfgManager.getBaseContext(), dataMap);
                kTracker.linkIdentity(identityLink);
            }
            // Runs whether or not the tracker was rebuilt, so events queued before the tracker
            // existed are sent.
            runEventQueue();
        }
    }

    /**
     * Both settings may be null and are passed unchanged to bfgUtils.isDateEnabled.
     */
    public boolean isEnabled() {
        String beginDateString = (String) getKochavaSetting("start_datetime", null);
        String endDateString = (String) getKochavaSetting("end_datetime", null);

        return bfgUtils.isDateEnabled(beginDateString, endDateString);
    }



    /**
     * When disabled, the event is dropped, not queued. Otherwise it waits in the queue until setup
     * builds a tracker, or it is sent right after older queued events so the tracker sees events
     * in call order.
     */
    public void sendEvent(String name, String data) {

        if (isEnabled()) {
            if (kTracker == null) {
                // we haven't been set up yet, so just push the event into the queue.
                eventQueue.add(new KeyValuePair(name, data));
            } else {
                runEventQueue();
                kTracker.event(name, data);
            }
        }


    }

    /**
     * Sends each pair and then removes it; LinkedBlockingQueue iterators are weakly consistent, so
     * removing during the loop does not throw ConcurrentModificationException.
     */
    private void runEventQueue() {
        for (KeyValuePair kvp : eventQueue) {
            kTracker.event(kvp.key, kvp.value);
            eventQueue.remove(kvp);
        }
    }

    public void notification_startup_settings_updated(NSNotification notification) {
        this.setup();
    }

    /**
     * Runs setup first so a tracker may exist, then links the stored UDID under the key "BFGUDID"
     * together with the Rave ID. This is skipped when the UDID is null or equals
     * bfgConsts.INVALID_BFGUDID.
     */
    public void notification_bfgudid_updated(NSNotification notification) {
        this.setup();

        if (this.isEnabled()) {
            String bfgudid = (String) bfgSettings.get(bfgSettings.BFG_SETTING_BFGUDID);

            if (kTracker != null && bfgudid != null && !bfgudid.equals(bfgConsts.INVALID_BFGUDID)) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("BFGUDID", bfgudid);

                String raveID = bfgRaveInternal.sharedInstance().raveId();
                if (TextUtils.isEmpty(raveID)) {
                    raveID = bfgRaveInternal.DEFAULT_RAVE_ID;
                }
                data.put("RaveID", raveID);

                kTracker.linkIdentity(data);
            }
        }
    }


    /**
     * Plain holder for one queued event name and its data string.
     */
    public static class KeyValuePair {
        public String key = null;
        public String value = null;

        public KeyValuePair(String inputKey, String inputValue) {
            key = inputKey;
            value = inputValue;
        }
    }
}
