/*
 * Stand-in for the TUNE attribution SDK's tracker (com.tune.Tune), which no package registry
 * serves. Nothing is sent anywhere: the tracker keeps the deep link listener it is given in
 * deeplinkListener and the events it measures in measuredEvents, in order. With no TUNE service,
 * no deep link and no server answer ever comes, so the listeners are never called.
 */
package com.tune;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tune {

    private static Tune sInstance = null;

    public volatile TuneDeeplinkListener deeplinkListener;

    /** The events measured so far, oldest first. */
    public final List<TuneEvent> measuredEvents = Collections.synchronizedList(new ArrayList<TuneEvent>());

    private Tune() {
    }

    public static synchronized Tune init(Context context, String advertiserId, String conversionKey) {
        sInstance = new Tune();
        return sInstance;
    }

    /** Null until init. */
    public static synchronized Tune getInstance() {
        return sInstance;
    }

    public void setUserId(String userId) {
    }

    public void setGoogleAdvertisingId(String googleAdvertisingId, boolean limitAdTracking) {
    }

    public void setAndroidId(String androidId) {
    }

    public void setListener(TuneListener listener) {
    }

    public void registerDeeplinkListener(TuneDeeplinkListener listener) {
        this.deeplinkListener = listener;
    }

    public void measureEvent(TuneEvent event) {
        measuredEvents.add(event);
    }
}
