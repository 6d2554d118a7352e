/*
 * Stand-in for Google Play's in-app billing service (version 3), part of the Play store app, which
 * is not here: the binder that binding com.android.vending.billing.InAppBillingService.BIND gives.
 * The device offers it to the app (the tests and the start command through Robolectric's
 * bind-service hook).
 *
 * It bills in-app items and sells what it is told with sells(). Nothing is paid: nothing is owned,
 * and the buy intent opens the store's buy screen, which ends with no purchase (the user did not
 * pay). Only a test may set it paid (paidBy, a signer of the test's own): the buy screen then ends
 * with the purchase, its data signed by that signer, and the purchase is owned until consumed.
 * Every request is recorded.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

    /** Signs purchase data with the key whose public half the app holds. */
    public interface Signer {
        String sign(String purchaseData) throws Exception;
    }

    /** Set by a test alone: the user pays, and the purchase is signed by it. */
    public volatile Signer paidBy;

    private final Context context;
    private final Map<String, String> catalog = new LinkedHashMap<String, String>();
    /** Owned purchases by their token: sku, purchase data, signature. */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private final List<String> requests = new ArrayList<String>();

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    /** The store sells sku, an in-app item, at price (priceMicros millionths of a US dollar). */
    public synchronized void sells(String sku, String title, String price, long priceMicros) throws JSONException {
        catalog.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title).put("description", title)
                .put("price", price).put("price_amount_micros", priceMicros).put("price_currency_code", "USD").toString());
    }

    /** The requests so far, e.g. "getBuyIntent com.example.sku". */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        requests.add("isBillingSupported " + type);
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        List<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        requests.add("getSkuDetails " + skus);
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            if (catalog.containsKey(sku)) {
                details.add(catalog.get(sku));
            }
        }
        Bundle answer = answer(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /** The buy screen's intent for sku: 4 (unavailable) for what the store does not sell, 7 for what the user owns. */
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        requests.add("getBuyIntent " + sku);
        if (!catalog.containsKey(sku)) {
            return answer(4);
        }
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(sku)) {
                return answer(7);
            }
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle answer = answer(0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    /**
     * The buy screen ends, as the user leaves it: its answer, with RESPONSE_CODE 1 when the user did
     * not pay, and with the signed purchase data, now owned, when paid.
     */
    public synchronized Intent buyScreenEnds(Intent screen) throws Exception {
        Signer signer = paidBy;
        if (signer == null) {
            return new Intent().putExtra("RESPONSE_CODE", 1);
        }
        String token = UUID.randomUUID().toString();
        String data = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", screen.getStringExtra("packageName")).put("productId", screen.getStringExtra("sku"))
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", screen.getStringExtra("developerPayload")).put("purchaseToken", token).toString();
        String signature = signer.sign(data);
        owned.put(token, new String[] {screen.getStringExtra("sku"), data, signature});
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        requests.add("getPurchases " + type);
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            items.add(purchase[0]);
            data.add(purchase[1]);
            signatures.add(purchase[2]);
        }
        Bundle answer = answer(0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /** 0 when the purchase with purchaseToken was owned and is consumed, 8 (not owned) otherwise. */
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        requests.add("consumePurchase");
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    private static Bundle answer(int responseCode) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        return answer;
    }

    // members of the interface that the app does not call

    public int stub(int apiVersion, String packageName, String type) {
        throw new UnsupportedOperationException();
    }

    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        throw new UnsupportedOperationException();
    }

    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        throw new UnsupportedOperationException();
    }

    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        throw new UnsupportedOperationException();
    }

    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        throw new UnsupportedOperationException();
    }
}
