/*
 * The payload of a purchase error event. It has a fixed event name, "error", and a table of
 * details built in the constructor from the error code, the store result code, the purchase phase
 * and optional product ids.
 */
package com.telvator.bfglib.bfgreporting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Hashtable;

public class bfgPurchaseErrorParams extends bfgStandardParams implements Serializable
{
    @Expose
    @SerializedName("eventName") public String eventName;
    
    @Expose
    @SerializedName("eventData") public Hashtable<String, Object> eventData = new Hashtable<String, Object>();

    /**
     * Hashtable rejects null values, so each product id is added only when it is non-null. The
     * three int codes are boxed and always present.
     */
    public bfgPurchaseErrorParams(int errorCode, int storeResultCode, int purchasePhase, String receiptProductId, String intendedProductId) {
        eventData.put("code", errorCode);
        eventData.put("purchasePhase", purchasePhase);
        if (receiptProductId != null) eventData.put("receiptProductId", receiptProductId);
        if (intendedProductId != null) eventData.put("intendedProductId", intendedProductId);
        eventData.put("storeCode", storeResultCode);
        eventName = "error";
    }
}
