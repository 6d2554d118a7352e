/*
 * Stand-in for the TUNE SDK's activity lifecycle hooks (com.tune.ma.application.TuneActivity),
 * which no package registry serves. Nothing is sent anywhere: each hook called is kept in CALLS,
 * in order, as its name ("onStart", "onResume", "onStop").
 */
package com.tune.ma.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TuneActivity {

    /** Names of the lifecycle hooks called so far, oldest first. */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void onStart(Activity activity) {
        CALLS.add("onStart");
    }

    public static void onResume(Activity activity) {
        CALLS.add("onResume");
    }

    public static void onStop(Activity activity) {
        CALLS.add("onStop");
    }
}
