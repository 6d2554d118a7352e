/*
 * Stand-in for the TUNE SDK's activity lifecycle hooks (com.tune.ma.application.TuneActivity),
 * which no package registry serves. Nothing is sent anywhere.
 */
package com.tune.ma.application;

import android.app.Activity;

public class TuneActivity {

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }
}
