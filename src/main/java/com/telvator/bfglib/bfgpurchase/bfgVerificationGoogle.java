package com.telvator.bfglib.bfgpurchase;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgTimeManager;
import com.telvator.bfglib.bfgreporting.bfgPurchaseParams;
import com.telvator.bfglib.bfgreporting.bfgReporting;
import com.telvator.bfglib.bfgutils.bfgLog;

import org.json.JSONException;
import org.json.JSONObject;

public class bfgVerificationGoogle extends bfgVerification {

	private static final String TAG = "bfgVerificationGoogle";

	// Private Setup
	private static bfgVerificationGoogle instance = null;

	private bfgVerificationGoogle(){}

	// forgets the instance with its observers, so the next purchase service gets one that observes
	// the notification center of its own start
	public static synchronized void destroy() {
		if (instance != null && NSNotificationCenter.defaultCenter() != null) {
			NSNotificationCenter.defaultCenter().removeObserver(instance);
		}
		instance = null;
	}
	
	public static synchronized bfgVerificationGoogle sharedInstance() {
		if (instance == null) {
			instance = new bfgVerificationGoogle();
			instance.setup();
		}
		return instance;
	}

	@Override
	protected void setup() {

		NSNotificationCenter.defaultCenter().addObserver(this,
				"notification_health_check_successful",
				"NOTIFICATION_HEALTH_CHECK_SUCCEEDED", null);

		NSNotificationCenter.defaultCenter().addObserver(this,
				"notification_health_check_failed",
				"NOTIFICATION_HEALTH_CHECK_FAILED", null);

		NSNotificationCenter.defaultCenter()
				.addObserver(this, "notification_reporting_event_failed",
						"reporting_event_failed", null);

		NSNotificationCenter.defaultCenter().addObserver(this, "notification_reporting_event_succeeded",
				"reporting_event_succeeded", null);

        setVMode();
	}


	// Verification Steps
	public void start(String productid) {

		_current_sku = productid;
		
		bfgPurchaseHealthCheck.sharedInstance().sendHealthCheckRequest();
	}

	@Override
	protected boolean client_verification(Purchase purchase,
			String devPayload) {

		boolean isValid = true;		
		
		// Check Payload Integrity
		GooglePurchase g_purchase = (GooglePurchase) purchase;
		String developerPayload = g_purchase.getDeveloperPayload();
		
		// Check JSON
		try {
			JSONObject oDeveloperPayload = new JSONObject(developerPayload);
			JSONObject oInputDevPayload = new JSONObject(devPayload);
			
			// Compare the developer payloads
			String expectedBfgPayload = oDeveloperPayload.getString("bfg");
			String actualBfgPayload = oInputDevPayload.getString("bfg");
			if(!expectedBfgPayload.equalsIgnoreCase(actualBfgPayload)) {
				// payloads do not match
				bfgLog.e(TAG, "Developer payload does not match.");
				bfgReporting.sharedInstance().logPurchaseError(
						13, 
						-1, 
						5, 
						g_purchase.getSku(), 
						_current_sku);
				return false;
			}
		} catch (JSONException e) {
			bfgLog.e(TAG, "Bad developer payload.");
			bfgReporting.sharedInstance().logPurchaseError(
					14, 
					-1, 
					5, 
					g_purchase.getSku(), 
					_current_sku);
			return false;
		}
		
		// Check Signature
		if ( g_purchase.getSignature() == null ) {
			bfgReporting.sharedInstance().logPurchaseError(
					15, 
					-1, 
					5, 
					g_purchase.getSku(), 
					_current_sku);
			bfgLog.e(TAG, "Missing signature.");
			isValid = false;
		}
		// Check Order ID
		else if ( g_purchase.getOrderId() == null ) {
			bfgReporting.sharedInstance().logPurchaseError(
					16, 
					-1, 
					5, 
					g_purchase.getSku(), 
					_current_sku);
			bfgLog.e(TAG, "Missing order id.");
			isValid = false;
		}
		// Check SKUs
		else if ( !_current_sku.equalsIgnoreCase(g_purchase.getSku())) {
			bfgReporting.sharedInstance().logPurchaseError(
					6, 
					-1, 
					5, 
					g_purchase.getSku(), 
					_current_sku);
			bfgLog.e(TAG, "SKU mismatch.");
			isValid = false;
		}
		return isValid;
	}

