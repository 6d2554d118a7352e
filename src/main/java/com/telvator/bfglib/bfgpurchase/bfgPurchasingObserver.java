/*
 * Receives Amazon in-app purchasing callbacks and handles each response on its own AsyncTask, so
 * the work runs off the main thread and any follow-up runs in onPostExecute. A successful
 * user-data response stores the Amazon user id and marketplace on the shared bfgPurchase instance,
 * then asks for the user's full purchase history. The purchase and purchase-update tasks compare
 * each response's user with that stored id. Product, purchase and purchase-update responses are
 * forwarded to the shared instance cast to bfgPurchaseAmazon, so that instance must be a
 * bfgPurchaseAmazon. Receipts are reported back to Amazon with notifyFulfillment, and update
 * batches are paged by sending further requests while more remain.
 */
package com.telvator.bfglib.bfgpurchase;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.telvator.bfglib.bfgutils.bfgLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class bfgPurchasingObserver 
implements PurchasingListener
{
    private static final String TAG = "bfgPurchasingObserver";
    
    private final Activity mActivity;
    /**
     * Synchronized because it is read and changed from AsyncTask background threads. A request id
     * is removed when its purchase-updates response arrives for the current user.
     */
    private Set <String> mUnfiltertedPurchaseUpdateRequests;
    
    public bfgPurchasingObserver(Activity activity) {
        mActivity = activity;
        mUnfiltertedPurchaseUpdateRequests = Collections.synchronizedSet(new HashSet <String> ());
    }
    
    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        // Each callback creates a fresh task because an AsyncTask instance can be executed only
        // once.
        final UserDataResponseAsyncTask task = new UserDataResponseAsyncTask();
        task.execute(response);
    }

    @Override
    public void onProductDataResponse(final ProductDataResponse itemDataResponse) {
        final ProductDataAsyncTask task = new ProductDataAsyncTask();
        task.execute(itemDataResponse);
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        final PurchaseAsyncTask task = new PurchaseAsyncTask();
        task.execute(purchaseResponse);
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        final PurchaseUpdatesAsyncTask task = new PurchaseUpdatesAsyncTask();
        task.execute(purchaseUpdatesResponse);
    }
    
    private void printReceipt(final Receipt receipt) {
    }
    
    /**
     * Uses the current user id as the preferences file name, so each Amazon user gets a separate
     * private file.
     */
    private SharedPreferences getSharedPreferencesForCurrentUser() {
        final String currentUserId = bfgPurchase.sharedInstance().getCurrentUser();
        final SharedPreferences sharedPreferences = mActivity.getSharedPreferences(currentUserId,
                Activity.MODE_PRIVATE);
        return sharedPreferences;
    }
    
    private SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferencesForCurrentUser().edit();
    }
    
    /**
     * The answer arrives later through onPurchaseUpdatesResponse. true asks for the user's whole
     * purchase history from the start; false continues after the last batch returned.
     */
    public void initiatePurchaseUpdatesRequest(final boolean fullReset) {
        PurchasingService.getPurchaseUpdates(fullReset).toString();
    }

    private class UserDataResponseAsyncTask extends AsyncTask<UserDataResponse, Void, Boolean> {
        
        @Override
        protected Boolean doInBackground(final UserDataResponse... params) {
            final UserDataResponse response = params[0];
            final boolean result;
            
            // Only SUCCESSFUL stores a user. FAILED and NOT_SUPPORTED leave the previous user in
            // place and return false, so no update request follows.
            switch (response.getRequestStatus()) {
                case SUCCESSFUL:
                    final UserData userData = response.getUserData();
                    // userData.toString() becomes the current-user key. Both purchase tasks
                    // compare their response's userData.toString() against it, so the same
                    // conversion must be kept everywhere.
                    bfgPurchase.sharedInstance().setCurrentUser( userData.toString());
                    bfgPurchase.sharedInstance().setCurrentUserMarketplace( userData.getMarketplace());
                    result = true;
                    break;

                case FAILED:
                case NOT_SUPPORTED:
                default:
                    result = false;
                    break;
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread. Once a user is recorded, a full-reset update request
            // fetches every past receipt of that user again.
            if (result) {
                 initiatePurchaseUpdatesRequest(true);
            }
        }
    }
    
    private class ProductDataAsyncTask extends AsyncTask<ProductDataResponse, Void, Void> {

        @Override
        protected Void doInBackground(final ProductDataResponse... params) {
            final ProductDataResponse response = params[0];
            switch (response.getRequestStatus()) {
                case NOT_SUPPORTED:
                    // Unavailable SKUs are logged only in the NOT_SUPPORTED case. The products
                    // that were found are still reported by the SUCCESSFUL branch it falls into.
                    for (final String badSku : response.getUnavailableSkus()) {
                        bfgLog.v(
                                TAG,
                                "Unavailable SKU:" + badSku);
                    }
                    // falls through to report the available products
                case SUCCESSFUL:
                    final Map<String, Product> products = response.getProductData();
                    for (final String key : products.keySet()) {
                        // Each product goes to the shared bfgPurchaseAmazon instance one at a
                        // time, in key-set order, before it is logged.
                        final Product product = products.get(key);
                        ((bfgPurchaseAmazon) bfgPurchase.sharedInstance()).onProductInfoRetrieved(product);

                        bfgLog.v(
                                TAG,
                                String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
                                        product.getTitle(),
                                        product.getProductType(),
                                        product.getSku(),
                                        product.getPrice(),
                                        product.getDescription()));
                    }
                    break;

                // A failed request reports no products; the task always returns null.
                case FAILED:
                default:
                    break;
            }
            return null;
        }
    }
    
    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
        
        @Override
        protected Boolean doInBackground(final PurchaseResponse... params) {
            final PurchaseResponse purchaseResponse = params[0];
            final String userId = bfgPurchase.sharedInstance().getCurrentUser();
            final boolean result;
            
            // Without a logged-in Amazon user the response is dropped: it is not forwarded and no
            // fulfillment is sent.
            if (purchaseResponse.getUserData() == null) {
                bfgLog.d(
                        TAG,
                        "No user currently logged into the Amazon client.");
                result = false;
            } else {
                if (
                        !purchaseResponse.getUserData().toString().equals(userId)) {
                    // the responding user differs from the current one: switch users and refresh purchase updates
                    bfgPurchase.sharedInstance().setCurrentUser(purchaseResponse.getUserData().toString());
                    
                    // The user switch and the full-reset request happen before the response is
                    // forwarded, so the bfgPurchaseAmazon callback below already sees the new
                    // user.
                    initiatePurchaseUpdatesRequest(true);
                }
                ((bfgPurchaseAmazon) bfgPurchase.sharedInstance()).onPurchaseTaskComplete(purchaseResponse);
                
                // The response has already been forwarded whatever its status. This switch only
                // decides fulfillment and the task result.
                switch (purchaseResponse.getRequestStatus()) {
                    case SUCCESSFUL:
                        printReceipt(purchaseResponse.getReceipt());
                        // SUCCESSFUL is the only case here that calls notifyFulfillment.
                        // ALREADY_PURCHASED also yields true but sends no fulfillment.
                        PurchasingService.notifyFulfillment(purchaseResponse.getReceipt().getReceiptId(), FulfillmentResult.FULFILLED);
                        result = true;
                        break;

                    case ALREADY_PURCHASED:
                        result = true;
                        break;

                    case NOT_SUPPORTED:
                    case FAILED:
                    case INVALID_SKU:
                    default:
                        result = false;
                        break;
                }
            }
            
            return result;
        }
        
        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            if (result) {
                
            } else {
                
            }
        }
    }
    
    private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(final PurchaseUpdatesResponse... params) {
            final PurchaseUpdatesResponse response = params[0];
            final String userId = bfgPurchase.sharedInstance().getCurrentUser();
            final boolean result;
            
            if (response.getUserData() == null) {
                bfgLog.d(
                        TAG,
                        "No user currently logged into the Amazon client.");
                result = false;
            } else if (!response.getUserData().toString().equals(userId)) {
                result = false;
            } else {
                final String requestId = response.getRequestId().toString();
                // Clears this response's request id from the tracked set. An id that was never
                // tracked is simply skipped.
                if (mUnfiltertedPurchaseUpdateRequests.contains(requestId)) {
                    mUnfiltertedPurchaseUpdateRequests.remove(requestId);
                }
                
                ((bfgPurchaseAmazon) bfgPurchase.sharedInstance()).onPurchaseUpdatesTaskComplete(response);
                
                switch (response.getRequestStatus()) {
                    case SUCCESSFUL:
                        for (final Receipt receipt : response.getReceipts()) {
                            // Only ENTITLED and CONSUMABLE receipts are marked fulfilled. Any
                            // other product type, such as a subscription, matches no case and only
                            // reaches printReceipt.
                            switch (receipt.getProductType()) {
                                case ENTITLED:
                                    PurchasingService.notifyFulfillment(
                                            receipt.getReceiptId(),
                                            FulfillmentResult.FULFILLED);
                                    break;
                                    
                                case CONSUMABLE:
                                    PurchasingService.notifyFulfillment(
                                            receipt.getReceiptId(),
                                            FulfillmentResult.FULFILLED);
                                    break;
                            }
                            
                            printReceipt(receipt);
                        }
                        
                        // While hasMore() is true, a non-reset request fetches the next batch,
                        // which comes back through a new task. onPurchaseUpdatesLastBatchProcessed
                        // is called only after the final batch: for example, three batches mean
                        // two follow-up requests and one final call.
                        if (response.hasMore()) {
                            // request the next batch of purchase updates
                            initiatePurchaseUpdatesRequest(false);
                        } else {
                            ((bfgPurchaseAmazon) bfgPurchase.sharedInstance()).onPurchaseUpdatesLastBatchProcessed();
                        }
                        result = true;
                        break;

                    case NOT_SUPPORTED:
                        result = false;
                        break;

                    case FAILED:
                    default:
                        result = false;
                        break;
                }
            }
            
            return result;
        }
        
        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            if (result) {
                
            } else {
                
            }
        }
    }
}
