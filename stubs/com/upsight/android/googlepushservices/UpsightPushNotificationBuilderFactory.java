/*
 * Stand-in for the Upsight Android SDK's push notification builder factory
 * (com.upsight.android.googlepushservices.UpsightPushNotificationBuilderFactory), which no package
 * registry serves. No Upsight push ever arrives, so nothing here calls it.
 */
package com.upsight.android.googlepushservices;

import android.support.v4.app.NotificationCompat;

import com.upsight.android.UpsightContext;

public interface UpsightPushNotificationBuilderFactory {

    NotificationCompat.Builder getNotificationBuilder(UpsightContext upsight, String title, String message, String imageUrl);
}
