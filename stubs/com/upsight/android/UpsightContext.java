/*
 * Stand-in for the Upsight Android SDK's context (com.upsight.android.UpsightContext), which no
 * package registry serves: the app context that the SDK calls are made with.
 */
package com.upsight.android;

import android.content.Context;
import android.content.ContextWrapper;

public class UpsightContext extends ContextWrapper {

    UpsightContext(Context base) {
        super(base);
    }
}
