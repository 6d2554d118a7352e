/*
 * Stand-in for the Upsight Android SDK's billboard handlers
 * (com.upsight.android.marketing.UpsightBillboardHandlers), which no package registry serves.
 * The default handler does nothing with the content, purchases or rewards it is given.
 */
package com.upsight.android.marketing;

import android.app.Activity;

import java.util.List;

public class UpsightBillboardHandlers {

    public static class DefaultHandler {

        public DefaultHandler(Activity activity) {
        }

        public UpsightBillboard.AttachParameters onAttach(String scope) {
            return new UpsightBillboard.AttachParameters();
        }

        public void onDetach() {
        }

        public void onPurchases(List<UpsightPurchase> purchases) {
        }

        public void onRewards(List<UpsightReward> rewards) {
        }
    }
}
