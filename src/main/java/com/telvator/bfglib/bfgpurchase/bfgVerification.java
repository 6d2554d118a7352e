/*
 * Base class for purchase verification. It posts verification and purchase notifications through
 * the default notification center, keeps the verification mode and an adjusted server time, and
 * sends each purchase to a store-specific purchase reporting endpoint. Subclasses supply setup and
 * client_verification and drive the flow. The reporting result returns as a notification, whose
 * purchase parameters are read back with getPurchaseParamsFromNotification. Every post is skipped
 * when there is no default notification center.
 */
package com.telvator.bfglib.bfgpurchase;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgConsts;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgreporting.bfgMTSWrapperParams;
import com.telvator.bfglib.bfgreporting.bfgPurchaseParams;
import com.telvator.bfglib.bfgreporting.bfgReportableEvent;
import com.telvator.bfglib.bfgreporting.bfgReporting;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.util.Date;

public abstract class bfgVerification {
	
    // notifications which are sent to report results of verification
    public static final String NOTIFICATION_VERIFICATION_STARTED = "NOTIFICATION_VERIFICATION_STARTED";
    public static final String NOTIFICATION_VERIFICATION_SUCCEEDED = "NOTIFICATION_VERIFICATION_SUCCEEDED";
    public static final String NOTIFICATION_VERIFICATION_FAILED = "NOTIFICATION_VERIFICATION_FAILED";
    
	// verification mode for controlling client/server verification behavior
	protected int VMODE = 1;
	
	// server time reported by the health check (or local fallback), less ten minutes
	protected String _server_tx_time;
	/**
	 * Product id of the purchase in progress. A subclass sets it when verification starts and uses
	 * it in the started notification.
	 */
	protected String _current_sku;
	
	//////////////////////////////////////////////////////////////
	// Controller
	//////////////////////////////////////////////////////////////
	