	// Purchase Verification Helper Methods
	public void onPurchaseFinished(GooglePurchase purchase, String devPayload) {
		
		// Set the VERIFICATION_STARTED_NOTIFICATION
		sendVerificationStartedNotification(_current_sku);
		
		// Set the server transaction time
		purchase.setServerTxTime(_server_tx_time);

		// Is this a Valid Purchase?
		boolean isValid = false;
		isValid = client_verification(purchase,devPayload);
		
		bfgLog.d(TAG, String.format(
				"BFG SDK - Purchase succeeded: %s",
				purchase.getSku()));

		// is this product consumed automatically?
		if ( ((bfgPurchaseGoogle)bfgPurchase.sharedInstance()).autoConsumableSkus.contains(purchase.getSku()) ) {
			
			// Automatically consume the purchase
			
			// If the purchase is invalid, pull the receipt out of _jailedSKUs
			if ( isValid == false && VMODE == 1 ) {
				((bfgPurchaseGoogle)bfgPurchase.sharedInstance())._jailedSKUs.remove(purchase.getSku());
			}
			bfgPurchase.sharedInstance().consumePurchase(purchase.getSku());
		}
		else {
			
			// Fire the Purchase Notifications (NOTIFICATION_PURCHASE_SUCCEEDED and NOTIFICATION_PURCHASE_FAILED)
			if (VMODE == 1) {
				// Set Notification and move on
				sendPurchaseNotification(isValid,purchase.getSku());						
						
				// Set Notification With Receipt
				sendPurchaseNotificationWithReceipt(isValid,purchase);
			}
			else if (VMODE == 4) {
				// Set Notification and move on
				sendPurchaseNotification(true,purchase.getSku());						
						
				// Set Notification With Receipt
				sendPurchaseNotificationWithReceipt(true,purchase);
			}			
		}
		
		// Send the completed purchase to BFG Services
		sendSDKPurchaseServicesRequest(purchase);
	}

	// When the health check has succeeded it will send notification NOTIFICATION_HEALTH_CHECK_SUCCEEDED
	public void notification_health_check_successful(NSNotification notification) {
		
		// Start the purchase
		((bfgPurchaseGoogle)bfgPurchaseGoogle.sharedInstance())._beginPurchase(_current_sku);
		
		// Store the server transaction time
		storeServerTime((String)notification.getObject());
	}

	// When the health check has failed it will send notification NOTIFICATION_HEALTH_CHECK_FAILED
	public void notification_health_check_failed(NSNotification notification) {
		
		// Start the purchase
		((bfgPurchaseGoogle)bfgPurchaseGoogle.sharedInstance())._beginPurchase(_current_sku);
		
		// Get the device time
		Long deviceTime = bfgTimeManager.sharedInstance().adjustedDate().getTime();
		
		// Use the device time in seconds as the back up server transaction time
		Long backupServerTime = deviceTime / 1000;
		
		// Store the server time
		storeServerTime( String.valueOf(backupServerTime) );		
	}
	
    // When the reporting event has failed, verification will send notification NOTIFICATION_REPORTING_EVENT_FAILED
	public void notification_reporting_event_failed(NSNotification notification) {
		bfgPurchaseParams purchaseParams = getPurchaseParamsFromNotification(notification);
		if (purchaseParams != null) {
			sendVerificationEndedNotification(false, purchaseParams.productId);
		}
	}

    // When the reporting event has succeeded, verification will send notification NOTIFICATION_REPORTING_EVENT_SUCCEEDED
	public void notification_reporting_event_succeeded(NSNotification notification) {
        bfgPurchaseParams purchaseParams = getPurchaseParamsFromNotification(notification);
        if (purchaseParams != null) {
            sendVerificationEndedNotification(true, purchaseParams.productId);
        }
	}
}
