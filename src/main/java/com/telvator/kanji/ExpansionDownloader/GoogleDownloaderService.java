package com.telvator.kanji.ExpansionDownloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Download service that takes its licensing key and salt from the GoogleDownloader singleton.
 */
public class GoogleDownloaderService extends DownloaderService {

    @Override
    public String getPublicKey() {
        // Fails with a null instance if the service runs after destroy or before initialization.
        return GoogleDownloader.sharedInstance().getPublicKey();
    }

    @Override
    public byte[] getSALT() {
        return GoogleDownloader.sharedInstance().getSalt();
    }

    // You must use the fully qualified class name for
    // your extended ALARM_RECEIVER below:
    @Override
    public String getAlarmReceiverClassName() {
        return GoogleAlarmReceiver.class.getName();
    }

}
