package com.telvator.bfglib.bfgpurchase;

import android.app.Activity;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgReachability;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgreporting.bfgReporting;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amazon Appstore back end for bfgPurchase. Product ids are lowercased before they are used as
 * keys in the active-purchase and restore sets, so callers may pass ids in any case.
 */
public class bfgPurchaseAmazon extends bfgPurchaseInternal {
    public static final String appstoreName = "Amazon";
    private Activity mActivity;
    bfgPurchasingObserver mObserver = null;
    /**
     * Holds at most one request id per product. An entry is added only after
     * PurchasingService.purchase returns, and it is removed when the purchase response comes back
     * as failed, invalid or already owned.
     */
    private Hashtable<String, String> mActivePurchases = new Hashtable<String, String>();  // productid to requestId
    /**
     * Synchronized because store callbacks can add and remove entries while a caller on another
     * thread checks it through canStartPurchase.
     */
    private Set<String> mActiveRestores = Collections.synchronizedSet(new HashSet<String>());
    private AmazonInventory mInventory = new AmazonInventory();
    private String mDefaultProductId = bfgSettings.getString("iap_default_product_id", null);

    bfgPurchaseAmazon() {
        // Lowercased once here so it matches the normalized ids that canStartPurchase and
        // completePurchase compare against.
        if (mDefaultProductId != null) { mDefaultProductId = mDefaultProductId.toLowerCase(Locale.getDefault()); }
    }
    /* Services */
    @Override public void setupService(Activity activity)
    {
        mActivity = activity;
    }

    @Override public boolean startUsingService()
    {
        // The observer must be registered before onSdkAvailable posts the initialize notification,
        // otherwise a purchase started in response would have no listener to receive its result.
        mObserver = new bfgPurchasingObserver(mActivity);
        PurchasingService.registerListener(mActivity, mObserver);

        // we're ready for purchases
        ((bfgPurchaseAmazon) bfgPurchase.sharedInstance()).onSdkAvailable();
        return true;
    }

    @Override public void resumeUsingService()
    {
        // A user-data request is skipped while any purchase is in flight. Refreshing the user
        // would call setCurrentUser, which erases the inventory in the middle of that purchase.
        if(mActivePurchases.size() == 0)
        {
            PurchasingService.getUserData();
        }
    }

    @Override public void stopUsingService()
    {
    }

    @Override public void cleanupService()
    {

    }

    /**
     * Both collections are set to null after clearing, so any later call that reaches them, such
     * as canStartPurchase or restorePurchase, throws a NullPointerException.
     */
    @Override public void destroy() {
        super.destroy();
        mActivePurchases.clear();
        mActivePurchases = null;
        mActiveRestores.clear();
        mActiveRestores = null;
        bfgVerificationAmazon.destroy();
    }

    /********************* Billing API Functions *********************/

    /**
     * Asks the billing service to reach out to the billing server to acquire the item's
     * product information (title, description, etc). Once we have the info from the server, the
     * results will be posted to the NSNotificationCenter via
     * NOTIFICATION_PURCHASE_PRODUCTINFORMATION.
     *
     * @param productid Product Id of the item that you'd like information on.
     * @return true if the product information request was sent, or false if there is no internet connection.
     */
    @Override public boolean acquireProductInformation(String productid)
    {
        List<String> listSkus = new ArrayList<String>();
        listSkus.add(productid);
        return acquireProductInformation(listSkus);
    }

    @Override public boolean acquireProductInformation(List<String> productids)
    {
        boolean result = true;
        if (!bfgManager.sharedInstance().checkForInternetConnection(true)) {
            result = false;
        } else {
            // The set removes duplicate SKUs, so ["a","a"] sends only one request for "a".
            HashSet<String> setSkus = new HashSet<String>();
            for (String sku : productids) {
                setSkus.add(sku);
            }
            PurchasingService.getProductData(setSkus);
        }
        return result;
    }

    /**
     * Returns a dictionary containing all of the important pricing information about this item. The
     * dictionary contains the price (in currency -- i.e. '$0.99'), the price as a double, the
     * current locale's currency code (i.e. 'USD'), the item's title, and the item's description.
     *
     * @return a Hashtable of all the product's information, or null if no such info has been
     * received from the service yet.
     */
    @Override public Hashtable<String,Object> productInformation()
    {
        if (mDefaultProductId == null) {
            bfgLog.e("bfgPurchase", "iap_default_product_id not defined in bfg_first_launch_settings.json");
        }
        // If the default id is unset, this looks up a null key. A Hashtable throws
        // NullPointerException on a null key, so the logged error is followed by that exception.
        return (Hashtable) mProductInformation.get(mDefaultProductId);
    }

