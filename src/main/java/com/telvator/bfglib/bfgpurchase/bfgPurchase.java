/*
 * Defines the common contract for store-specific purchase back ends: the store type enum, the
 * notification names they post, the abstract lifecycle, inventory, purchase, restore and
 * consumption operations, and a process-wide instance reached through sharedInstance.
 * sharedInstance throws IllegalStateException until g_sharedInstance has been assigned, so no
 * operation can be reached through it before then. handleActivityResult is the one concrete method
 * and by default claims no activity result.
 */
package com.telvator.bfglib.bfgpurchase;

import android.app.Activity;
import android.content.Intent;

import com.telvator.bfglib.bfgutils.bfgLog;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public abstract class bfgPurchase 
{
	/* 	Base class for the store-specific purchase implementations.
		A single shared instance is available once bfgManager has been initialized.
	*/
	
	public enum bfgStoreType
	{
		google,
		amazon,
		debug
	};
	
	/**
	 * Volatile so a value stored by one thread is seen by sharedInstance on any other thread;
	 * protected, so only this package and subclasses can assign it. Null until assigned.
	 */
	protected static volatile bfgPurchase g_sharedInstance = null;
	
	//public constants
	public static final String NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED = "NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED";
	/**
	 * Each notification constant holds exactly its own name as its string value.
	 */
	public static final String NOTIFICATION_BILLING_INITIALIZE_FAILED = "NOTIFICATION_BILLING_INITIALIZE_FAILED";
	public static final String NOTIFICATION_PURCHASE_PRODUCTINFORMATION = "NOTIFICATION_PURCHASE_PRODUCTINFORMATION";
	public static final String NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED = "NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED";
	public static final String NOTIFICATION_PURCHASE_STARTED = "NOTIFICATION_PURCHASE_STARTED";
	public static final String NOTIFICATION_PURCHASE_SUCCEEDED = "NOTIFICATION_PURCHASE_SUCCEEDED";
	public static final String NOTIFICATION_PURCHASE_SUCCEEDED_WITH_RECEIPT = "NOTIFICATION_PURCHASE_SUCCEEDED_WITH_RECEIPT";
	public static final String NOTIFICATION_PURCHASE_FAILED = "NOTIFICATION_PURCHASE_FAILED";
	public static final String NOTIFICATION_PURCHASE_NOTALLOWED = "NOTIFICATION_PURCHASE_NOTALLOWED";
	public static final String NOTIFICATION_PURCHASE_CANCELLED = "NOTIFICATION_PURCHASE_CANCELLED";
	public static final String NOTIFICATION_PURCHASE_REVOKED = "NOTIFICATION_PURCHASE_REVOKED";
	public static final String NOTIFICATION_RESTORE_SUCCEEDED = "NOTIFICATION_RESTORE_SUCCEEDED";
	public static final String NOTIFICATION_RESTORE_FAILED = "NOTIFICATION_RESTORE_FAILED";
	public static final String NOTIFICATION_RESTORE_COMPLETED = "NOTIFICATION_RESTORE_COMPLETED";
	public static final String NOTIFICATION_POST_CURRENT_INVENTORY_SUCCEEDED = "NOTIFICATION_POST_CURRENT_INVENTORY_SUCCEEDED";
	public static final String NOTIFICATION_POST_CURRENT_INVENTORY_FAILED = "NOTIFICATION_POST_CURRENT_INVENTORY_FAILED";
	public static final String NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED = "NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED";
	public static final String NOTIFICATION_PURCHASE_CONSUMPTION_FAILED = "NOTIFICATION_PURCHASE_CONSUMPTION_FAILED";
	public static final String NOTIFICATION_PURCHASE_GETUSERID_SUCCEEDED = "NOTIFICATION_PURCHASE_GETUSERID_SUCCEEDED";
	public static final String NOTIFICATION_PURCHASE_ASKUSER = "NOTIFICATION_PURCHASE_ASKUSER";
	
	public static final String kPurchaseKeyPrefix = "PURCHASEKEY-";
	
	public static final String BFGSETTING_FULLGAMEPURCHASE_KEY = "BFGSETTING_FULLGAMEPURCHASE_KEY";
	
	// our Tag
	protected static final String TAG = "bfgPurchase";
	
	/**
	 * When the field is null it logs at the wtf level and throws rather than returning null, so
	 * callers never receive a null instance; the message tells them to call
	 * bfgManager.initializeWithActivity first.
	 */
	public static bfgPurchase sharedInstance() throws IllegalStateException
	{
		if(g_sharedInstance == null )
		{
			bfgLog.wtf(TAG, "Attempt to use bfgPurchase before initializing bfgManager!");
			throw new IllegalStateException("bfgManager not initialized!  You must call  bfgManager.initializeWithActivity(Activity, Bundle) before using bfgPurchase");
		}
		return g_sharedInstance;
	}
	
	/**
	 * Lifecycle hooks each store implementation supplies; only setupService receives an Activity.
	 */
	public abstract void setupService(Activity activity);				
	public abstract boolean startUsingService();						
	public abstract void stopUsingService();
	public abstract void cleanupService();
	public abstract void resumeUsingService();					
	
	public abstract void setCurrentUserMarketplace(String userMarketplace);
	public abstract void setCurrentUser(String userIDLUA);
	/**
	 * Boolean-returning operations report a result whose meaning each implementation defines; the
	 * overloads take no product, one product name, or a list of names.
	 */
	public abstract boolean postCurrentInventory();				
	public abstract boolean acquireProductInformation();
	public abstract boolean acquireProductInformation(List<String>productNames);
	public abstract boolean acquireProductInformation(String productName);
	public abstract boolean canStartPurchase(String productName);
	public abstract boolean canStartPurchase();
	public abstract boolean beginPurchase(String productName);
	public abstract boolean beginPurchase();
	public abstract void completePurchase(String receipt);
	/**
	 * Restore comes in the same three forms: a list of product names, one name, or none.
	 */
	public abstract void restorePurchase(List<String>productNames);
	public abstract void restorePurchase(String productName);
	public abstract void restorePurchase();
	public abstract PublicInventory getVolatileInventory();
	public abstract void finishPurchase( String receipt );
	/**
	 * Product information is returned as a Hashtable keyed by String, either for all products or
	 * for one product name.
	 */
	public abstract Hashtable<String, Object> productInformation();
	public abstract Hashtable<String, Object> productInformation( String productName );
		
	public abstract void consumePurchase( String receipt );
	public abstract void defineConsumableSKUs(Set<String> skus);
	public abstract String getCurrentUser();
	
	public abstract String getAppstoreName();
	
	/**
	 * Returns false for every request code, result code and intent; an implementation that relies
	 * on activity results must override it.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		return false;
	};
};