	protected void sendVerificationStartedNotification(String productid)
	{
		// Without a default center the notification is dropped silently and the caller gets no
		// error.
		if (NSNotificationCenter.defaultCenter() != null)
		{
			NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(NOTIFICATION_VERIFICATION_STARTED, productid), 0L);
		}
	}

	protected void sendVerificationEndedNotification(boolean bMsg, String productid)
	{
		if (NSNotificationCenter.defaultCenter() != null)
		{
			String s = bMsg ? NOTIFICATION_VERIFICATION_SUCCEEDED : NOTIFICATION_VERIFICATION_FAILED;
			NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(s, productid), 0L);
		}
	}
	
	// posts NOTIFICATION_PURCHASE_SUCCEEDED/NOTIFICATION_PURCHASE_FAILED notifications
	protected void sendPurchaseNotification(boolean bMsg, String productid)
	{
		if (NSNotificationCenter.defaultCenter() != null)
		{
			String msg = bMsg ? "NOTIFICATION_PURCHASE_SUCCEEDED" : "NOTIFICATION_PURCHASE_FAILED";
			NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(msg, productid), 0L);		
		}
		
	}
	
	// posts NOTIFICATION_PURCHASE_SUCCEEDED_WITH_RECEIPT notifications
	protected void sendPurchaseNotificationWithReceipt(boolean bMsg, Purchase purchase)
	{
		if (NSNotificationCenter.defaultCenter() != null)
		{
			// Only a successful result is posted with its receipt. A false result posts nothing
			// here, so listeners of this notification never receive failures.
			if (bMsg)
			{
				String msg = "NOTIFICATION_PURCHASE_SUCCEEDED_WITH_RECEIPT";
				NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(msg, purchase), 0L);
			}
		}
	}
	
	/**
	 * Keeps the given epoch seconds less 600; for example "1000000" becomes "999400". The string
	 * must be a decimal that fits an int. Otherwise parseInt throws NumberFormatException, and
	 * _server_tx_time keeps the unadjusted string assigned just before.
	 */
	protected void storeServerTime(String serverTxTime)
	{
		_server_tx_time = serverTxTime;
		// subtract 10 minutes from the server's epoch ts
		int original_time = Integer.parseInt(_server_tx_time);
		_server_tx_time = Integer.toString(original_time - (60*10));
	}
	
	// apply the saved verification mode
	public void setVMode()
	{
		String saved_vmode = bfgSettings.getString("vmode", "not_set");
		
		String vmode_1_str;
		String vmode_4_str;
		try {
			bfgCrypto crypto = new bfgCrypto();
			// Both candidate strings are derived from the app identifier by bfgCrypto, then
			// compared with the saved setting.
			vmode_1_str = new String(crypto.genVmodeOne(bfgUtils.getAppIdentifier().getBytes(), bfgConsts.CONST_BYTE_KEY, bfgConsts.CONST_BYTE_KEY));
			vmode_4_str = new String(crypto.genVmodeFour(bfgUtils.getAppIdentifier().getBytes(), bfgConsts.CONST_BYTE_KEY, bfgConsts.CONST_BYTE_KEY));
		} catch (LinkageError e) {
			// bfgCrypto's native library is not loaded: no mode can be matched, so VMODE stays as it is
			return;
		}
		
		// VMODE can only become 1 or 4 here. A saved value that matches neither candidate leaves
		// VMODE at its current value, which starts at 1.
		if(saved_vmode.equals(vmode_1_str))
		{
			VMODE = 1;
		}
		else if(saved_vmode.equals(vmode_4_str))
		{
			VMODE = 4;
		}
	}
	
	//////////////////////////////////////////////////////////////
	// Abstract methods that must be implemented in derived classes
	//////////////////////////////////////////////////////////////
	protected abstract void setup();

	protected abstract boolean client_verification(Purchase purchase, String server_time);
	
	/**
	 * Builds a purchase event from default parameters and sends it immediately to the
	 * store-specific /purchase endpoint. Success or failure comes back as a
	 * reporting_event_succeeded or reporting_event_failed notification.
	 */
	protected void sendSDKPurchaseServicesRequest(Purchase purchase) {
	    final bfgMTSWrapperParams params = new bfgMTSWrapperParams();
	    params.populateWithDefaultValues();
	    params.eventType = "purchase";
	    String endpoint;
	    
	    if (purchase instanceof AmazonPurchase) {
	        // An Amazon purchase without a server time gets the current local time in whole epoch
	        // seconds; for example, 1000000500 ms becomes "1000000".
	        if (purchase.getServerTxTime() == null) {
	            long ts = new Date().getTime() / 1000;
    	        String epoch_ts = Long.toString(ts);
    	        purchase.setServerTxTime(epoch_ts);
	        }
	        params.data = new bfgPurchaseParams((AmazonPurchase) purchase);
	        endpoint = bfgReporting.urlForEndpoint("/purchase", "/amazon/v1/");
	    } else {
	        // Any purchase that is not an AmazonPurchase must be a GooglePurchase, or this cast
	        // throws ClassCastException.
	        params.data = new bfgPurchaseParams((GooglePurchase) purchase);
	        endpoint = bfgReporting.urlForEndpoint("/purchase", "/google/v1/");
	    }
	    
	    bfgReporting.sharedInstance().sendEventImmediately(params, endpoint, true);
	}
	
	/**
	 * Returns null instead of throwing when the notification object is null or not a
	 * bfgReportableEvent, or when its data is not bfgPurchaseParams.
	 */
	protected bfgPurchaseParams getPurchaseParamsFromNotification(NSNotification notification) {
	    bfgReportableEvent event = null;
        try {
            Object object = notification.getObject();
            event = (bfgReportableEvent) object;
        } catch (ClassCastException e) {
            // Ignore
        }
        
	    bfgPurchaseParams purchaseParams = null;
	    if (event != null) {
        	try {
        	    purchaseParams = (bfgPurchaseParams) event.getParams().data;
        	} catch (ClassCastException e) {
        	    // Ignore.
        	}
	    }
	    
	    return purchaseParams;
	}
}