    @Override public Hashtable<String,Object> productInformation(String productid)
    { return (Hashtable) mProductInformation.get(productid.toLowerCase(Locale.getDefault())); }

    /**
     * @return true if the bfgPurchase object is able to start a purchase for the product
     * that matches the product set in this object (or if you set no product, it defaults to
     * the product listed in bfg_first_launch_settings.json). Any errors incurred will be
     * printed into the log.
     */
    @Override public boolean canStartPurchase()
    {
        boolean result = false;
        if (mDefaultProductId == null) {
            bfgLog.e("bfgPurchase", "iap_default_product_id not defined in bfg_first_launch_settings.json");
        } else {
            result = canStartPurchase(mDefaultProductId);
        }
        return result;
    }

    @Override public boolean canStartPurchase(String productid)
    {
        // make sure we have a network connection.
        boolean result = true;
        // A value of 0 from the reachability check means no connection. This is tested before the
        // user id, so an offline device reports the network problem rather than a missing login.
        if(bfgReachability.reachabilityForInternetConnection() == 0) {
            bfgLog.d("bfgPurchase","The device is not connected to the internet.");
            result = false;
        } else if(mCurrentUserId == null) {
            bfgLog.d("bfgPurchase","No user currently logged into the Amazon client.");
            bfgReporting.sharedInstance().logPurchaseError(17, -1, 1, "", productid);

            result = false;
        } else {
            // make sure we are not already using our service.
            String normalizedId = productid.toLowerCase(Locale.getDefault());

            if(isPurchaseActive(normalizedId)) {

                bfgLog.d("bfgPurchase","bfgPurchase is actively purchasing " + normalizedId);
                bfgReporting.sharedInstance().logPurchaseError(2, -1, 1, "", normalizedId);

                result = false;
            } else if(mActiveRestores.contains(normalizedId)) {

                bfgLog.d("bfgPurchase","bfgPurchase is actively restoring " + normalizedId);
                bfgReporting.sharedInstance().logPurchaseError(1, -1, 1, "", normalizedId);

                result = false;
            } else if(!mProductInformation.containsKey(normalizedId)) {
                bfgLog.d("bfgPurchase","No product information for " + normalizedId);
                bfgReporting.sharedInstance().logPurchaseError(3, -1, 1, "", normalizedId);

                result = false;
            } else {
                bfgLog.d("bfgPurchase","Can purchase: " + normalizedId);
            }
        }
        return result;
    }

    @Override public boolean beginPurchase()
    {
        boolean result=false;
        if (mDefaultProductId == null) {
            bfgLog.e("bfgPurchase", "iap_default_product_id not defined in bfg_first_launch_settings.json");
        } else {
            result = beginPurchase(mDefaultProductId);
        }
        return result;
    }

     /**
     * Starts a request to the service to purchase the current product. Will error and return false
     * if #canStartPurchase is false, or if #isPurchaseActive is true.
     *
     * @return true if the purchase was able to start, or false if any error occurred.
     */
    @Override public boolean beginPurchase(String productid)
    {
        boolean result = false;
        if(!canStartPurchase(productid)) {
            bfgLog.d("bfgPurchase","beginPurchase aborted: canStartPurchase returned false.");
            result = false;
        } else {
            String normalizedId = productid.toLowerCase(Locale.getDefault());
            // This does not buy anything directly. Verification is started, and the actual store
            // call is made later through completePurchase.
            bfgVerificationAmazon.sharedInstance().start(normalizedId);
            result = true;
        }
        return result;
    }

    /**
     * Posts NOTIFICATION_PURCHASE_ASKUSER for the given product.
     *
     * @return always true.
     */
    @Override public boolean _beginPurchase(String productid)
    {
        NSNotification msg =
                NSNotification.notificationWithName("NOTIFICATION_PURCHASE_ASKUSER",
                        productid.toLowerCase(Locale.getDefault()));
        NSNotificationCenter.defaultCenter().postNotification(msg, 0);
        // Only posts the ask-user notification, so there is nothing here that can fail.
        return true; // always succeeds
    }

