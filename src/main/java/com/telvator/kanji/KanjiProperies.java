/*
 * Loads the packaged game.properties asset once into a process-wide shared instance and exposes
 * its values through static getters. initializeWithAssets must run first; until then, and after
 * destroy, every static getter returns a default ("", 0 or unknown) instead of reading fields.
 * setup copies the store type, public key and expansion-file sizes and versions into fields at
 * load time, while getStringProperty and getIntProperty read the raw Properties on each call.
 */
package com.telvator.kanji;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class KanjiProperies {
	
	/**
	 * Constant names are lowercase because appstore.type values are matched against them exactly.
	 */
	public enum appStoreType {
		unknown,
		google,
		amazon
	}
	
	/**
	 * Null until initializeWithAssets runs, and null again after destroy.
	 */
	private static KanjiProperies z_sharedInstance = null;
	private static final String TAG = "MARIAGLORUM";
	
	private appStoreType appStore = appStoreType.unknown;
	private String googlePublicKey;
	private int mainObbFileVersion;
	private long mainObbFileSize;
	private int patchObbFileVersion;
	private long patchObbFileSize;
	 
	private Properties properties;
	
	public static KanjiProperies sharedInstance() {
		return KanjiProperies.z_sharedInstance;
	}

	/**
	 * Only the first call loads the file; later calls keep the existing instance and ignore the
	 * given assets.
	 */
	public static void initializeWithAssets(AssetManager assets) {
		if (KanjiProperies.z_sharedInstance == null) {
			KanjiProperies.z_sharedInstance = new KanjiProperies();
			KanjiProperies.z_sharedInstance.setup(assets);
		}
	}

	public static void destroy() {
		if (KanjiProperies.z_sharedInstance != null) {
			KanjiProperies.z_sharedInstance.shutdown();
		}
		
		// Cleared so that a later initializeWithAssets builds a new instance and rereads the file.
		KanjiProperies.z_sharedInstance = null;		
	}
	
	private void shutdown() {
		
	}
	
	/**
	 * Any exception aborts the remaining reads, so fields not yet assigned keep their defaults.
	 * For example, a non-numeric google.obb.main.size leaves the patch size and both versions at
	 * 0.
	 */
	private void setup(AssetManager assets) {
		InputStream propsFile = null;
		try {
			propsFile = assets.open("game.properties");
			this.properties = new Properties();
			this.properties.load(propsFile);
			
			if (this.properties.containsKey("appstore.type")) {
				String appStoreStr = this.properties.getProperty("appstore.type"); 				
				this.appStore = appStoreType.unknown;

				try {
					// valueOf matches names exactly, so "Google" or " google" throws and falls
					// back to unknown.
					this.appStore = appStoreType.valueOf(appStoreStr);
				} catch (Exception e) {
					Log.v(TAG, "Unable to parse appstore.type: " + e.getMessage(), e);
					this.appStore = appStoreType.unknown;
				}
			
				Log.v(TAG, "appstore.type=[" + appStoreStr + "] [" + this.appStore.toString() + "]");
			}
			
			// A missing key yields "" rather than null.
			this.googlePublicKey = this.properties.getProperty("google.public-key", "");
			
			if (this.properties.containsKey("google.obb.main.size")) {
				this.mainObbFileSize = Long.parseLong(this.properties.getProperty("google.obb.main.size"));
			}

			if (this.properties.containsKey("google.obb.patch.size")) {
				this.patchObbFileSize = Long.parseLong(this.properties.getProperty("google.obb.patch.size"));
			}

			if (this.properties.containsKey("google.obb.main.version")) {
				this.mainObbFileVersion = Integer.parseInt(this.properties.getProperty("google.obb.main.version"));
			}

			if (this.properties.containsKey("google.obb.patch.version")) {
				this.patchObbFileVersion = Integer.parseInt(this.properties.getProperty("google.obb.patch.version"));
			}
			
			Log.v(TAG, String.format("Successfully loaded game.properties. appStore: %s, mainObbFileSize: %d, mainObbFileVersion: %d", this.appStore.toString(), this.mainObbFileSize, this.mainObbFileVersion));
		} catch (Exception e) {
			Log.v(TAG, "Failed to open game.properties: " + e.getMessage(), e);
		} finally {
			if (propsFile != null) {
				try {
					propsFile.close();
				} catch (IOException e) {
					Log.v(TAG, "Failed to close game.properties: " + e.getMessage(), e);
				}
			}
		}
	}

	public Properties getProperties() {
		return this.properties;
	}
	
	public static appStoreType getAppStore() {
		if (KanjiProperies.sharedInstance() == null) return appStoreType.unknown;
		return KanjiProperies.sharedInstance().appStore;
	}
	
	public static String getGooglePublicKey() {
		if (KanjiProperies.sharedInstance() == null) return "";	
		return KanjiProperies.sharedInstance().googlePublicKey;
	}
	
	public static long getMainObbFileSize() {
		if (KanjiProperies.sharedInstance() == null) return 0;
		return KanjiProperies.sharedInstance().mainObbFileSize;
	}
	
	public static long getPatchObbFileSize() {
		if (KanjiProperies.sharedInstance() == null) return 0;
		return KanjiProperies.sharedInstance().patchObbFileSize;
	}
	
	public static int getMainObbFileVersion() {
		if (KanjiProperies.sharedInstance() == null) return 0;
		return KanjiProperies.sharedInstance().mainObbFileVersion;
	}
	
	public static int getPatchObbFileVersion() {
		if (KanjiProperies.sharedInstance() == null) return 0;
		return KanjiProperies.sharedInstance().patchObbFileVersion;
	}

	public static String getStringProperty(String propertyName) {
		if (KanjiProperies.sharedInstance() == null) return "";
		return KanjiProperies.sharedInstance().properties.getProperty(propertyName, "");
	}

	/**
	 * A missing key or no instance gives 0, but a present non-integer value throws
	 * NumberFormatException to the caller.
	 */
	public static int getIntProperty(String propertyName) {
		if (KanjiProperies.sharedInstance() == null || !KanjiProperies.sharedInstance().properties.containsKey(propertyName)) return 0;
		return Integer.parseInt(KanjiProperies.sharedInstance().properties.getProperty(propertyName));
	}
}
