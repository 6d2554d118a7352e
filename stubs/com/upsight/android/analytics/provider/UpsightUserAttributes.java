/*
 * Stand-in for the Upsight Android SDK's user attributes
 * (com.upsight.android.analytics.provider.UpsightUserAttributes), which no package registry
 * serves. Nothing is sent anywhere.
 */
package com.upsight.android.analytics.provider;

public class UpsightUserAttributes {

    public static void put(UpsightSessionContext session, String key, String value) {
    }
}
