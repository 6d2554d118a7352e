package com.telvator.bfglib.bfgpurchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper over Google Play's in-app billing service (version 3). Set-up binds the Play store's
 * billing service and checks that it bills in-app items. The inventory query and consumption ask
 * the service on a thread of their own and answer on the caller's thread. The purchase flow starts
 * the service's buy intent for a request code, and handleActivityResult takes the store's answer,
 * whose purchase data must carry a signature made with the app's public key. One asynchronous
 * operation runs at a time.
 */
public class IabHelper {
    /** Billing response code: success. */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    /** Billing response code: the user left the buy screen without paying. */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /** Billing response code: billing is not available on this device. */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** The helper's own result codes: the service could not be asked; a purchase's signature does not match the key. */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    /** Item type of a one-time (managed) product. */
    public static final String ITEM_TYPE_INAPP = "inapp";

    /** Whether dispose() was called; a disposed helper cannot be used again. */
    boolean mDisposed = false;

    /** Whether an asynchronous operation is running; only one may run at a time. */
    boolean mAsyncInProgress = false;

    /** Name of the running asynchronous operation, for the error message. */
    String mAsyncOperation = "";

    /** Whether the service is bound and bills in-app items. */
    boolean mSetupDone = false;

    Context mContext;
    String mSignatureBase64;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;

    /** The running purchase flow: its request code, item type and listener. */
    int mRequestCode;
    String mPurchasingItemType;
    OnIabPurchaseFinishedListener mPurchaseListener;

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
     * @param base64PublicKey  The app's public key, which checks the signatures of purchase data
     *                         from the service.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds Play's billing service and asks whether it bills in-app items. Without the service on
     * the device the listener gets the billing-unavailable result at once.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service unavailable on device."));
            }
            return;
        }
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(response,
                            mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
                }
            }

            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mDisposed = true;
        mService = null;
        mServiceConn = null;
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    /**
     * Asks the service for the buy intent of sku and starts it for requestCode; the store's answer
     * comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, itemType, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                mRequestCode = requestCode;
                mPurchasingItemType = itemType;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy item " + sku);
        } catch (Exception e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to launch the purchase flow: " + e);
        }
        mPurchaseListener = null;
        flagEndAsync();
        if (listener != null) {
            listener.onIabPurchaseFinished(failure, null);
        }
    }

    /**
     * Takes the store's answer to the running purchase flow; any other activity result is not
     * this helper's, and it returns false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        int response = data == null ? BILLING_RESPONSE_RESULT_USER_CANCELED : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (resultCode != Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        }
        GooglePurchase purchase = null;
        if (response == BILLING_RESPONSE_RESULT_OK) {
            purchase = verifiedPurchase(mPurchasingItemType, data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
            if (purchase == null) {
                response = IABHELPER_VERIFICATION_FAILED;
            }
        }
        listener.onIabPurchaseFinished(new IabResult(response, purchase != null ? "Success" : "Purchase not completed."), purchase);
        return true;
    }

    /**
     * Reads the owned items and, with querySkuDetails, the details of those and of moreSkus; the
     * listener gets them on this thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        final Handler handler = new Handler();
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                final GoogleInventory inv = new GoogleInventory();
                int response;
                try {
                    response = queryInventory(inv, querySkuDetails, moreSkus);
                } catch (Exception e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Inventory refresh successful." : "Error refreshing inventory.");
                handler.post(new Runnable() {
                    public void run() {
                        flagEndAsync();
                        if (!mDisposed && listener != null) {
                            listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
                        }
                    }
                });
            }
        }).start();
    }

    /** Fills inv from the service; a purchase whose signature does not match the key is not owned. */
    int queryInventory(GoogleInventory inv, boolean querySkuDetails, List<String> moreSkus) throws Exception {
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            if (owned.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
                return owned.getInt("RESPONSE_CODE");
            }
            ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < purchases.size(); i++) {
                GooglePurchase purchase = verifiedPurchase(ITEM_TYPE_INAPP, purchases.get(i), signatures.get(i));
                if (purchase != null) {
                    inv.addPurchase(purchase);
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null);

        ArrayList<String> skus = new ArrayList<String>(inv.getAllOwnedSkus());
        if (moreSkus != null) {
            skus.addAll(moreSkus);
        }
        if (querySkuDetails && !skus.isEmpty()) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", skus);
            Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            if (details.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
                return details.getInt("RESPONSE_CODE");
            }
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void consumeAsync(GooglePurchase purchase, OnConsumeFinishedListener listener) {
        checkNotDisposed();
        List<GooglePurchase> purchases = new ArrayList<GooglePurchase>();
        purchases.add(purchase);
        consumeAsyncInternal(purchases, listener, null);
    }

    /** Consumes each purchase by its token; the single listener hears of each on this thread. */
    void consumeAsyncInternal(final List<GooglePurchase> purchases,
                              final OnConsumeFinishedListener singleListener,
                              OnConsumeMultiFinishedListener multiListener) {
        checkNotDisposed();
        checkSetupDone("consume");
        final Handler handler = new Handler();
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                final List<IabResult> results = new ArrayList<IabResult>();
                for (GooglePurchase purchase : purchases) {
                    int response;
                    try {
                        response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                    } catch (RemoteException e) {
                        response = IABHELPER_REMOTE_EXCEPTION;
                    }
                    results.add(new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku()));
                }
                handler.post(new Runnable() {
                    public void run() {
                        flagEndAsync();
                        for (int i = 0; !mDisposed && singleListener != null && i < purchases.size(); i++) {
                            singleListener.onConsumeFinished(purchases.get(i), results.get(i));
                        }
                    }
                });
            }
        }).start();
    }

    /** The purchase that purchaseData describes, if signature is its signature under the app's key; null otherwise. */
    GooglePurchase verifiedPurchase(String itemType, String purchaseData, String signature) {
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(android.util.Base64.decode(mSignatureBase64, android.util.Base64.DEFAULT))));
            check.update(purchaseData.getBytes());
            if (check.verify(android.util.Base64.decode(signature, android.util.Base64.DEFAULT))) {
                return new GooglePurchase(itemType, purchaseData, signature);
            }
        } catch (Exception e) {
            // no data, no signature or an unreadable key: no purchase
        }
        return null;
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

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw notSetUp(operation);
        }
    }

    private static IllegalStateException notSetUp(String operation) {
        return new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }
}
