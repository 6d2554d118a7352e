/*
 * Stand-in for the APK-expansion downloader library's helpers
 * (com.google.android.vending.expansion.downloader.Helpers), which no package registry serves.
 * Expansion files are named and placed as the Play store delivers them: main|patch.<version>.<package>.obb
 * in Android/obb/<package> on the shared storage.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb"
                + File.separator + c.getPackageName() + File.separator + fileName;
    }
}
