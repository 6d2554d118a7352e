/*
 * Stand-in for the Upsight Android SDK's billboard reward
 * (com.upsight.android.marketing.UpsightReward), which no package registry serves: a reward that
 * billboard content grants, with its signature data.
 */
package com.upsight.android.marketing;

import org.json.JSONObject;

public interface UpsightReward {

    String getProduct();

    int getQuantity();

    JSONObject getSignatureData();
}
