/*
 * Drives the bfgPurchase service for one configured product and turns its notifications into
 * results for the game. initialize stores the product id, starts the service and registers this
 * object as an observer, so that named NSNotificationCenter notifications call the matching public
 * handler methods. beginPurchase and restorePurchase check for a connection, the revoked state
 * (restore only), product information and whether a purchase can start, and report failure at once
 * when a check fails. Otherwise the outcome comes later through the handlers. Results reach the
 * game as Runnables queued through BfgLibWrapper.setEvent, which call onBfgSdkMethodResponse with
 * a purchase or restore method id and 1 for success or 0 for failure.
 */
package com.telvator.kanji;

import android.app.Activity;
import android.util.Log;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;

import java.util.Hashtable;

public class BfgLibPurchaseWrapper
{
	private static final String TAG = "MARIAGLORUM-IAP"; 

    /**
     * Used by the no-argument getInfo, beginPurchase and restorePurchase. Succeeded notifications
     * compare their product id with it, ignoring case.
     */
    private String purchaseProductId;

    /**
     * getInfo will not query the service while this is false. The pause and resume handlers only
     * touch the service when it is true. It is set by startUsingService and changed again by the
     * billing-init notifications.
     */
    private boolean billingAvailable = false;
    /**
     * Once true, getInfo returns true without asking the service again. Only the
     * product-information-failed notification clears it.
     */
    private boolean productInformationAcquired = false;
    /**
     * When getInfo fails inside beginPurchase or restorePurchase, this remembers the product so
     * the product-information notification can replay the action. Every result handler clears it.
     */
    private String purchaseInProgressProductId;
    /**
     * Holds one of the BFPURCHASE_ACTION values below and pairs with purchaseInProgressProductId.
     */
    private int purchaseInProgressActionId = 0;
    /**
     * Set only once a restore is handed to the service. It lets notification_restore_completed
     * tell whether a restore it started is still unanswered.
     */
    private boolean restoreInProgress = false;
    /**
     * Used as a set: key and value are both the product id. isRevoked consults it.
     */
    private Hashtable<String, String> revokedProducts = new Hashtable<String, String>();

    public static final int BFPURCHASE_ACTION_NONE = 0;
    public static final int BFPURCHASE_ACTION_PURCHASE = 1;
    public static final int BFPURCHASE_ACTION_RESTORE = 2;

    // ----------------------
    // Init
    // ----------------------
    public void initialize(Activity controller, String productId)
    {
        purchaseProductId = productId;

        // Setup service           
        bfgPurchase.sharedInstance().setupService(controller);
        // A true result marks billing as available right away. The billing-init notifications may
        // change that later.
        if (bfgPurchase.sharedInstance().startUsingService()) {
        	billingAvailable = true;
            Log.v(TAG, "startUsingService OK");
        }
        else {
        	billingAvailable = false;
        	Log.v(TAG, "startUsingService failed");
        }
        
        setup();
    }

    private void setup()
    {
        // Add NSNotificationCenter observers
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_gotuserid", "NOTIFICATION_PURCHASE_GETUSERID_SUCCEEDED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_productinformation", "NOTIFICATION_PURCHASE_PRODUCTINFORMATION", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_productinformation_failed", "NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED", null);

        NSNotificationCenter.defaultCenter().addObserver(this, "notification_askuser", "NOTIFICATION_PURCHASE_ASKUSER", null);

        NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_succeeded", "NOTIFICATION_PURCHASE_SUCCEEDED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_failed", "NOTIFICATION_PURCHASE_FAILED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_revoked", "NOTIFICATION_PURCHASE_REVOKED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_cancelled", "NOTIFICATION_PURCHASE_CANCELLED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_restore_succeeded", "NOTIFICATION_RESTORE_SUCCEEDED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_restore_failed", "NOTIFICATION_RESTORE_FAILED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_restore_completed", "NOTIFICATION_RESTORE_COMPLETED", null);
        
