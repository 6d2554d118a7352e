/*
 * Simulates an in-app purchase store with no network. Each operation asks the bfgDebugStore
 * singleton whether to fake a failure, then reports the outcome by posting a named notification
 * through NSNotificationCenter; startUsingService, beginPurchase(String) and
 * acquireProductInformation(List) always return true whatever happened. Product data fetched by
 * acquireProductInformation is cached in the inherited mProductInformation table, and
 * canStartPurchase, completePurchase and productInformation read that cache, so product
 * information must be acquired before a purchase can complete. The no-argument overloads forward
 * to their product-id versions using mDefaultProductId. SKUs registered through
 * defineConsumableSKUs are consumed in the debug store right after completePurchase buys them.
 */
package com.telvator.bfglib.bfgpurchase;

import android.app.Activity;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgDebugStore;
import com.telvator.bfglib.bfgDebugStoreProductInfo;
import com.telvator.bfglib.bfgutils.bfgLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Created by bfgPurchaseInternal.initialize for the debug store type, which initializes
 * bfgDebugStore first because every method here calls bfgDebugStore.sharedInstance().
 */
public class bfgPurchaseDebug extends bfgPurchaseInternal {

    /**
     * Returned by getAppstoreName; the health check lowercases it into a path segment of its
     * request URL.
     */
    public static final String    debugStoreName = "Debug";

    /**
     * Read by completePurchase; defineConsumableSKUs swaps in a whole new synchronized set instead
     * of editing this one.
     */
    private Set<String> consumableSKUs = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public String getAppstoreName() {
        return debugStoreName;
    }

    @Override
    public void setupService(Activity mActivity) {
        bfgLog.d("bfgPurchase", "setupService called");
        // No-op
    }

    @Override
    public boolean startUsingService() {
        bfgLog.d("bfgPurchase", "startUsingService called");

        // The debug store alone decides the outcome; the method returns true either way, so
        // callers learn of a simulated failure only from the notification name.
        boolean billing_init_should_fail = bfgDebugStore.sharedInstance().get_billing_init_fails();
        if (billing_init_should_fail) {
            bfgLog.d("bfgPurchase", "startUsingService posting " + "NOTIFICATION_BILLING_INITIALIZE_FAILED" + ": Simulation requested failure.");
        }
        else {
            bfgLog.d("bfgPurchase", "startUsingService posting " + "NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED" + ".");
        }

        @SuppressWarnings("unused")
        final int result = 0;
        String notificationName = billing_init_should_fail ? "NOTIFICATION_BILLING_INITIALIZE_FAILED" : "NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED";
        NSNotification resultNotification = NSNotification.notificationWithName(notificationName, null);
        NSNotificationCenter.defaultCenter().postNotification(resultNotification, result);
        return true;
    }

    @Override
    public void resumeUsingService() {
        bfgLog.d("bfgPurchase", "resumeUsingService called");
        // No op
    }

    @Override
    public boolean canStartPurchase() {
        boolean result = false;
        // With no default product configured this returns false without touching the cache or the
        // debug store.
        if (null == mDefaultProductId) {
            bfgLog.e("bfgPurchase", "iap_default_product_id not defined in bfg_first_launch_settings.json");
        } else {
            result = canStartPurchase(mDefaultProductId);
        }
        return result;
    }

    @Override
    public boolean canStartPurchase(String productid) {
        boolean z = false;
        // The cache check comes before the simulated-failure flag, so a SKU never stored by
        // acquireProductInformation fails here even when the simulation would allow it.
        if (!mProductInformation.containsKey(productid)) {
            bfgLog.d("bfgPurchase", "canStartPurchase failed: No product information for " + productid);
        } else if (bfgDebugStore.sharedInstance().get_can_start_purchase_fails()) {
            bfgLog.d("bfgPurchase", "canStartPurchase failed: Simulation requested failure.");
        } else {
            bfgLog.d("bfgPurchase", "canStartPurchase succeeded: can purchase: " + productid);
            z = true;
        }
        return z;
    }

