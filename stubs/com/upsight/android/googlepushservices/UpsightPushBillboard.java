/*
 * Stand-in for the Upsight Android SDK's push billboard
 * (com.upsight.android.googlepushservices.UpsightPushBillboard), which no package registry serves.
 * No push content ever arrives, so the billboard it makes never shows anything.
 */
package com.upsight.android.googlepushservices;

import com.upsight.android.UpsightContext;
import com.upsight.android.marketing.UpsightBillboard;
import com.upsight.android.marketing.UpsightBillboardHandlers;

public class UpsightPushBillboard {

    public static UpsightBillboard create(UpsightContext upsight, UpsightBillboardHandlers.DefaultHandler handler) {
        return UpsightBillboard.create(upsight, null, handler);
    }
}