        // App pause and resume notifications stop and resume the service.
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_application_resumed", "bfg_app_resume", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_application_paused", "bfg_app_pause", null);

        // A promotion can start a purchase directly, without going through beginPurchase's checks.
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_playhaven_virtual_good_promotion", "BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE", null);
        
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_billing_init_succeeded", "NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_billing_init_failed", "NOTIFICATION_BILLING_INITIALIZE_FAILED", null);
    }

    private void shutdown()
    {
        // Remove NSNotificationCenter observers and cleanup
        NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
        // After this, no notifications reach this object.
        if (nc != null) nc.removeObserver(this);

        try {
            bfgPurchase.sharedInstance().cleanupService();
        }
        catch (IllegalStateException e) {
        	Log.v(TAG, "bfgPurchase has already been cleaned up!");
        }
        
        revokedProducts.clear();
        // With the table gone, isRevoked returns false.
        revokedProducts = null;
    }

    // ----------------------
    // bfgLib Notification Callbacks
    // ----------------------
    
    public void notification_application_resumed(NSNotification notification)
    {
        Log.v(TAG, "notification_application_resumed called.");
        if( billingAvailable)
            bfgPurchase.sharedInstance().resumeUsingService();
    }

    public void notification_application_paused(NSNotification notification)
    {
        Log.v(TAG, "notification_application_paused called.");
        if( billingAvailable)
            bfgPurchase.sharedInstance().stopUsingService();
    }

    public void notification_gotuserid(NSNotification notification)
    {
        Log.v(TAG, "notification_gotuserid called: " + notification.getObject());
    }

    public void notification_productinformation(NSNotification notification)
    {
        // successfully acquired product information
        productInformationAcquired = true;

        // Looks up the configured product, not the id in the notification. Price and description
        // are only logged.
        Hashtable<String, Object> pinfo = bfgPurchase.sharedInstance().productInformation(purchaseProductId);

        String price = (String)pinfo.get("price");
        String description = (String)pinfo.get("description");

        Log.v(TAG, String.format("Notification Product Information: '%s'\n\tDesc:\t'%s'\n\tPrice:\t'%s'", (String)notification.getObject(), description, price));

        // Replays a purchase or restore that failed for lack of information. Example:
        // beginPurchase("x") finds getInfo false, stores "x" with ACTION_PURCHASE and reports
        // failure. When this notification arrives, beginPurchase("x") runs again and now passes
        // getInfo because the flag above is true.
        if( purchaseInProgressProductId != null) {
            // there was an in-progress purchase waiting for product information
        	if(purchaseInProgressActionId == BFPURCHASE_ACTION_PURCHASE) {
        		beginPurchase(purchaseInProgressProductId); 
        	}
        	else if( purchaseInProgressActionId == BFPURCHASE_ACTION_RESTORE) {
        		restorePurchase(purchaseInProgressProductId);
        	}        	
        	
            // Cleared after the replay. The replayed call cannot set it again, because getInfo now
            // returns true.
            purchaseInProgressProductId = null;
            purchaseInProgressActionId = BFPURCHASE_ACTION_NONE;
        }
    }

    public void notification_productinformation_failed(NSNotification notification)
    {
        // product information not acquired successfully
        Log.v(TAG, "notification_productinformation_failed called: " + (String)notification.getObject());
        productInformationAcquired = false;

        // Drops the pending action only when the failure names the same product, ignoring case.
        if( (purchaseInProgressProductId != null) && purchaseInProgressProductId.equalsIgnoreCase((String)notification.getObject())) {
            purchaseInProgressProductId = null;
            purchaseInProgressActionId = BFPURCHASE_ACTION_NONE;
        }
    }

    public void notification_askuser(NSNotification notification)
    {
        Log.v(TAG, "notification_askuser called.");

        // just continue with the purchase
        bfgPurchase.sharedInstance().completePurchase((String)notification.getObject());
    }

    public void notification_purchase_succeeded(NSNotification notification)
    {
    	String productId = (String)notification.getObject();
        Log.v(TAG, "notification_purchase_succeeded called: " + productId);
        purchaseInProgressProductId = null;
        purchaseInProgressActionId = BFPURCHASE_ACTION_NONE;
        
        // Only report success if the product in this callback matches our current product id.
        if( productId.equalsIgnoreCase(purchaseProductId)) {
        	onPurchaseSucceeded();
        }
        else {
            onPurchaseFailed();
        }
    }
    
    private void onPurchaseSucceeded() {
		// The queued Runnable reports the purchase method id with a last argument of 1 for
		// success; onPurchaseFailed passes 0.
		BfgLibWrapper.setEvent(new Runnable() {
			public void run() {
				BfgLibWrapper.onBfgSdkMethodResponse(BfgLibWrapper.sharedInstance(), BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_PURCHASE, 0, 1);
			}
		});    
    }

    public void notification_purchase_failed(NSNotification notification)
    {
        Log.v(TAG, "notification_purchase_failed called");
        purchaseInProgressProductId = null;
        purchaseInProgressActionId = BFPURCHASE_ACTION_NONE;
        
        onPurchaseFailed();
    }

    private void onPurchaseFailed() {
		BfgLibWrapper.setEvent(new Runnable() {
			public void run() {
				BfgLibWrapper.onBfgSdkMethodResponse(BfgLibWrapper.sharedInstance(), BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_PURCHASE, 0, 0);
			}
		});    		
    }
    
    public void notification_purchase_revoked(NSNotification notification)
    {
        Log.v(TAG, "notification_purchase_revoked called");
        purchaseInProgressProductId = null;
        purchaseInProgressActionId = BFPURCHASE_ACTION_NONE;
       
        // Records the configured product, whatever the notification carries. Afterwards
        // restorePurchase fails at its isRevoked check.
        if( revokedProducts.containsKey(purchaseProductId) == false) {
            revokedProducts.put(purchaseProductId, purchaseProductId);
        }

        onPurchaseFailed();
    }

    private boolean isRevoked() {
    	// Returns false when no product is configured or shutdown has dropped the table.
    	return ((revokedProducts != null) && (purchaseProductId != null)) ? revokedProducts.containsKey(purchaseProductId) : false;
    }
    
    public void notification_purchase_cancelled(NSNotification notification)
    {
        Log.v(TAG, "notification_purchase_cancelled called");
        purchaseInProgressProductId = null;
        purchaseInProgressActionId =  BFPURCHASE_ACTION_NONE;
        
        onPurchaseFailed();
    }

    public void notification_restore_succeeded(NSNotification notification)
    {
        String productId = (String)notification.getObject();
    	
        Log.v(TAG, "notification_restore_succeeded called: " + productId);
        // Clearing the flag stops notification_restore_completed from reporting a second result
        // for the same restore.
        restoreInProgress = false;
        purchaseInProgressProductId = null;
        purchaseInProgressActionId = BFPURCHASE_ACTION_NONE;
        
        if( productId.equalsIgnoreCase(purchaseProductId)) {
        	onRestoreSucceeded();
        }
        else {
            onRestoreFailed();
        }
    }
    
    private void onRestoreSucceeded() {
		BfgLibWrapper.setEvent(new Runnable() {
			public void run() {
				BfgLibWrapper.onBfgSdkMethodResponse(BfgLibWrapper.sharedInstance(), BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_RESTORE_PURCHASE, 0, 1);
			}
		});    	
    }

    public void notification_restore_failed(NSNotification notification)
    {
        Log.v(TAG, "notification_restore_failed called.");
        restoreInProgress = false;
        purchaseInProgressProductId = null;
        purchaseInProgressActionId = BFPURCHASE_ACTION_NONE;
        
        onRestoreFailed();
    }

    public void notification_restore_completed(NSNotification notification)
    {
        Log.v(TAG, "notification_restore_completed called.");
        // The store owns nothing to restore: a restore started here that got no answer fails.
        if( restoreInProgress) {
            // If a succeeded or failed handler already cleared the flag, nothing more is reported,
            // so each restore started here gets a single result.
            restoreInProgress = false;
            onRestoreFailed();
        }
    }
	
    private void onRestoreFailed() {
		BfgLibWrapper.setEvent(new Runnable() {
			public void run() {
				BfgLibWrapper.onBfgSdkMethodResponse(BfgLibWrapper.sharedInstance(), BfgLibWrapper.METHOD_SDK_BFG_ANDROID_GDN_RESTORE_PURCHASE, 0, 0);
			}
		});    	
    }

    public void notification_playhaven_virtual_good_promotion(NSNotification notification)
    {
        // The notification object must be a Hashtable holding a purchaseProductID entry. The
        // purchase's result comes through the same handlers, which report failure if the id
        // differs from the configured one.
        String pID = ((Hashtable)notification.getObject()).get("purchaseProductID").toString();

        Log.v(TAG, "notification_playhaven_virtual_good_promotion called; purchase productID: " + pID);

        bfgPurchase.sharedInstance().acquireProductInformation(pID);
        bfgPurchase.sharedInstance().beginPurchase(pID);
    }

    // ----------------------
    // Billing Callbacks
    // ----------------------
    
    public void notification_billing_init_succeeded(NSNotification notification)
    {
        Log.v(TAG, "notification_billing_init_succeeded called.");
        billingAvailable = true;

        // Requests information for the configured product. The answer comes through the
        // product-information notifications.
        getInfo();
    }

    public void notification_billing_init_failed(NSNotification notification)
    {
        Log.v(TAG, "notification_billing_init_failed called.");
        billingAvailable = false;
    }

    // ----------------------
    // Manually Initiated
    // ----------------------
    public boolean getInfo()
    {
    	return getInfo( purchaseProductId);
    }
    
    public boolean getInfo(String productid)
    {
    	boolean result = false;
    	boolean ok = false;
    	Log.v(TAG, "getInfo: " + productid);
    	
    	// A cached success is checked first, so this returns true even if billing later became
    	// unavailable.
    	if( productInformationAcquired) {
    		Log.v(TAG, "getInfo: previously succeeded " + productid);
    		ok = true;
    	}
    	else if( billingAvailable == false) {
    		Log.v(TAG, "getInfo: billing is not available: " + productid);
    	}
    	else if( BfgLibWrapper.checkForInternetConnection() == false) {
    		Log.v(TAG, "getInfo: no connection" + productid);
    	}
    	else {
    		try {
    			// The flag for acquired information is not set here. Only the notification handler
    			// sets it, so until that arrives each call asks the service again.
    			result = bfgPurchase.sharedInstance().acquireProductInformation(productid);
    			if( result) {
    				Log.v(TAG, "getInfo succeeded");
    			}
    			else {
        			Log.v(TAG, "getInfo failed");
    			}
    		}
    		catch( Exception e) {
    			// Any exception leaves result false, so getInfo returns false.
    			Log.v(TAG, "getInfo failed with error", e);
    		}
    		ok = result;
    	}
    	
    	return ok;
    }
    
    public void beginPurchase()
    {
    	beginPurchase( purchaseProductId);
    }
    
    public void beginPurchase(String productid)
    {
        Log.v(TAG, "beginPurchase: " + productid);

        if( !BfgLibWrapper.bfgManagerCheckForInternetConnection(true)) {
            Log.v(TAG, "beginPurchase no connection: " + productid);
            
            // no internet connection... 
            onPurchaseFailed();
        }
        else if( getInfo(productid) == false) {
            Log.v(TAG, "No product information for product: " + productid);

            // Failure is reported now, but the pending action lets the product-information
            // notification retry. The game can therefore see a failure followed by a real result.
            purchaseInProgressProductId = productid;
            purchaseInProgressActionId = BFPURCHASE_ACTION_PURCHASE;
            
            // no product information... 
            onPurchaseFailed();
        }
        else if (!bfgPurchase.sharedInstance().canStartPurchase(productid))
        {
            Log.v(TAG, "beginPurchase can't start purchase: " + productid);
            
            // can't start a purchase
            onPurchaseFailed();
        }
        else {
            Log.v(TAG, "beginPurchase: call " + productid);

            // attempt the purchase
            if (bfgPurchase.sharedInstance().beginPurchase(productid) == false)
            {
                // unable to start the purchase
                Log.v(TAG, "beginPurchase failed");
            }
            else {
                Log.v(TAG, "beginPurchase succeeded");
                
                // the result is reported from the notification handlers
            }
        }
    }

    public void restorePurchase()
    {
    	restorePurchase( purchaseProductId);
    }

    public void restorePurchase(String productid)
    {
        Log.v(TAG, "restorePurchase: " + productid);

        if( !BfgLibWrapper.bfgManagerCheckForInternetConnection(true)) {
            Log.v(TAG, "restorePurchase no connection: " + productid);
            
            // no internet connection... 
            onRestoreFailed();
        }
        else if( isRevoked()) {
            Log.v(TAG, "Purchase was revoked previously for product: " + productid);
            
        	// this product was revoked
            onRestoreFailed();
        }
        else if(getInfo(productid) == false) {
            Log.v(TAG, "No product information for product: " + productid);
            
            // need purchase information for restore
            purchaseInProgressProductId = productid;
            purchaseInProgressActionId = BFPURCHASE_ACTION_RESTORE;
            
            // no product information... 
            onRestoreFailed();
        }
        else if (!bfgPurchase.sharedInstance().canStartPurchase(productid))
        {
            Log.v(TAG, "restorePurchase can't start purchase: " + productid);
        	
            // can't start a purchase
            onRestoreFailed();
        }
        else {
            Log.v(TAG, "restorePurchase: call  " + productid);
            // attempt the restore
            restoreInProgress = true;
            bfgPurchase.sharedInstance().restorePurchase(productid);
        }
    }
}