    @Override
    public boolean beginPurchase() {
        boolean result = false;
        if (null == mDefaultProductId) {
            bfgLog.e("bfgPurchase", "beginPurchase() aborting: iap_default_product_id not defined in bfg_first_launch_settings.json");
        } else {
            result = beginPurchase(mDefaultProductId);
        }
        return result;
    }

    @Override
    public boolean beginPurchase(String productid) {
        NSNotification msg;
        // No product cache check happens here; the SKU is only validated later in
        // completePurchase, and true is returned even after a failure is posted.
        if (bfgDebugStore.sharedInstance().get_begin_purchase_fails()) {
            msg = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productid);
            bfgLog.d("bfgPurchase", "beginPurchase failed: Simulation requested failure." + " " + "NOTIFICATION_PURCHASE_FAILED" + " posted.");
        }
        else {
            msg = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_ASKUSER", productid);
            bfgLog.d("bfgPurchase", "beginPurchase succeeded: " + "NOTIFICATION_PURCHASE_ASKUSER" + " posted.");
        }
        @SuppressWarnings("unused")
        final int result = 0;
        NSNotificationCenter.defaultCenter().postNotification(msg, result);
        return true;
    }

    @Override
    public boolean _beginPurchase(String productid) {
        return true;
    }

    @Override
    public void completePurchase(String productid) {
        NSNotification msg;
        @SuppressWarnings("unused")
        final int result = 0;
        // Three guards each post NOTIFICATION_PURCHASE_FAILED, in this order: no cached product
        // info, canStartPurchase refusing (it rechecks the cache and its own simulated failure),
        // then the simulated completion failure.
        if (!mProductInformation.containsKey(productid)) {
            bfgLog.e("bfgPurchase", "Could not find product info. Purchase event for " + productid + " failed.");
            msg = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productid);
            NSNotificationCenter.defaultCenter().postNotification(msg, result);
        } else if (!canStartPurchase(productid)) {
            bfgLog.e("bfgPurchase", "canStartPurchase failed in completePurchase.  Purchase event for " + productid + " failed.");
            msg = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productid);
            NSNotificationCenter.defaultCenter().postNotification(msg, result);
        } else if (bfgDebugStore.sharedInstance().get_complete_purchase_fails()) {
            bfgLog.d("bfgPurchase", "completePurchase failed: Simulation requested failure.");
            msg = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productid);
            NSNotificationCenter.defaultCenter().postNotification(msg, result);
        } else {
            // The success path posts two notifications: STARTED first, then SUCCEEDED or FAILED
            // depending on what do_purchase returns.
            bfgLog.d("bfgPurchase", "Purchasing " + productid);
            msg = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_STARTED", productid);
            NSNotificationCenter.defaultCenter().postNotification(msg, result);
            if (bfgDebugStore.sharedInstance().do_purchase(productid)) {
                msg = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_SUCCEEDED", productid);
            } else {
                msg = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productid);
            }
            // A consumable SKU is passed to do_consume whether or not do_purchase succeeded, and
            // this happens before the final result notification is posted.
            if (consumableSKUs.contains(productid)) {
                bfgDebugStore.sharedInstance().do_consume(productid);
            }
            bfgLog.d("bfgPurchase", "bfgPurchaseDebug.completePurchase posting " + msg.getName());
            NSNotificationCenter.defaultCenter().postNotification(msg, result);
        }
    }

    @Override
    public void restorePurchase() {
        if (null == mDefaultProductId) {
            bfgLog.e("bfgPurchase", "restorePurchase() aborting: iap_default_product_id not defined in bfg_first_launch_settings.json");
        } else {
            restorePurchase(mDefaultProductId);
        }
    }

    @Override
    public void restorePurchase(String productid) {

        // A null SKU only logs; no RESTORE_FAILED or RESTORE_COMPLETED notification is posted for
        // it.
        if (null == productid) {
            bfgLog.d("bfgPurchase", "restorePurchase aborting: null productid argument");
        } else {
            // Wrapping the SKU in a one-element list lets single and batch restores share the list
            // path.
            List<String> skuList = new ArrayList<String>();
            skuList.add(productid);
            restorePurchase(skuList);
        }
    }

    @Override
    public void restorePurchase(List<String> productids) {

        if (bfgDebugStore.sharedInstance().get_restore_purchase_fails()) {
            bfgLog.d("bfgPurchase", "restorePurchase failed: Simulation requested failure.");
            @SuppressWarnings("unused")
            final int result = 0;
            NSNotification msg = NSNotification.notificationWithName("NOTIFICATION_RESTORE_FAILED", null);
            NSNotificationCenter.defaultCenter().postNotification(msg, result);
        }
        else {
            // The debug store narrows the request to SKUs it records as purchased. For a request
            // of [a, b] where only b was bought, this posts RESTORE_SUCCEEDED for b and then a
            // single RESTORE_COMPLETED, which is also posted when nothing matches.
            List<String> purchasedSkus = bfgDebugStore.sharedInstance().get_purchased_product_skus(productids);

            for (String sku : purchasedSkus) {
                bfgLog.d("bfgPurchase", "bfgPurchaseDebug posting " + "NOTIFICATION_RESTORE_SUCCEEDED" + " for product SKU: " + sku);
                @SuppressWarnings("unused")
                int result = 0;
                NSNotification notification_restore_succeeded = NSNotification.notificationWithName("NOTIFICATION_RESTORE_SUCCEEDED", sku);
                NSNotificationCenter.defaultCenter().postNotification(notification_restore_succeeded, result);
            }
            bfgLog.d("bfgPurchase", "bfgPurchaseDebug posting " + "NOTIFICATION_RESTORE_COMPLETED");
            @SuppressWarnings("unused")
            int result = 0;
            NSNotification notification_restore_completed = NSNotification.notificationWithName("NOTIFICATION_RESTORE_COMPLETED", null);
            NSNotificationCenter.defaultCenter().postNotification(notification_restore_completed, result);
        }
    }

    @Override
    public void consumePurchase(String productid) {
        NSNotification consume_result_notification;

        // Unlike completePurchase, this checks neither the product cache nor the consumable set;
        // any SKU goes to do_consume, and its boolean result picks the notification.
        if (bfgDebugStore.sharedInstance().get_consume_purchase_fails()) {
            bfgLog.d("bfgPurchase", "consumePurchase failed: Simulation requested failure.");
            consume_result_notification = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_CONSUMPTION_FAILED", productid);
        } else {
            if (bfgDebugStore.sharedInstance().do_consume(productid)) {
                consume_result_notification = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED", productid);
            } else {
                consume_result_notification = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_CONSUMPTION_FAILED", productid);
            }
        }

        bfgLog.d("bfgPurchase", "bfgPurchaseDebug.consumePurchase posting " + consume_result_notification.getName());
        @SuppressWarnings("unused")
        int result = 0;
        NSNotificationCenter.defaultCenter().postNotification(consume_result_notification, result);
    }

    @Override
    public Hashtable<String, Object> productInformation(String productid) {
        // Returns null in three cases: a null SKU, a SKU not in the cache, or a cache table that
        // destroy has set to null.
        if (null == productid) {
            bfgLog.d("bfgPurchase", "Warning: bfgPurchase.productInformation called with null product SKU");
        }
        else if (mProductInformation != null) {
            // The value is the Hashtable<String, String> built in acquireProductInformation,
            // returned through a raw cast, so callers receive the cached instance itself.
            Hashtable returnVal = (Hashtable) mProductInformation.get(productid);
            if (null == returnVal) {
                bfgLog.d("bfgPurchase", "Warning: productInformation could not match SKU; returning null.");
            }
            return returnVal;
        }
        else {
            bfgLog.d("bfgPurchase", "Warning: productInformation called without proper initialization of product data.");
        }
        return null;
    }

    @Override
    public Hashtable<String, Object> productInformation() {
        Hashtable<String, Object> hashtable = null;
        // Without a default product this returns null, just as an unknown SKU would.
        if (null == mDefaultProductId) {
            bfgLog.e("bfgPurchase", "Warning: productInformation called with no argument, but iap_default_product_id not defined in bfg_first_launch_settings.json");
        } else {
            hashtable = productInformation(mDefaultProductId);
        }
        return hashtable;
    }

    @Override
    public void stopUsingService() {
        bfgLog.d("bfgPurchase", "bfgPurchaseDebug.stopUsingService called.");
        // No-op
    }

    @Override
    public void cleanupService() {
        bfgLog.d("bfgPurchase", "bfgPurchaseDebug.cleanupService called.");
        // No-op
    }

    @Override
    public boolean acquireProductInformation(String productid) {
        // The id goes into the list as given, including null, which is what arrives when
        // bfgPurchaseInternal.acquireProductInformation() runs with no default product.
        List<String> skuList = new ArrayList<String>();
        skuList.add(productid);
        return acquireProductInformation(skuList);
    }

    @Override
    public boolean acquireProductInformation(List<String> productids) {
        if (bfgDebugStore.sharedInstance().get_acquire_product_info_fails()) {
            bfgLog.d("bfgPurchase", "acquireProductInformation failed: Simulation requested failure.");
            @SuppressWarnings("unused")
            final int result = 0;
            NSNotification msg = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED", null);
            NSNotificationCenter.defaultCenter().postNotification(msg, result);
        }
        else {
            // Only SKUs the debug store knows come back; unknown ones are simply absent, and the
            // single success notification is posted even when nothing matched.
            List<bfgDebugStoreProductInfo> matching_products = bfgDebugStore.sharedInstance().get_product_information(productids);

            for (bfgDebugStoreProductInfo productDetails : matching_products) {
                Hashtable<String, String> itemInfo = new Hashtable<String, String>();

                // Numeric fields are stored as strings through String.valueOf, so readers must
                // parse price and priceMicros back themselves.
                itemInfo.put("price",             String.valueOf(productDetails.get_price()));
                itemInfo.put("priceMicros",       String.valueOf(productDetails.get_price_micros()));
                itemInfo.put("currency",          productDetails.get_currency());
                itemInfo.put("title",             productDetails.get_title());
                itemInfo.put("description",       productDetails.get_description());

                // Entries are added or overwritten by SKU and never removed here. Hashtable
                // rejects null keys and values, so a null SKU, currency, title or description
                // makes put throw NullPointerException.
                mProductInformation.put( productDetails.get_sku() , itemInfo );
                bfgLog.d("bfgPurchase", "bfgPurchaseDebug.acquireProductInformation found data for SKU: " + productDetails.get_sku());
            }
            bfgLog.d("bfgPurchase", "bfgPurchaseDebug.acquireProductInformation posting NOTIFICATION_PURCHASE_PRODUCTINFORMATION");
            @SuppressWarnings("unused")
            final int result = 0;
            NSNotification successNotification = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_PRODUCTINFORMATION", null);
            NSNotificationCenter.defaultCenter().postNotification(successNotification, result);
        }
        return true;
    }

    /**
     * The debug store tracks no user, marketplace, support URL or inventory: setters ignore their
     * input and getters return an empty string or null, overriding the base getCurrentUser.
     */
    @Override
    public void setCurrentUser(String userId) {
    }

    @Override
    public String getCurrentUser() {
        return "";
    }

    @Override
    public String getSupportURL() {
        return "";
    }

    @Override
    public void setCurrentUserMarketplace(String userMarketplace) {
    }

    @Override
    public PublicInventory getVolatileInventory() {
        return null;
    }

    @Override
    public void defineConsumableSKUs(Set<String> consumableSKUs) {
        // Replaces rather than merges, so passing null leaves no consumable SKUs. Each SKU is
        // copied in, so later edits to the caller's set do not affect completePurchase.
        this.consumableSKUs = Collections.synchronizedSet(new HashSet<String>());
        if (null != consumableSKUs) {
            for (String sku : consumableSKUs) {
                this.consumableSKUs.add(sku);
            }
        }
    }

    /**
     * Nothing is pending in the debug store, so finishing a purchase does nothing and
     * postCurrentInventory just reports success.
     */
    @Override
    public void finishPurchase(String requestId) {
        // no-op
    }

    @Override
    public boolean postCurrentInventory() {
        return true;
    }

}
