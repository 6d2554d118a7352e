/*
 * Stand-in for the Upsight Android SDK's entry point (com.upsight.android.Upsight), which no
 * package registry serves. It only makes the SDK context; there is no Upsight service behind it.
 */
package com.upsight.android;

import android.content.Context;

public class Upsight {

    public static UpsightContext createContext(Context context) {
        return new UpsightContext(context.getApplicationContext());
    }
}