    /**
     * @return true if a purchase of the default product is in progress.
     */
    public boolean isPurchaseActive()
    {
        if (mDefaultProductId == null) {
            bfgLog.e("bfgPurchase", "iap_default_product_id not defined in bfg_first_launch_settings.json");
        }
        // With no default id this passes null to containsKey, and a Hashtable throws
        // NullPointerException on a null key.
        return isPurchaseActive(mDefaultProductId);
    }

    public boolean isPurchaseActive(String productid)
    { return mActivePurchases.containsKey(productid); }

    /** Restores previously purchased items. This will post notifications of any purchased
     * products that you already own and should be activated (if any).
     */
    @Override public void restorePurchase()
    {
        if (mDefaultProductId == null) {
            bfgLog.e("bfgPurchase", "iap_default_product_id not defined in bfg_first_launch_settings.json");
        }
        restorePurchase(mDefaultProductId);
    }

    @Override public void restorePurchase(String productid)
    {
        if(productid != null) {
            List<String> productidList = new ArrayList<String>();
            productidList.add(productid);
            restorePurchase(productidList);
        }
    }

    @Override public void restorePurchase(List<String> productids)
    {
        if(productids != null && productids.size() != 0) {
            for(String productid : productids) {
                // If any id in the list is already being restored, the whole request is dropped,
                // including ids that are not yet pending. Ids are added exactly as given, without
                // lowercasing.
                if(mActiveRestores.contains(productid)) {
                    return; //Already sent the request to the store to restore this transaction.
                }
            }
            for(String productid : productids) {
                mActiveRestores.add(productid);
            }
            // A single purchase-updates request covers every id in the list. The set is emptied
            // when the last batch is processed, in onPurchaseUpdatesLastBatchProcessed.
            mObserver.initiatePurchaseUpdatesRequest(true);
        }
    }

    @Override public void consumePurchase(String productid)
    {
        String notificationName = "NOTIFICATION_PURCHASE_CONSUMPTION_FAILED";

        // Fails when there is no matching consumable in the inventory. This includes an inventory
        // erased by a user change in setCurrentUser.
        if ((mInventory != null) && mInventory.eraseConsumablePurchase(productid)) {
            notificationName = "NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED";
        }
        // and post appropriate notification.
        NSNotification msg = NSNotification.notificationWithName(notificationName, productid);
        NSNotificationCenter.defaultCenter().postNotification(msg, 0);
    }

    @Override
    public void finishPurchase(String sku) {
        // Nothing to do for Amazon; consumePurchase already removes our internal record of the purchase.
    }

