/*
 * Runs Amazon purchase verification as a lazily created singleton that listens on the notification
 * center. start sends a health check and remembers the product id. Either health-check result
 * begins the Amazon purchase for that id and stores a server time, taken from the notification or
 * from the adjusted local clock. onPurchaseFinished stamps the purchase with that time and the
 * session id, posts purchase results according to VMODE, and reports the purchase to the services.
 * The services' success or failure notifications become verification-ended notifications.
 */
package com.telvator.bfglib.bfgpurchase;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgTimeManager;
import com.telvator.bfglib.bfgreporting.bfgPurchaseParams;
import com.telvator.bfglib.bfgutils.bfgLog;

public class bfgVerificationAmazon extends bfgVerification {
    private static final String TAG = "bfgVerificationAmazon";
    
	/**
	 * Created and registered by sharedInstance. destroy clears it, so the next call creates and
	 * registers a new one.
	 */
	private static bfgVerificationAmazon instance = null;
	
	// access to singleton instance
	public synchronized static bfgVerificationAmazon sharedInstance()
	{
		// sharedInstance is synchronized, so concurrent first calls create and register only one
		// instance.
		if (instance == null)
		{
			instance = new bfgVerificationAmazon();
			instance.setup();
		}
		return instance;
	}

	// forgets the instance with its observers, so the next purchase service gets one that observes
	// the notification center of its own start
	public synchronized static void destroy()
	{
		// Observers are removed only when a default center exists; the instance is cleared either
		// way.
		if (instance != null && NSNotificationCenter.defaultCenter() != null)
		{
			NSNotificationCenter.defaultCenter().removeObserver(instance);
		}
		instance = null;
	}

	private bfgVerificationAmazon()
	{
	}

	@Override
	protected void setup()
	{
		// The second argument strings match the handler method names below, so renaming a handler
		// means changing its string here too.
		NSNotificationCenter.defaultCenter().addObserver(this, "notification_health_check_successful", "NOTIFICATION_HEALTH_CHECK_SUCCEEDED", null);
		NSNotificationCenter.defaultCenter().addObserver(this, "notification_health_check_failed", "NOTIFICATION_HEALTH_CHECK_FAILED", null);
		NSNotificationCenter.defaultCenter().addObserver(this, "notification_reporting_event_failed", "reporting_event_failed", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_reporting_event_succeeded", "reporting_event_succeeded", null);
        
		setVMode(); // apply the saved verification mode
	}
	
	public void start(String product_id)
	{
		// The purchase itself starts later, when one of the health-check notifications arrives.
		bfgPurchaseHealthCheck.sharedInstance().sendHealthCheckRequest();
		_current_sku = product_id;
	}
	
	@Override
	protected boolean client_verification(Purchase purchase, String server_time)
	{
		// Always accepts, so in VMODE 1 both purchase notifications report success.
		return true;
	}
	
    // purchase succeeded, store state and attempt to record the transaction serverside
    public void onPurchaseFinished(AmazonPurchase purchase)
    {
        bfgLog.d(TAG, "BFG SDK - Purchase succeeded: " + purchase.getItemString());
        
        //start sending verification notifications
    	sendVerificationStartedNotification(_current_sku);
        
    	// If no health-check result has arrived yet, _server_tx_time is still null.
    	// sendSDKPurchaseServicesRequest then fills in the current time.
    	purchase.setServerTxTime(_server_tx_time);
    	purchase.setPlaySessionId((String) bfgSettings.get("session_id", ""));
    	
        ((bfgPurchaseAmazon) bfgPurchaseAmazon.sharedInstance()).cancelPurchase(purchase.getSku());
        
    	// VMODE 1 and 4 post the same successful purchase notifications. Any other value posts
    	// none, but the purchase is still reported below.
    	if(VMODE == 1)
    	{
    		boolean verification_result = client_verification(purchase, "");
    		sendPurchaseNotification(verification_result, purchase.getSku());
    		sendPurchaseNotificationWithReceipt(verification_result, purchase);
    	}
    	else if(VMODE == 4)
    	{
    		sendPurchaseNotification(true, purchase.getSku());
    		sendPurchaseNotificationWithReceipt(true, purchase);
    	}
    	// Reporting comes last; its outcome arrives through the reporting_event handlers below.
    	sendSDKPurchaseServicesRequest(purchase);
    }
    
    // failure to verify with services, report verification as failed
    public void notification_reporting_event_failed(NSNotification notification) {
        // Notifications that carry no purchase parameters are ignored, so other reporting events
        // do not end a verification.
        bfgPurchaseParams purchaseParams = getPurchaseParamsFromNotification(notification);
        if (purchaseParams != null) {
            sendVerificationEndedNotification(false, purchaseParams.productId);
        }
    }
    
    // verification indeed succeeded
    public void notification_reporting_event_succeeded(NSNotification notification) {
        bfgPurchaseParams purchaseParams = getPurchaseParamsFromNotification(notification);
        if (purchaseParams != null) {
            sendVerificationEndedNotification(true, purchaseParams.productId);
        }
    }
    
    /**
     * The purchase begins before the server time is stored. The notification object must be a
     * String of epoch seconds that fits an int.
     */
    public void notification_health_check_successful(NSNotification notification)
    {
    	((bfgPurchaseAmazon) bfgPurchaseAmazon.sharedInstance())._beginPurchase(_current_sku);
    	storeServerTime((String) notification.getObject());
    }
    
    /**
     * A failed health check still begins the purchase, and the adjusted local time stands in for
     * the server time.
     */
    public void notification_health_check_failed(NSNotification notification)
    {
    	((bfgPurchaseAmazon) bfgPurchaseAmazon.sharedInstance())._beginPurchase(_current_sku);
    	
    	// fallback: if the health check failed, use the adjusted local time
    	String client_ts = String.valueOf(bfgTimeManager.sharedInstance().adjustedDate().getTime()/1000);	
    	storeServerTime(client_ts);
    }
}
