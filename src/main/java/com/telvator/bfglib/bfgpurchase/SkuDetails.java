/*
 * Parses one product's JSON once, in the constructor, and the getters hand back the stored strings
 * unchanged. JSON that cannot be parsed throws JSONException, while a missing key is stored as an
 * empty string.
 */
package com.telvator.bfglib.bfgpurchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of one product as a store describes it in JSON. The item type the store gives is not
 * kept: no caller reads it.
 */
public class SkuDetails {

    private String mSku;
    private String mPrice;
    /**
     * Kept as the store's text rather than a number, so no arithmetic is done on it here.
     */
    private String mPriceMicros;
    private String mCurrencyCode;
    private String mTitle;
    private String mDescription;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        // The keys of these four fields come from bfgPurchaseConsts, so changing a constant there
        // changes which JSON key is read.
        mPrice = o.optString(bfgPurchaseConsts.BFGPURCHASE_PRICE_STRING);
        mPriceMicros = o.optString("price_amount_micros");
        mCurrencyCode = o.optString(bfgPurchaseConsts.BFGPURCHASE_PRICE_CURRENCY_CODE);
        mTitle = o.optString(bfgPurchaseConsts.BFGPURCHASE_TITLE);
        mDescription = o.optString(bfgPurchaseConsts.BFGPURCHASE_DESCRIPTION);
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceMicros() {
        return mPriceMicros;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
