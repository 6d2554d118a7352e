/*
 * Reports installs, purchases and custom events to the TUNE attribution SDK, and passes TUNE
 * deferred deep links on to the deferred deep-link tracker. A lazily created singleton subscribes
 * to app notifications. The UDID-updated notification triggers a one-time setup that builds the
 * tracker on a background thread. The verification notification turns a product's price into
 * purchase events. Resume and pause notifications forward activity lifecycle calls to TUNE. Every
 * reporting path first checks the date window read from the "hasoffers" settings and checks that
 * the tracker field has been published.
 */
package com.telvator.bfglib.bfgreporting;

import android.provider.Settings;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgConsts;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgTimeManager;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.telvator.bfglib.deeplinking.bfgDeferredDeepLinkHolder;
import com.telvator.bfglib.deeplinking.bfgDeferredDeepLinkTracker;
import com.tune.Tune;
import com.tune.TuneDeeplinkListener;
import com.tune.TuneEvent;
import com.tune.TuneListener;
import com.tune.ma.application.TuneActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONObject;

public class bfgHasOffers implements TuneListener {
    private static final String TAG = "bfgHasOffers";

    // MAT strings
    public static final String ADVERTISER_ID = "YOUR_ADVERTISER_ID";
    public static final String CONVERSION_KEY = "YOUR_CONVERSION_KEY";

    private static final String HO_PAY_WALL_PURCHASE_EVENT_NAME = "purchased_pay_wall";

    /**
     * Written only by the setup thread, as its last step, and cleared by destroy(). It is volatile
     * so that notification handlers on other threads see the finished tracker, and while it is
     * null they skip reporting.
     */
    private volatile Tune mMobileAppTracker = null;
    /**
     * Set once and never cleared on this instance, so repeated UDID notifications start at most
     * one init thread per instance, even while the tracker is still null.
     */
    private boolean mSetupStarted = false;
    /**
     * Captured on the init thread just after Tune.init and stamped into every deferred deep-link
     * holder built by the listener.
     */
    private long mTuneLaunchTimeInMillis;

    public bfgHasOffers() {
    }

    private static bfgHasOffers z_sharedInstance = null;
    /**
     * The first call creates the instance and registers four observers. Each notification name
     * maps to the handler method of the given name, so renaming a handler breaks its subscription.
     */
    public static bfgHasOffers sharedInstance() {
        if (null == z_sharedInstance) {
            z_sharedInstance = new bfgHasOffers();

            NSNotificationCenter.defaultCenter().addObserver(z_sharedInstance, "notification_bfgudid_updated", "BFUDID_NOTIFICATION_UPDATED", null);
            NSNotificationCenter.defaultCenter().addObserver(z_sharedInstance, "notification_verification_succeeded", "NOTIFICATION_VERIFICATION_SUCCEEDED", null);
            NSNotificationCenter.defaultCenter().addObserver(z_sharedInstance, "notification_on_resume", "bfg_app_resume", null);
            NSNotificationCenter.defaultCenter().addObserver(z_sharedInstance, "notification_on_pause", "bfg_app_pause", null);
        }
        return z_sharedInstance;
    }

    public static void initialize() {
        bfgHasOffers.sharedInstance();
    }

