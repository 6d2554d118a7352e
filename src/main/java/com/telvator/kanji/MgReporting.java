/*
 * Wraps the AppMetrica SDK behind static methods that forward session and event calls only after
 * the SDK has been activated. initializeWithActivity builds the singleton and activates the SDK
 * with a key read through KanjiProperies, and z_initialized records whether that worked. Each
 * other call first checks isInitialized, so calls before init, after destroy or after a failed
 * activation are dropped silently, and SDK exceptions are logged rather than thrown.
 */
package com.telvator.kanji;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.Map;

public class MgReporting
{
    private static MgReporting z_sharedInstance = null;
    private static final String TAG = "MARIAGLORUM";
    /**
     * Set only when activation succeeds and never reset; isInitialized also needs the singleton,
     * so destroy still turns reporting off.
     */
    private static boolean z_initialized = false;

    private Activity rootController;

    public static MgReporting sharedInstance()
    {
        return z_sharedInstance;
    }

    public static boolean isInitialized() {
        return z_sharedInstance != null && z_initialized;
    }

    /**
     * Only the first call activates the SDK; later calls keep the existing instance and ignore
     * their arguments.
     */
    public static void initializeWithActivity(Activity controller, Bundle b)
    {
        if ( z_sharedInstance == null )
        {
            z_sharedInstance = new MgReporting() ;
            z_sharedInstance.rootController = controller;
            z_sharedInstance.setup(controller, b);
        }
    }

    public static void destroy()
    {
        if ( z_sharedInstance != null )
        {
            z_sharedInstance.shutdown();
        }
        z_sharedInstance = null;
    }

    private void shutdown()
    {
    }

    private void setup(Activity controller, Bundle b)
    {
        // A failed activation is logged and leaves z_initialized false, so the app keeps running
        // without analytics.
        try
        {
            // Initializing the AppMetrica SDK.
            YandexMetrica.activate(rootController.getApplicationContext(), KanjiProperies.getStringProperty("yandex.appmetrika.key"));
            z_initialized = true;
        } catch (Exception e) {
            Log.v(TAG, "Failed to initialize YandexMetrica: " + e.getMessage(), e);
        }
    }

    public Activity getRootController()
    {
        return rootController;
    }


    /**
     * Passes the activity stored at init, not the caller's, to the SDK session tracking.
     */
    public static void resume() {
        if (isInitialized()) {
            try {
                // Resume user session
                YandexMetrica.onResumeActivity(z_sharedInstance.rootController);
            } catch (Exception e) {
                Log.v(TAG, "YandexMetrica.onResumeActivity failed: " + e.getMessage(), e);
            }
        }
    }

    public static void pause() {
        if (isInitialized()) {
            try {
                // Pause user session
                YandexMetrica.onPauseActivity(z_sharedInstance.rootController);
            } catch (Exception e) {
                Log.v(TAG, "YandexMetrica.onPauseActivity failed: " + e.getMessage(), e);
            }
        }
    }

    public static void reportEvent(String eventName) {
        if (isInitialized()) {
            try {

                YandexMetrica.reportEvent(eventName);

            } catch (Exception e) {
                Log.v(TAG, "YandexMetrica.reportEvent failed: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Sends a single attribute; the name and value go into the HashMap as given, and HashMap
     * accepts nulls.
     */
    public static void reportEvent(String eventName, String eventArgName, String eventArgValue) {
        if (isInitialized()) {
            try {
                Map<String, Object> eventAttributes = new HashMap<>();
                eventAttributes.put(eventArgName, eventArgValue);
                YandexMetrica.reportEvent(eventName, eventAttributes);

            } catch (Exception e) {
                Log.v(TAG, "YandexMetrica.reportEvent failed: " + e.getMessage(), e);
            }
        }
    }

    /**
     * If both names are equal, the second put overwrites the first and only one attribute is sent.
     */
    public static void reportEvent(String eventName,
                                   String eventArgName1, String eventArgValue1,
                                   String eventArgName2, String eventArgValue2) {
        if (isInitialized()) {
            try {
                Map<String, Object> eventAttributes = new HashMap<>();
                eventAttributes.put(eventArgName1, eventArgValue1);
                eventAttributes.put(eventArgName2, eventArgValue2);
                YandexMetrica.reportEvent(eventName, eventAttributes);

            } catch (Exception e) {
                Log.v(TAG, "YandexMetrica.reportEvent failed: " + e.getMessage(), e);
            }
        }
    }
}
