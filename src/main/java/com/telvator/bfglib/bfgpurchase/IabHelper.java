package com.telvator.bfglib.bfgpurchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Helper over the Google Play billing service. The billing service is not part of this build, so
 * setup finds none and reports BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE. The helper then never
 * becomes set up, and it refuses every store operation the way a helper that is not set up does,
 * with an IllegalStateException: nothing is owned, bought or consumed through it, and no purchase
 * data ever arrives to be verified.
 */
public class IabHelper {
    /** Billing response code: success. */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    /** Billing response code: billing is not available on this device. */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** Item type of a one-time (managed) product. */
    public static final String ITEM_TYPE_INAPP = "inapp";

    /** Whether dispose() was called; a disposed helper cannot be used again. */
    boolean mDisposed = false;

    /** Whether an asynchronous operation is running; only one may run at a time. */
    boolean mAsyncInProgress = false;

    /** Name of the running asynchronous operation, for the error message. */
    String mAsyncOperation = "";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, GoogleInventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, GooglePurchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(GooglePurchase purchase, IabResult result);
    }

    /** Listener for the consumption of several purchases; nothing here calls it. */
    public interface OnConsumeMultiFinishedListener {
    }

    /**
     * @param ctx              Context of the app.
     * @param base64PublicKey  The app's public key, which would check the signatures of purchase
     *                         data from the service. No purchase data arrives without the service,
     *                         so the key is not kept.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /**
     * Looks for the billing service. There is none, so the listener gets the billing-unavailable
     * result and the helper stays not set up.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        mDisposed = true;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        throw notSetUp("launchPurchaseFlow");
    }

    /**
     * No purchase flow is ever launched, so no activity result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        throw notSetUp("queryInventory");
    }

    public void consumeAsync(GooglePurchase purchase, OnConsumeFinishedListener listener) {
        checkNotDisposed();
        throw notSetUp("consume");
    }

    void consumeAsyncInternal(List<GooglePurchase> purchases,
                              OnConsumeFinishedListener singleListener,
                              OnConsumeMultiFinishedListener multiListener) {
        checkNotDisposed();
        throw notSetUp("consume");
    }

    void flagStartAsync(String operation) {
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation(" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private static IllegalStateException notSetUp(String operation) {
        return new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }
}
