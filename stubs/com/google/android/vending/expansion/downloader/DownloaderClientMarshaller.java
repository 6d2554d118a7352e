/*
 * Stand-in for the APK-expansion downloader library's client entry point
 * (com.google.android.vending.expansion.downloader.DownloaderClientMarshaller), which no package
 * registry serves. A download needs the Play licence check to hand out the files' addresses; a
 * licence check always refuses here, so no download service is started.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class DownloaderClientMarshaller {

    public static void startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
    }
}
