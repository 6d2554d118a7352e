/*
 * Stand-in for the APK-expansion downloader library's client entry point
 * (com.google.android.vending.expansion.downloader.DownloaderClientMarshaller), which no package
 * registry serves. It starts the app's download service, as the library does when files are missing;
 * the service needs the Play licence check to learn the files' addresses, and that always refuses here.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class DownloaderClientMarshaller {

    public static void startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        context.startService(new Intent(context, serviceClass));
    }

    public static void startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        context.startService(new Intent(context, serviceClass));
    }
}
