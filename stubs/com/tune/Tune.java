/*
 * Stand-in for the TUNE attribution SDK's tracker (com.tune.Tune), which no package registry
 * serves. Nothing is sent anywhere: the tracker keeps what it is given in its public fields and
 * the events it measures in measuredEvents, in order. With no TUNE service, no deep link and no server
 * answer ever comes, so the listeners are never called.
 */
package com.tune;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tune {

    private static Tune sInstance = null;

    public final String advertiserId;
    public final String conversionKey;
    public volatile String userId;
    public volatile String googleAdvertisingId;
    public volatile Boolean limitAdTracking;
    public volatile String androidId;
    public volatile TuneListener listener;
    public volatile TuneDeeplinkListener deeplinkListener;

    /** The events measured so far, oldest first. */
    public final List<TuneEvent> measuredEvents = Collections.synchronizedList(new ArrayList<TuneEvent>());

    private Tune(String advertiserId, String conversionKey) {
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    public static synchronized Tune init(Context context, String advertiserId, String conversionKey) {
        sInstance = new Tune(advertiserId, conversionKey);
        return sInstance;
    }

    /** Null until init. */
    public static synchronized Tune getInstance() {
        return sInstance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGoogleAdvertisingId(String googleAdvertisingId, boolean limitAdTracking) {
        this.googleAdvertisingId = googleAdvertisingId;
        this.limitAdTracking = limitAdTracking;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setListener(TuneListener listener) {
        this.listener = listener;
    }

    public void registerDeeplinkListener(TuneDeeplinkListener listener) {
        this.deeplinkListener = listener;
    }

    public void measureEvent(TuneEvent event) {
        measuredEvents.add(event);
    }
}
