package com.telvator.bfglib.bfgpurchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the Google store reports it: the store's purchase JSON and its signature. The
 * JSON is kept as the receipt, which goes to the purchase server with the signature.
 */
public class GooglePurchase extends Purchase {

    private String mDeveloperPayload;
    private String mToken;
    private String mSignature;

    public GooglePurchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mReceipt = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getSignature() {
        return mSignature;
    }

    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mReceipt;
    }
}
