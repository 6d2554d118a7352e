/*
 * Stand-in for the old Kochava tracker (com.kochava.android.tracker.Feature), which no package
 * registry serves (the Kochava SDKs that are served use other packages). Nothing is sent anywhere:
 * each tracker keeps the settings it was made with and the events it is given, in its public
 * fields, in order; FEATURES holds every tracker made. With no Kochava service, no attribution ever
 * comes, so the attribution handler gets no message.
 */
package com.kochava.android.tracker;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Feature {

    /** Every tracker made so far, oldest first. */
    public static final List<Feature> FEATURES = Collections.synchronizedList(new ArrayList<Feature>());

    public final HashMap<String, Object> settings;

    /** The events given, oldest first, each as {name, data}. */
    public final List<String[]> events = Collections.synchronizedList(new ArrayList<String[]>());

    public Feature(Context context, HashMap<String, Object> settings) {
        this.settings = new HashMap<String, Object>(settings);
        FEATURES.add(this);
    }

    public static void setAttributionHandler(Handler handler) {
    }

    public void event(String name, String data) {
        events.add(new String[] {name, data});
    }

    public void linkIdentity(Map<String, String> identity) {
    }
}