    /**
     * Unregisters the observers and drops the instance and its tracker. A later sharedInstance()
     * call builds a fresh instance whose setup can run again.
     */
    public static void destroy() {
        if (null != z_sharedInstance) {
            NSNotificationCenter.defaultCenter().removeObserver(z_sharedInstance);
            z_sharedInstance.mMobileAppTracker = null;
            z_sharedInstance = null;
        }
    }
    /**
     * Does nothing while reporting is disabled or once the tracker exists or its init thread has
     * been started.
     */
    private synchronized void setup() {
        if (isEnabled()) {

            // setup() is synchronized, so checking and setting the flag together prevents two
            // concurrent notifications from starting two init threads.
            if (null == mMobileAppTracker && !mSetupStarted) {
                mSetupStarted = true;
                Runnable updater = new Runnable() {
                    /*
                     * Initialize TUNE on a background thread and register listeners.
                     */
                    @Override
                    public void run() {
                        Tune tracker = Tune.init(bfgManager.getBaseContext(), ADVERTISER_ID, CONVERSION_KEY);
                        tracker.setUserId(getTuneUserId());
                        Calendar calendar = Calendar.getInstance();
                        mTuneLaunchTimeInMillis = calendar.getTimeInMillis();
                        // The Google advertising ID is preferred. A nonzero limit-ad-tracking
                        // value is passed as true, and the Android ID is used only when no
                        // advertising ID is available.
                        if ( bfgUtils.googleAid() != null ) {
                            tracker.setGoogleAdvertisingId(bfgUtils.googleAid(), (bfgUtils.googleLimitAdTracking() == 0) ? false : true );
                        }
                        else {
                            tracker.setAndroidId(Settings.Secure.getString(bfgManager.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                        }
                        // Sends TUNE the same onStart and onResume pair that
                        // notification_on_resume sends, here for the parent activity present at
                        // init time.
                        if (Tune.getInstance() != null && bfgManager.getParentViewController() != null) {
                            TuneActivity.onStart(bfgManager.getParentViewController());
                            TuneActivity.onResume(bfgManager.getParentViewController());
                        }
                        // Registers the singleton as listener, not this runnable's enclosing
                        // reference, so the listener is whatever sharedInstance() returns on this
                        // thread.
                        tracker.setListener(bfgHasOffers.sharedInstance());
                        tracker.registerDeeplinkListener(new TuneDeeplinkListener() {
                            @Override
                            public void didReceiveDeeplink(String deeplink) {
                                // A received link is stored with a null error. didFailDeeplink
                                // below stores the error with a null link. Both carry the same
                                // launch time.
                                bfgDeferredDeepLinkHolder deepLinkHolder = new bfgDeferredDeepLinkHolder(deeplink, null, 1, mTuneLaunchTimeInMillis);
                                bfgDeferredDeepLinkTracker.getInstance().handleDeferredDeepLinkReceived(deepLinkHolder);
                            }

                            @Override
                            public void didFailDeeplink(String error) {
                                bfgDeferredDeepLinkHolder deepLinkHolder = new bfgDeferredDeepLinkHolder(null, error, 1, mTuneLaunchTimeInMillis);
                                bfgDeferredDeepLinkTracker.getInstance().handleDeferredDeepLinkReceived(deepLinkHolder);
                            }
                        });
                        // Published last, so measureEvent is never reached through this field
                        // before the user ID, device ID and listeners are set.
                        mMobileAppTracker = tracker;
                    }
                };
                new Thread(updater).start();
            }
        }
    }

    /**
     * Returns false when the "hasoffers" table is missing. A missing start defaults to one year
     * before now and a missing end to one year after now, both formatted in the current zone. For
     * example, with only end_datetime set, the window runs from a year ago to that end.
     * isDateEnabled makes the final decision.
     */
    public boolean isEnabled() {
        boolean enabled = false;
        Hashtable<String, Object> hasOffers = (Hashtable<String, Object>) bfgSettings.get("hasoffers");
        if (null != hasOffers) {
            String beginDateString;
            String endDateString;
            DateFormat formatter = bfgUtils.sharedInstance().getDateFormatterCurrentZone();

            if (hasOffers.containsKey ("start_datetime")) {
                beginDateString = (String)hasOffers.get("start_datetime");
            }
            else {
                // started one year ago //
                Calendar todayLastYear = Calendar.getInstance();
                todayLastYear.set(Calendar.YEAR, todayLastYear.get(Calendar.YEAR) - 1);
                beginDateString = formatter.format(new Date(todayLastYear.getTimeInMillis()));
            }

            if (hasOffers.containsKey ("end_datetime")) {
                endDateString = (String)hasOffers.get("end_datetime");
            }
            else {
                // Expires 1 year from today //
                Calendar todayLastYear = Calendar.getInstance();
                todayLastYear.set(Calendar.YEAR, todayLastYear.get(Calendar.YEAR) + 1);
                endDateString = formatter.format(new Date(todayLastYear.getTimeInMillis()));
            }

            // check date //
            enabled = bfgUtils.isDateEnabled (beginDateString, endDateString);
        }

        return enabled;
    }

    /**
     * Drops the purchase silently if the tracker is not ready yet or reporting is disabled. The
     * UDID falls back to INVALID_BFGUDID, so it is never null when that default is non-null.
     */
    private void trackSimplePurchase (double price, String currency) {
        String currBFGUDID = bfgSettings.getString(bfgSettings.BFG_SETTING_BFGUDID, bfgConsts.INVALID_BFGUDID);
        String raveID = bfgRaveInternal.sharedInstance().raveId();
        if (android.text.TextUtils.isEmpty(raveID)) {
            raveID = bfgRaveInternal.DEFAULT_RAVE_ID;
        }

        if (mMobileAppTracker != null && currBFGUDID != null && isEnabled()) {
            TuneEvent purchaseEvent = new TuneEvent("purchase").withRevenue(price).withCurrencyCode(currency).withAdvertiserRefId(currBFGUDID).withAttribute1(currBFGUDID);
            if (!android.text.TextUtils.isEmpty(raveID)) {
                purchaseEvent = purchaseEvent.withAttribute2(raveID);
            }

            mMobileAppTracker.measureEvent(purchaseEvent);

            // Also track this purchase as a "purchased_pay_wall" event
            if (bfgGameReporting.sharedInstance().getPurchaseLocation().equalsIgnoreCase("paywall")) {
                TuneEvent purchaseEventPayWall = new TuneEvent(HO_PAY_WALL_PURCHASE_EVENT_NAME).withRevenue(price).withCurrencyCode(currency).withAdvertiserRefId(currBFGUDID).withAttribute1(currBFGUDID).withAttribute2(raveID).withAttribute2(raveID);
                mMobileAppTracker.measureEvent(purchaseEventPayWall);
            }
        }
    }

    public void notification_bfgudid_updated(NSNotification notification) {
        setup();
    }

    /**
     * Price priority is the settings override first, then priceMicros divided by one million, then
     * priceDouble. When none is present, nothing is reported. With no product info the currency is
     * an empty string.
     */
    public void notification_verification_succeeded(NSNotification notification) {
        // Get the product information so I can get the price //
        String productid = (String)notification.getObject();
        Hashtable<String, Object> pInfo = bfgPurchase.sharedInstance().productInformation(productid);

        String amazonPrice = (pInfo != null) ? (String)pInfo.get("priceDouble") : null;
        String priceMicros = (pInfo != null) ? (String)pInfo.get("priceMicros") : null;
        String currency = (pInfo != null) ? (String)pInfo.get("currency") : "";

        // If there is a price override in the settings, report the override instead of the market price
        String settingsPriceOverride = bfgSettings.getString("reporting_price_override", null);


        if (settingsPriceOverride != null) {

            trackSimplePurchase(Double.parseDouble(settingsPriceOverride), currency);
            return;
        }


        // Prefer the micros price, fall back to the double price
        if (priceMicros != null) {
            // micro $1 = $.000001
            double dincrement = 1000000.;
            // For example, priceMicros "990000" gives 990000 / 1000000 = 0.99.
            double price = Double.parseDouble(priceMicros) / dincrement;
            trackSimplePurchase(price, currency);
        }
        else if (amazonPrice != null) {
            trackSimplePurchase(Double.parseDouble(amazonPrice), currency);
        }

    }

    /*
     * Event to call onResume()
     */
    public void notification_on_resume(NSNotification notification) {

        // Reapplies the user ID on every resume, so a Rave ID obtained after init reaches later
        // events, and then re-sets the listener.
        if (null != mMobileAppTracker) {
            mMobileAppTracker.setUserId(getTuneUserId());
            mMobileAppTracker.setListener(bfgHasOffers.sharedInstance());
        }
        if (Tune.getInstance() != null && bfgManager.getParentViewController() != null) {
            TuneActivity.onStart(bfgManager.getParentViewController());
            TuneActivity.onResume(bfgManager.getParentViewController());
        }
    }

    /*
     * Event to call onPause()
     */
    public void notification_on_pause(NSNotification notification) {
        // Only onStop is sent on pause. The matching onStart and onResume come from the resume
        // handler.
        if (Tune.getInstance() != null && bfgManager.getParentViewController() != null) {
            TuneActivity.onStop(bfgManager.getParentViewController());
        }
    }

    /*
     * Get TUNE user id for reporting
     */
    private String getTuneUserId() {
        // An empty Rave ID is replaced by the default before joining. For example, Rave ID "abc"
        // and UDID "123" give "abc_123".
        String raveID = bfgRaveInternal.sharedInstance().raveId();
        if (android.text.TextUtils.isEmpty(raveID)) {
            raveID = bfgRaveInternal.DEFAULT_RAVE_ID;
        }

        return raveID + "_" + bfgUtils.bfgUDID();
    }

    /*
     * This method logs a user defined event to MAT with eventName as the event name,
     * the UDID and Rave id as attributes, and the adjusted date
     */
    public void logMobileAppTrackingCustomEvent(String eventName) {
        // A null event name, a disabled window or an unready tracker causes the event to be
        // dropped without any error.
        if (isEnabled() && null != eventName && null != mMobileAppTracker) {
            String currBFGUDID = bfgSettings.getString(bfgSettings.BFG_SETTING_BFGUDID, bfgConsts.INVALID_BFGUDID);
            String raveID = bfgRaveInternal.sharedInstance().raveId();
            if (android.text.TextUtils.isEmpty(raveID)) {
                raveID = bfgRaveInternal.DEFAULT_RAVE_ID;
            }
            // The event name is also repeated as attribute 3, and date 1 carries the time
            // manager's adjusted date rather than the raw device clock.
            TuneEvent matEvent = new TuneEvent(eventName).withAdvertiserRefId(currBFGUDID).withAttribute1(currBFGUDID).withAttribute2(raveID).withAttribute3(eventName).withDate1(bfgTimeManager.sharedInstance().adjustedDate());
            mMobileAppTracker.measureEvent(matEvent);
        }
    }

    /**
     * TUNE result and queue callbacks are accepted and ignored. The four overrides are required
     * only by the TuneListener interface.
     */
    @Override
    public void didFailWithError(JSONObject jsonObject) {

    }

    @Override
    public void didSucceedWithData(JSONObject jsonObject) {

    }

    @Override
    public void enqueuedActionWithRefId(String s) {
        // MAT event was queued, do nothing
    }

    @Override
    public void enqueuedRequest(String s, JSONObject jsonObject) {
        // MAT request was queued, do nothing

    }

}
