package com.telvator.bfglib.deeplinking;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgutils.bfgLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Delivers deferred deep link information to the registered listener, caching it until
 * the application's activities are resumed.
 */
public class bfgDeferredDeepLinkTracker {
    private static bfgDeferredDeepLinkTracker mDeepLinkTracker;
    private static bfgDeferredDeepLinkListener mDeepLinkListener;
    private final static String TAG = bfgDeferredDeepLinkTracker.class.getSimpleName();

    //To avoid creating instance of this class
    private bfgDeferredDeepLinkTracker() {

    }

    /**
     * The singleton is created lazily without synchronization.
     */
    public static bfgDeferredDeepLinkTracker getInstance() {
        if (mDeepLinkTracker == null) {
            mDeepLinkTracker = new bfgDeferredDeepLinkTracker();
        }
        return mDeepLinkTracker;
    }

    /**
     * set DeepLink listener to notify application on receiving deep link events
     *
     * @param deepLinkListener  listener to notify.
     */
    public void setDeferredDeepLinkListener(bfgDeferredDeepLinkListener deepLinkListener) {
        mDeepLinkListener = deepLinkListener;
    }

    /**
     * cache deep linkinformation when App is not in active state.
     *
     * @param deepLinkHolder  deep link information to cache.
     */
    private void cacheDeferredDeepLink(bfgDeferredDeepLinkHolder deepLinkHolder) {
        try {
            List<bfgDeferredDeepLinkHolder> deepLinkHolders = (ArrayList<bfgDeferredDeepLinkHolder>) bfgSettings.get("bfg_deferred_deep_link");
            if (deepLinkHolders == null) {
                deepLinkHolders = new ArrayList<>();
            }
            deepLinkHolders.add(deepLinkHolder);
            bfgSettings.set("bfg_deferred_deep_link", deepLinkHolders);
            NSNotificationCenter.defaultCenter().addObserver(mDeepLinkTracker, "notification_on_resume", "bfg_app_resume", null);
        } catch (Exception ex) {
            bfgLog.e(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * once activities triggers activityOnResume then deep link information is send to client using this method.
     *
     * @param notification  the resume notification.
     */
    public void notification_on_resume(NSNotification notification) {
        try {
            List<bfgDeferredDeepLinkHolder> deepLinkHolders = (ArrayList<bfgDeferredDeepLinkHolder>) bfgSettings.get("bfg_deferred_deep_link");
            if (deepLinkHolders != null && !deepLinkHolders.isEmpty()) {
                // Delivery stops as soon as the activities are no longer resumed, and the
                // undelivered holders stay stored.
                Iterator<bfgDeferredDeepLinkHolder> deepLinkIterator = deepLinkHolders.iterator();
                while (deepLinkIterator.hasNext() && bfgManager.activitiesStateResumed()) {
                    bfgDeferredDeepLinkHolder deepLinkHolder = deepLinkIterator.next();
                    // This is called only while the activities are resumed, so the call delivers
                    // directly and never re-caches the holder.
                    handleDeferredDeepLinkReceived(deepLinkHolder);
                    deepLinkIterator.remove();
                }
            }
            // The trimmed list is written back, and the observer is removed only once nothing
            // remains to deliver.
            bfgSettings.set("bfg_deferred_deep_link", deepLinkHolders);
            if (deepLinkHolders == null || deepLinkHolders.isEmpty()) {
                NSNotificationCenter.defaultCenter().removeObserver(mDeepLinkTracker);
            }
        } catch (Exception ex) {
            bfgLog.e(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * To handle the response received from provider either directly send the response to client if the application is
     * in active state else send the response once application is activated.
     *
     * @param deepLinkHolder  received deep link information.
     */
    public void handleDeferredDeepLinkReceived(bfgDeferredDeepLinkHolder deepLinkHolder) {
        // A null holder is ignored. When no listener is registered the link is logged and dropped,
        // not cached.
        if (deepLinkHolder != null) {
            if (mDeepLinkListener == null) {
                bfgLog.e(TAG, "No Deep link listeners registered.");
            } else {
                String deepLink = deepLinkHolder.getDeferredDeepLink();
                String errorMessage = deepLinkHolder.getErrorMessage();
                boolean isActive = bfgManager.activitiesStateResumed();
                if (!isActive) {
                    cacheDeferredDeepLink(deepLinkHolder);
                } else {
                    // The last argument is the elapsed time, for example 5000 for a launch at 1000
                    // delivered at 6000.
                    mDeepLinkListener.didReceiveDeferredDeepLink(deepLink, errorMessage, deepLinkHolder.getProviderId(), Calendar.getInstance().getTimeInMillis() - deepLinkHolder.getLaunchTimeInMillis());
                }
            }
        }
    }
}
