/*
 * Holds process-wide settings for expansion file downloads: the licensing key, the salt and the
 * list of expected expansion files. A single instance is created by initializeWithActivity and
 * cleared by destroy. sharedInstance returns null before initialization and after destroy, so
 * classes that read it depend on that call order. Callers register each file with
 * addExpansionFileInfo. expansionFilesDelivered then checks each registered file on disk through
 * doesFileExist, which compares the saved file's length with the expected size.
 */
package com.telvator.kanji.ExpansionDownloader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GoogleDownloader {
	private static final String TAG = "MARIAGLORUM";
	private Activity rootController;
	private List<GoogleExpansionApkFile> expansionFiles = new ArrayList<GoogleExpansionApkFile>();
    private GoogleExpansionApkFile[] expansionFilesArray;
    private static GoogleDownloader instance = null;
    private byte[] salt;
    private String publicKey;

	public static GoogleDownloader sharedInstance() {
		return instance;
	}

	public static void initializeWithActivity(Activity controller,
			Bundle savedInstanceState) {
		// Later calls are ignored while an instance exists, so the first activity passed stays the
		// root controller.
		if (instance == null) {
			instance = new GoogleDownloader();
			instance.rootController = controller;
			instance.setup(controller, savedInstanceState);
		}
	}

	public static void destroy() {
		if (instance != null)
			instance.shutdown();
		instance = null;
	}

	private void setup(Activity controller, Bundle savedInstanceState) {
	}

	public void shutdown() {

	}

	public Activity getRootController() {
		return rootController;
	}

    public String getPublicKey()
    {
        return this.publicKey;
    }

    public byte[] getSalt()
    {
        return this.salt;
    }

    public void setLicensingInfo(String publicKey, byte[] salt) {
        this.publicKey = publicKey;
        this.salt = salt;
    }

    public void addExpansionFileInfo(boolean isMain, int fileVersion, long fileSize) {
        this.expansionFiles.add(new GoogleExpansionApkFile(isMain, fileVersion, fileSize));
        // The array is rebuilt on every addition so that getExpansionApkFiles reflects the whole
        // list. It stays null until the first file is added.
        this.expansionFilesArray = new GoogleExpansionApkFile[this.expansionFiles.size()];
        this.expansionFiles.toArray(expansionFilesArray);
    }

    public GoogleExpansionApkFile[] getExpansionApkFiles() {
        return this.expansionFilesArray;
    }

    public boolean expansionFilesDelivered(Context store) {
        // Stops at the first file that is missing or has the wrong size, so it returns true only
        // when every registered file matches. At least one addExpansionFileInfo call must come
        // first, since the array is null before that.
        for (GoogleExpansionApkFile xf : this.getExpansionApkFiles()) {
            String fileName = Helpers.getExpansionAPKFileName(store, xf.mIsMain, xf.mFileVersion);
            if (!doesFileExist(store, fileName,
                    xf.mFileSize, false)) {
                Log.v(TAG, "expansionFilesDelivered: " + fileName + " not found");
                return false;
            }
            Log.v(TAG, "expansionFilesDelivered: " + fileName + " found");
        }

        return true;
    }
    public static boolean doesFileExist(Context context, String fileName,
                                        long fileSize, boolean deleteFileOnMismatch) {
        String fileFullPath = Helpers.generateSaveFileName(context, fileName);
        File fileForNewFile = new File(fileFullPath);

        // A missing file and a size mismatch both return false. When deleteFileOnMismatch is true,
        // a file of the wrong size is also deleted.
        if (fileForNewFile.exists()) {
            long fileOnDiskSize = fileForNewFile.length();
            if (fileOnDiskSize == fileSize) {
                Log.v("Helpers", String.format("doesFileExist: OK %s. Actual size: %d.", fileName, fileSize));
                return true;
            } else {
                Log.v("Helpers", String.format("doesFileExist: invalid size %s. Expected size: %d. Actual size: %d.", fileName, fileSize, fileOnDiskSize));
                if (deleteFileOnMismatch) {
                    //Delete the slice since it's been corrupted
                    fileForNewFile.delete();
                } else {
                    Log.v("Helpers", String.format("doesFileExist: file doesn't exist %s.", fileName));
                }
            }
        }
        return false;
    }
}
