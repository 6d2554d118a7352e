/*
 * Stand-in for the APK-expansion downloader library's download service
 * (com.google.android.vending.expansion.downloader.impl.DownloaderService), which no package
 * registry serves. The download needs the Play licence check, which always refuses here, so the
 * service downloads nothing and cannot be bound.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {

    /** The app's licensing public key. */
    public abstract String getPublicKey();

    /** The salt for the licence obfuscator. */
    public abstract byte[] getSALT();

    /** The fully qualified class name of the app's alarm receiver. */
    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
