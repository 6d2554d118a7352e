/*
 * Broadcast receiver that, on every broadcast it receives, asks the downloader library's
 * marshaller to start GoogleDownloaderService if required.
 */
package com.telvator.kanji.ExpansionDownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class GoogleAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {
      try {
          Log.v("MARIAGLORUM", "GoogleAlarmReceiver onReceive");
          // The received intent and the service class go straight to the library; a
          // NameNotFoundException from it is printed and swallowed.
          DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, GoogleDownloaderService.class);
      } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
      }
    }
}
