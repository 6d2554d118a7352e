/*
 * Gives Upsight a notification builder already set with icons, the default notification sound, the
 * title, the text and auto-cancel, and leaves calling build() to Upsight. The icons depend on the
 * API level: older devices use the app icon, and newer ones use a dedicated small drawable when
 * the app provides one.
 */
package com.telvator.bfglib.bfgPush;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.upsight.android.UpsightContext;
import com.upsight.android.googlepushservices.UpsightPushNotificationBuilderFactory;

/**
 * Custom builder for displaying push notifications.
 */
public class bfgCustomUpsightNotificationBuilderFactory implements UpsightPushNotificationBuilderFactory {
    private static final String NOTIFICATION_SMALL_ICON = "ic_notification_small";

    /**
     * Build the default push notification.
     *
     * build() is not called here; the parameters are set and the builder is returned.
     */
    @Override
    public NotificationCompat.Builder getNotificationBuilder(UpsightContext upsight, String title, String message, String imageUrl) {
        final Uri bellSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap notificationLargeBigFishIcon = null;
        int notificationIcon;
        // Below Lollipop, the launcher icon becomes the small icon and the large icon stays null,
        // so none is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationIcon = upsight.getApplicationInfo().icon;
        } else {
            notificationIcon = upsight.getResources().getIdentifier(NOTIFICATION_SMALL_ICON, "drawable", upsight.getPackageName());
            // getIdentifier returns 0 when no drawable named ic_notification_small exists in the
            // app package. In that case the launcher icon is used, so the small icon is never 0.
            if(notificationIcon == 0) {
                notificationIcon = upsight.getApplicationInfo().icon;
            }

            // On Lollipop and later the launcher icon is also decoded as the large icon, shown
            // beside the small drawable.
            notificationLargeBigFishIcon = BitmapFactory.decodeResource(upsight.getResources(), upsight.getApplicationInfo().icon);
        }

        // Return the builder.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(upsight.getApplicationContext())
                .setSmallIcon(notificationIcon)
                .setLargeIcon(notificationLargeBigFishIcon)
                .setSound(bellSound)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);

        return builder;
    }
}