    @Override public void completePurchase(String productid)
    {
        boolean bRequestSucceeded=false;
        String requestId=null;
        // A null product id falls back to the configured default. The failure notification is
        // still posted below, with a null product id.
        if(productid == null && mDefaultProductId == null) {
            bfgLog.e("bfgPurchase", "iap_default_product_id not defined in bfg_first_launch_settings.json");
        } else {
            if (productid == null) {
                productid = mDefaultProductId;
            }
            productid = productid.toLowerCase(Locale.getDefault());
            if (canStartPurchase(productid)) {
                // Calls toString on the returned RequestId, so a null return throws here rather
                // than reaching the null check below.
                requestId = PurchasingService.purchase(productid).toString();
                if (requestId != null) {
                    bRequestSucceeded = true;
                } else {
                    bRequestSucceeded = false;
                }
            }
        }
        NSNotification msg;
        if (bRequestSucceeded) {
            msg = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_STARTED", productid);
            // The request id is recorded so onPurchaseTaskComplete can map the response back to
            // the product using findKeyForValue.
            mActivePurchases.put(productid, requestId);
        }
        else {
            bfgReporting.sharedInstance().logPurchaseError(8, -1, 4, "", productid);
            msg = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productid);
        }
        NSNotificationCenter.defaultCenter().postNotification(msg, 0);
    }

    /** Removes the product from the set of active purchases, if it is there.
     */
    public void cancelPurchase(String productid)
    {
        if (mActivePurchases.containsKey(productid))
        {
            mActivePurchases.remove(productid);
        }
    }

    /********************* Subclass Support API Functions *********************/

    /** Converts an Amazon receipt into a JSON string holding its item type, receipt id and sku.
     */
    protected String receiptToJSON(Receipt receipt) throws JSONException
    {
        JSONObject oReceipt = new JSONObject();
        oReceipt.put("itemType", receipt.getProductType());
        oReceipt.put("receiptId", receipt.getReceiptId());
        oReceipt.put("sku", receipt.getSku());
        return oReceipt.toString();
    }

    /********************* BFG Property Accessors *********************/

    /** @return the current user from the subclass service. Will return the cached user id stored
     * in the settings, if the value hasn't been updated yet.
     */
    @Override public String getCurrentUser()
    {
        // Falls back to the id saved in settings from the last successful login, or "" if none has
        // been saved.
        return mCurrentUserId != null ? mCurrentUserId : (String)bfgSettings.get("iap_amzn_user_id", "");
    }

    /** Sets the marketplace from the subclass service for the current user. */
    @Override
    public void setCurrentUserMarketplace(String userMarketplace) {
        mCurrentUserMarketplace = userMarketplace;
    }

    /** Sets the current user from the subclass service.  */
    @Override public void setCurrentUser(String userId)
    {
        mCurrentUserId = userId;
        // Purchases belong to a user, so the inventory is emptied whenever the user changes,
        // including when the new id is null.
        if (mInventory != null) { mInventory.eraseAllPurchases(); }
        if (userId != null) {
            NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_PURCHASE_GETUSERID_SUCCEEDED", userId), 0);
            bfgSettings.set("iap_amzn_user_id", userId);
            bfgSettings.write();
        }
    }


    /********************* Billing Observer/Callbacks *********************/
    public void onSdkAvailable()
    {
        NSNotification notification = NSNotification.notificationWithName("NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED", null);
        NSNotificationCenter.defaultCenter().postNotification(notification, 0);
        bfgLog.d("bfgPurchase", "BFG SDK - Purchase setup successful");
    }

    @Override public void onProductInfoRetrieved(Product product)
    { // receive response from PurchasingService (asynchronously) concerning our product id
        if (product != null) {
            Hashtable<String, String> itemInfo = new Hashtable<String,String>();
            // Builds a locale from the device language and the user's marketplace, for example
            // "en" plus "US". The store's price string is parsed in that locale's currency format.
            Locale deviceLocale = new Locale(Locale.getDefault().getLanguage(), mCurrentUserMarketplace);

            Currency usd = Currency.getInstance("USD");
            NumberFormat format = NumberFormat.getCurrencyInstance(deviceLocale);
            // Fraction digits are capped at the USD default of 2 whatever the marketplace currency
            // is. Only the parse of priceDouble depends on this format.
            format.setMaximumFractionDigits(usd.getDefaultFractionDigits());

            double priceDouble = 0;
            try {
                // If parsing fails, priceDouble stays 0, so a price of 0 may mean the price string
                // could not be read.
                priceDouble = format.parse(product.getPrice()).doubleValue();
            }
            catch (Exception e) { e.printStackTrace(); }

            itemInfo.put(bfgPurchaseConsts.BFGPURCHASE_PRICE_STRING,        product.getPrice());
            itemInfo.put(bfgPurchaseConsts.BFGPURCHASE_PRICE_DOUBLE,        String.valueOf(priceDouble));
            // Currency.getInstance throws IllegalArgumentException for a locale whose country has
            // no currency, such as a null or empty marketplace country.
            itemInfo.put(bfgPurchaseConsts.BFGPURCHASE_CURRENCY,            Currency.getInstance(deviceLocale).toString());
            itemInfo.put(bfgPurchaseConsts.BFGPURCHASE_TITLE,               product.getTitle());
            itemInfo.put(bfgPurchaseConsts.BFGPURCHASE_DESCRIPTION,         product.getDescription());

            // Stored under the lowercased SKU, the id that canStartPurchase looks up.
            mProductInformation.put(product.getSku().toLowerCase(Locale.getDefault()), itemInfo);
            if (!mInventory.hasDetails(product.getSku())) {
                // generate a json string and position it in SkuDetails to load Inventory cache
                try {
                    JSONObject jsonSku = new JSONObject();
                    jsonSku.put("productId", product.getSku());
                    jsonSku.put("type", product.getProductType().toString());
                    jsonSku.put("price", product.getPrice());
                    jsonSku.put(bfgPurchaseConsts.BFGPURCHASE_PRICE_DOUBLE, priceDouble);
                    jsonSku.put("currency", Currency.getInstance(deviceLocale).toString());
                    jsonSku.put("title", product.getTitle());
                    jsonSku.put("description", product.getDescription());

                    SkuDetails sku_deets = new SkuDetails(product.getProductType().toString(),
                            jsonSku.toString());
                    mInventory.addSkuDetails(sku_deets);
                } catch (JSONException e) {
                    bfgLog.w("bfgPurchase", "Error forming SkuDetails to store in Inventory");
                }
            }
            NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_PURCHASE_PRODUCTINFORMATION", null), 0);
        }
    }

    private AmazonPurchase createAmazonPurchaseFromReceipt(Receipt receipt, String userId)
    { // Builds an AmazonPurchase from the receipt, using the cached product information for pricing.
        AmazonPurchase current_purchase = null;
        Double noPriceDouble = null;
        if (receipt != null) {
            String productid = receipt.getSku();

            String sJSONReceipt = "";
            try {
                sJSONReceipt = receiptToJSON(receipt);
            } catch (JSONException e) {
            }
            // With no cached product information the price and currency become "" and priceDouble
            // becomes null. The purchase is still created.
            Hashtable<String, String> pInfo = (Hashtable) mProductInformation.get(productid.toLowerCase(Locale.getDefault()));
            String strPrice = pInfo != null ? pInfo.get(bfgPurchaseConsts.BFGPURCHASE_PRICE_STRING) : "";
            String currency = pInfo != null ? pInfo.get(bfgPurchaseConsts.BFGPURCHASE_CURRENCY) : "";
            // The stored double was written with String.valueOf, so Double.valueOf reads it back
            // exactly, for example "0.99" gives 0.99.
            Double priceDoubleValue = pInfo != null ? Double.valueOf(pInfo.get(bfgPurchaseConsts.BFGPURCHASE_PRICE_DOUBLE)) : noPriceDouble;

            boolean testTransaction = com.amazon.device.drm.model.AppstoreSDKModes.SANDBOX.name().equals(com.amazon.device.drm.LicensingService.getAppstoreSDKMode());

            current_purchase = new AmazonPurchase(receipt.getProductType().toString(),
                    receipt.toString(), receipt.getSku(), receipt.getReceiptId(), userId, testTransaction, currency);
            current_purchase.setReceipt(sJSONReceipt);
            current_purchase.setPrice(strPrice);
            current_purchase.setCurrencyCode(currency);
            current_purchase.setPriceDouble(priceDoubleValue);
        }
        return current_purchase;
    }

    @Override public void onPurchaseTaskComplete(PurchaseResponse purchaseResponse)
    { // receive notification from PurchasingService regarding the results of a purchase request
        Receipt receipt = purchaseResponse.getReceipt();
        String requestId = purchaseResponse.getRequestId().toString();
        String productId = null;

        switch (purchaseResponse.getRequestStatus())
        {
            case SUCCESSFUL:  // successfully completed/fulfilled. Now, put into Inventory.
                if(receipt!=null) {
                    String userId = purchaseResponse.getUserData().getUserId();
                    AmazonPurchase current_purchase = createAmazonPurchaseFromReceipt(receipt, userId);
                    // The active-purchase entry is not removed on success. It stays in
                    // mActivePurchases, so isPurchaseActive remains true for that product.
                    if (mInventory != null) { mInventory.addPurchase(current_purchase); } // add to storage
                    bfgVerificationAmazon.sharedInstance().onPurchaseFinished(current_purchase);
                }
                break;

            case ALREADY_PURCHASED:
                bfgLog.e("bfgPurchase", "User already owns product.");
                productId = findKeyForValue(mActivePurchases, requestId);
                if(productId != null) {
                    cancelPurchase(productId);
                    NSNotification msg =
                            NSNotification.notificationWithName("NOTIFICATION_RESTORE_SUCCEEDED", productId);
                    NSNotificationCenter.defaultCenter().postNotification(msg, 0);
                }
                break;

            case FAILED:
                bfgLog.e("bfgPurchase", "Purchase task failed");
                productId = findKeyForValue(mActivePurchases, requestId);
                if(productId != null) { cancelPurchase(productId); }
                NSNotification msg =
                        NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productId);
                NSNotificationCenter.defaultCenter().postNotification(msg, 0);
                bfgReporting.sharedInstance().logPurchaseError(5,
                        1, 4, "",
                        productId);
                break;

            case INVALID_SKU:
                bfgLog.e("bfgPurchase", "Invalid SKU.");
                productId = findKeyForValue(mActivePurchases, requestId);
                if(productId != null) { cancelPurchase(productId); }
                bfgReporting.sharedInstance().logPurchaseError(5,
                        2, 4, "",
                        productId);
                NSNotification msg2 =
                        NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productId);
                NSNotificationCenter.defaultCenter().postNotification(msg2, 0);
                break;

            // productId is still null in this branch, so the failure is logged and posted without
            // a product id.
            case NOT_SUPPORTED:
                bfgLog.e("bfgPurchase", "Not supported");
                bfgReporting.sharedInstance().logPurchaseError(5,
                        4, 4, "",
                        productId);
                NSNotification msg3 =
                        NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productId);
                NSNotificationCenter.defaultCenter().postNotification(msg3, 0);
                break;

            default:
                break;
        }
    }

    public void onPurchaseUpdatesLastBatchProcessed()
    {
        mActiveRestores.clear();
        NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_RESTORE_COMPLETED", null), 0);
    }

    @Override public void onPurchaseUpdatesTaskComplete(PurchaseUpdatesResponse purchaseUpdatesResponse)
    { // get results from a PurchaseUpdatesTask.
        String productid=null;
        String userId = purchaseUpdatesResponse.getUserData().getUserId();

        switch (purchaseUpdatesResponse.getRequestStatus())
        {
            case SUCCESSFUL: // successful response. The user may have purchases waiting to be restored
                for (Receipt receipt : purchaseUpdatesResponse.getReceipts())
                {
                    // The method returns at the first cancelled receipt, so later receipts in the
                    // same response are neither restored nor revoked.
                    if (receipt.isCanceled())
                    {
                        NSNotification msg =
                                NSNotification.notificationWithName("NOTIFICATION_PURCHASE_REVOKED", receipt.getSku());
                        NSNotificationCenter.defaultCenter().postNotification(msg, 0);
                        if (mInventory != null) { mInventory.erasePurchase(receipt.getSku()); }
                        return; // stops processing the remaining receipts
                    } else {
                        switch (receipt.getProductType()) {
                            case ENTITLED:
                            case SUBSCRIPTION:
                                productid = receipt.getSku();

                                // first, clear item from internal set
                                if (mActiveRestores.contains(productid)) { mActiveRestores.remove(productid);}

                                // Dispatch notification and place to Inventory
                                NSNotification msg =
                                        NSNotification.notificationWithName("NOTIFICATION_RESTORE_SUCCEEDED", productid);
                                NSNotificationCenter.defaultCenter().postNotification(msg, 0);
                                AmazonPurchase restoredPurchase = createAmazonPurchaseFromReceipt(receipt, userId);
                                if (mInventory != null) { mInventory.addPurchase(restoredPurchase); }
                                break;
                            case CONSUMABLE:    // nothing to do. Consumables are not restored.
                            default:
                                break;
                        }

                    }
                }
            break;

            case FAILED:
                // productid is always null here because it is only assigned in the SUCCESSFUL
                // branch.
                NSNotification msg = NSNotification.notificationWithName("NOTIFICATION_RESTORE_FAILED",productid);
                NSNotificationCenter.defaultCenter().postNotification(msg, 0);
            break;
        }
    }

    // Finds the key in a Hashtable whose associated value matches strFind argument
    // Does not discriminate against case or anything. It must exactly match.
    public static String findKeyForValue(Hashtable<String, String> table, String strFind){
        Set<String> keySet = table.keySet();

        Iterator<String> iterator = keySet.iterator();
        String strResult = null;

        while( iterator.hasNext()){
            String strKey = iterator.next();
            String strValue = table.get(strKey);
            if( strValue.equals(strFind)) {
                strResult = strKey;
                break;
            }
        }
        return strResult;
    }
    /********************* Inherited Functions and Variables from bfgPurchaseInternal *********************/

    @Override public String getAppstoreName() { return appstoreName; }

    /** Returns a links to the support page for the BFG IAP wizard.*/
    @Override public String getSupportURL() {
        String kbArticle = bfgUtils.getStringFromRes("BFGCONST_AMAZON_SUPPORT_ID");
        // The placeholder token is replaced with the string resource value.
        return "http://www.games-support.example/help/index.html?rn=VAR_SUPPORT_ID&style=mobile".replace("VAR_SUPPORT_ID",kbArticle);
    }

    /** Returns a link to the volatile/custom in progress inventory object that keeps track of user
     * purchases made by the current game service. This does not interact with, or change purchases in any way. */
    @Override public PublicInventory getVolatileInventory() { return mInventory; }

    @Override public void defineConsumableSKUs(Set<String> consumableSKUs) {
        // Nothing to do for Amazon.
    }

    /** Always returns true for Amazon.*/
    @Override public boolean postCurrentInventory(){ return true; }
}
