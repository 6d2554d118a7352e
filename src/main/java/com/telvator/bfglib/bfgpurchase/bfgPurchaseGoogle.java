package com.telvator.bfglib.bfgpurchase;

import android.app.Activity;
import android.content.Intent;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgReachability;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgreporting.bfgReporting;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google specific internal interface to the bfgPurchase service.
 */
public class bfgPurchaseGoogle extends bfgPurchaseInternal {

    /** The name of the store associated with this class. */
    public static final String appstoreName = "Google";

    /** NSNotification sent when decryption of the base64 encoded purchase key succeeds. */
    public static final String NOTIFICATION_IAB_KEY_DECRYPT_SUCCEEDED = "NOTIFICATION_IAB_KEY_DECRYPT_SUCCEEDED";

    /** NSNotification sent when decryption of the base64 encoded purchase key fails. */
    public static final String NOTIFICATION_IAB_KEY_DECRYPT_FAILED = "NOTIFICATION_IAB_KEY_DECRYPT_FAILED";

    /** Request code used when launching the purchase flow. */
    static final int RC_REQUEST = 10001;
    
    /** Request queue size handed to the helper class. */
    static final int BFG_IAB_HELPER_REQUEST_QUEUE_SIZE = 20;

	/** bfgIabHelper instance that knows how to interact with the store. */
	private IabHelper mHelper;
	
	/**  Object that represents the current status of the user's inventory. */
	private GoogleInventory mInventory;
    
	/** Base64 encoded public key handed to the billing helper. */
	private String mPublicKey = null;

	/** Object associated with the current activity used to launch a new window for purchase calls. */
	private Activity mActivity = null;
	
	/** Whether the Google billing service is available. */
    private boolean mServiceAvailable = false;

    /** List of products that are actively being purchased. */
	private Set<String> mActivePurchases;

    /** List of products that are actively being restored. */
	private Set<String> mActiveRestores; 

    Set<String> autoConsumableSkus;
	Vector<String> _jailedSKUs;
	
	/**
	 * Initializes the GooglePurchase object, loading the default product id from the settings
	 * file and setting up existing purchase and restore lists.
	 */
	bfgPurchaseGoogle() {
        // Both the success and failure of key decryption go to the same handler, which tells them
        // apart by whether the object is null.
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_iab_key_decrypt", NOTIFICATION_IAB_KEY_DECRYPT_SUCCEEDED, null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_iab_key_decrypt", NOTIFICATION_IAB_KEY_DECRYPT_FAILED, null);

        // The active purchase and restore sets are synchronized because billing callbacks may
        // touch them from threads other than the caller's.
        mActivePurchases = Collections.synchronizedSet(new HashSet<String>());
		mActiveRestores = Collections.synchronizedSet(new HashSet<String>());
        
        mDefaultProductId = bfgSettings.getString("iap_default_product_id", null);
        mPublicKey = bfgSettings.getString("android_store_key", null);
        if (mDefaultProductId != null) {
        	// Product ids are lowercased everywhere, so the default id must match the lowercased
        	// keys of mProductInformation.
        	mDefaultProductId = mDefaultProductId.toLowerCase(Locale.getDefault());
        }
        
        autoConsumableSkus = Collections.synchronizedSet(new HashSet<String>());
        
        // The jailed list is stored in settings when it is first created. Later adds and removes
        // change that same Vector object.
        _jailedSKUs = bfgSettings.getStringVector("jailed_skus", null);
        if (_jailedSKUs == null) {
            _jailedSKUs = new Vector<String>();
            bfgSettings.set("jailed_skus", _jailedSKUs);
        }
	}

    /**
     * Returns a constant that represents the appstore that this class is associated with.
     */
    @Override
    public String getAppstoreName() {
		return appstoreName;
	}
	
	
    /**
     * Initializes the local variables including the base64 encoded public key.
     * @param activity  Activity associated with purchase events.
     */
    @Override
    public void setupService(Activity activity) {
    	mActivity = activity;
    	mPublicKey = bfgSettings.getString("android_store_key", null);
        if (mPublicKey == null) {
        	// No stored key yet; let bfgUtils obtain it
        	bfgUtils.getAndroidStoreKey();
        }
    }

	
	/**
	 * Starts the Google Play's Billing service interaction object if not already started.
	 * @return true if service started.
	 */
	@Override
	public boolean startUsingService() {
		boolean started = false;
		// The helper is created only once both an activity and a key exist. Otherwise the key
		// decryption handler calls this again once the key arrives.
		if (mActivity != null && mPublicKey != null) {
			if (mHelper == null) {
				mHelper = new bfgIabHelper(mActivity, mPublicKey, BFG_IAB_HELPER_REQUEST_QUEUE_SIZE);
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						// A successful setup immediately queries inventory, and that query posts
						// the INITIALIZE success or failure notification.
						mServiceAvailable = result.isSuccess();
						if (mServiceAvailable) {
							updateInventory(null, "NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED", "NOTIFICATION_BILLING_INITIALIZE_FAILED", null);
						} else {
							NSNotification note = NSNotification.notificationWithName("NOTIFICATION_BILLING_INITIALIZE_FAILED", null);
							NSNotificationCenter.defaultCenter().postNotification(note, 0);
						}
					}
				});
			}
			started = mHelper != null;
		}
		return started;
	}

	@Override
	public void resumeUsingService() {

	}

	@Override
	public void stopUsingService() {

	}


    /**
	 *  Clears the billing helper reference.
	 */
	@Override
	public void cleanupService() {
		// This drops the reference without disposing the helper. destroy() is the method that
		// disposes it.
		mHelper = null;
	}

	/** 
	 * Shuts down the bfgPurchaseGoogle object, cleaning up the product info and active 
	 * purchases and restores.  Also unregisters the object from the notification system.
	 */
	@Override
	public void destroy() {
		super.destroy();
        if (mActivePurchases != null) {
    		mActivePurchases.clear();
            mActivePurchases = null;
        }
        
        if (mActiveRestores != null) {
        	mActiveRestores.clear();
        	mActiveRestores = null;
        }
        
        if (mHelper != null) {
        	mHelper.dispose();
        	mHelper = null;
        }
        bfgVerificationGoogle.destroy();
        
		NSNotificationCenter.defaultCenter().removeObserver(this);
	}

	
	/**
	 * Requests information on the products that the current user owns.
	 * @return Returns true if the request was sent, false if there is no internet connection.
	 */
	@Override
	public boolean postCurrentInventory() {
    	// Returns false without querying when offline. The caller then gets no notification.
    	if (!bfgManager.sharedInstance().checkForInternetConnection(true)) return false;
    	updateInventory(null, "NOTIFICATION_POST_CURRENT_INVENTORY_SUCCEEDED","NOTIFICATION_POST_CURRENT_INVENTORY_FAILED", null, true);
        return true;
	}
	
	
	/**
	 * Requests product information on a specific product id.
	 * @param	productid	Product id to retrieve information for.
	 * @return	Returns true if request was successfully sent, false otherwise.
	 */
	@Override
	public boolean acquireProductInformation(String productid) {
        List<String> skuList = new ArrayList<String>();
        skuList.add(productid);
		return acquireProductInformation(skuList);
	}

    /**
     * Requests the product information for a list of skus.
     * @param productids   A List of product ids to get information for.
     * @return	Returns true if request was successfully sent, false otherwise.
     */
    @Override
    public boolean acquireProductInformation(List<String> productids) {
        if (!bfgManager.sharedInstance().checkForInternetConnection(true)) return false;

        List<String> productids_lowercase = null;
        if(productids != null) {
            productids_lowercase = new ArrayList<String>();
            for (String sku : productids) {
                productids_lowercase.add(sku.toLowerCase(Locale.getDefault()));
            }
        }
        updateInventory(productids_lowercase, "NOTIFICATION_PURCHASE_PRODUCTINFORMATION", "NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED", null);
        return true;
    }

    /**
	 * Retrieves a dictionary of information about a product id.
	 * @param productid	
	 * @return	Dictionary of product information.
	 */
	@Override
	public Hashtable<String,Object> productInformation(String productid) {
        Hashtable<String,Object> prodinfo = null;
        if (productid != null) {
        	String productid_lowercase = productid.toLowerCase(Locale.getDefault());
        	prodinfo = (Hashtable) mProductInformation.get(productid_lowercase);
        } 
        return prodinfo;
	}

	/**
	 * Retrieves an associative table of information for the default product id.
	 * @return	Table of product information.
	 */
	@Override
	public Hashtable<String, Object> productInformation() {
		if (mDefaultProductId == null) {
			bfgLog.e("bfgPurchase", "iap_default_product_id not defined in bfg_first_launch_settings.json");
		}
		return productInformation(mDefaultProductId);
	}

	/**
	 * Sets the product SKUs that are consumable items and will be automatically consumed.
	 * @param consumableSKUs
	 */
	@Override
	public void defineConsumableSKUs(Set<String> consumableSKUs) {
        // This replaces the set rather than adding to it. Passing null clears all auto-consumable
        // SKUs.
        autoConsumableSkus = Collections.synchronizedSet(new HashSet<String>());
        if (consumableSKUs != null) {
        	for (String sku : consumableSKUs) {
        		autoConsumableSkus.add(sku);
        	}
        }
	}
	

	private void updateInventory(final List<String> skuList, final String successNotification, final String failureNotification,final Object notificationObject)
	{
		updateInventory(skuList,successNotification,failureNotification,notificationObject,false);
	}
	
	private void updateInventory(final List<String> skuList, final String successNotification, final String failureNotification,final Object notificationObject, final boolean postInventory) {
	
		try {
			// Every inventory query (setup, product info, restore, post-purchase refresh and
			// consume refresh) funnels through here. If the helper rejects the call while another
			// task is running, the catch below still clears active restores and posts the failure
			// notification.
			mHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(IabResult result, final GoogleInventory inventory) {
					if (!result.isFailure()) {
						if (inventory != null) {
							// The first successful query is adopted as is. Later queries are
							// merged into it, so the details for SKUs fetched earlier stay
							// available.
							if (mInventory == null) {
								mInventory = inventory;
							} else {
								// Copy any new/modified sku Details
								Set<String> skus = inventory.getSkuDetailsKeySet();
								for (String sku : skus) {
									SkuDetails sourceDetails = inventory.getSkuDetails(sku);
									mInventory.addSkuDetails(sourceDetails);
								}
								
								// Update any purchases
								mInventory.eraseAllPurchases();
								// Purchases are replaced wholesale rather than merged. After a
								// consume, the refreshed inventory no longer lists the consumed
								// SKU, and the erase above drops it from mInventory too.
								List<String> allSkus = inventory.getAllOwnedSkus();
								for (String sku : allSkus) {
									GooglePurchase sourcePurchase = inventory.getPurchase(sku);
									mInventory.addPurchase(sourcePurchase);
								}
							}	
						}
						// The product information table is rebuilt only when SKUs were asked for.
						// It copies every SKU with details in the merged inventory, not just the
						// requested ones.
						if (skuList != null) {
							Set<String> skusFromInventory = mInventory.getSkuDetailsKeySet();
							
							for (String sku : skusFromInventory) {
								if (mInventory.hasDetails(sku)) {
									Hashtable<String, String> itemInfo = new Hashtable<String, String>();
									SkuDetails deets = mInventory.getSkuDetails(sku);
									itemInfo.put("price", deets.getPrice());
									itemInfo.put("priceMicros", deets.getPriceMicros());
									itemInfo.put("currency", deets.getCurrencyCode());
									itemInfo.put("title", deets.getTitle());
									itemInfo.put("description", deets.getDescription());
									mProductInformation.put(sku, itemInfo);
								}
							}		
						}
					}
					// A restore request is recognized by a non-null SKU list and a non-null
					// notification object; restorePurchase passes the list itself as the object. A
					// product information request passes a null object, so it falls through to the
					// generic branch.
					if ((skuList != null) && (notificationObject != null) && (mInventory != null))
					{
						// The SKUs are removed from the active restore set before anything is
						// posted, so a listener may immediately start a new restore of the same
						// SKUs.
						for (String restoreSKU : skuList) {
							mActiveRestores.remove(restoreSKU);
						}
										
						// The failure notification is posted, but processing does not stop. The
						// owned SKUs of the earlier inventory are still reported, and
						// RESTORE_COMPLETED is still sent.
						if (result.isFailure()) {
							NSNotification note = 
								NSNotification.notificationWithName( failureNotification, notificationObject);
							NSNotificationCenter.defaultCenter().postNotification(note, 0);
						}

						List<String> skus = mInventory.getAllOwnedSkus();
						for (String testsku : skus) {
							if (skuList.contains(testsku)) {
                                // Owned auto-consumable SKUs are not reported as restored. They
                                // are jailed here and then consumed below. Once consumption
                                // succeeds, the consume listener posts PURCHASE_SUCCEEDED for
                                // them.
                                if (autoConsumableSkus.contains(testsku)) {
                                    if (!_jailedSKUs.contains(testsku)) {
                                        _jailedSKUs.add(testsku);
                                    }
                                } else {
									NSNotification note =
											NSNotification.notificationWithName("NOTIFICATION_RESTORE_SUCCEEDED", testsku);
                                    NSNotificationCenter.defaultCenter().postNotification(note, 0);
                                }
							}
						}
						
						// Consumption is requested for every requested auto-consumable SKU, owned
						// or not. consumePurchase posts CONSUMPTION_FAILED for any SKU with no
						// purchase.
						for (String consumableSKU : autoConsumableSkus) {
							if (skuList.contains(consumableSKU)) {
								consumePurchase(consumableSKU);
							}
						}
						
						NSNotification note =
								NSNotification.notificationWithName("NOTIFICATION_RESTORE_COMPLETED", null);
						NSNotificationCenter.defaultCenter().postNotification(note, 0);


					} else if (successNotification != null || failureNotification != null)
					{
						String notificationName = result.isFailure() ? failureNotification : successNotification;
						Object notificaitonInfo = notificationObject;
						// For postCurrentInventory, the notification carries the freshly queried
						// inventory instead of the notification object. On failure it carries
						// null.
						if (postInventory)
						{
							notificaitonInfo = result.isFailure() ? null : inventory;
						}
						NSNotification note =
								NSNotification.notificationWithName(notificationName, notificaitonInfo);
                        bfgLog.d("bfgPurchase", String.format("BFG SDK - Purchase setup %s.", result.isFailure() ? "failed" : "succeeded"));
						NSNotificationCenter.defaultCenter().postNotification(note, 0);
					}
				}
			});
		} catch (Exception genericException) {
		
			// This mirrors the restore check in the listener. The active restores must be cleared
			// here, or the SKUs would stay blocked from restore forever.
			if ((skuList != null) && (notificationObject != null))
			{
				for (String restoreSKU : skuList) {
					mActiveRestores.remove(restoreSKU);
				}
			}
			
			if (genericException instanceof IllegalStateException) {
				bfgLog.e("bfgPurchase", "Couldn't acquire product information. Another purchase task is already running.");
			} else {
				bfgLog.e("bfgPurchase", "Couldn't acquire product information. Unexpected error has occurred :" + genericException.toString());
			}
			
			if (failureNotification != null) {
				NSNotification note =
						NSNotification.notificationWithName(failureNotification, notificationObject);
				NSNotificationCenter.defaultCenter().postNotification(note, 0);
			}
		}
	}

    /**
     * Sets the current user's unique identifier.
     * @param userId   Unique id of the current user.
     */
    @Override
    public void setCurrentUser(String userId) {
        mCurrentUserId = userId;
    }

    /**
     * Sets the marketplace identifier associated with the user for currency evaluation.
     * @param userMarketplace  The marketplace id to use for this user.
     */
    @Override
    public void setCurrentUserMarketplace(String userMarketplace) {
        mCurrentUserMarketplace = userMarketplace;
    }


    /**
     * Returns the URL to the self-service web site.
     * @return The support URL with the Google support id filled in.
     */
    @Override
    public String getSupportURL() {
        String url = "http://help.VAR_COUNTRY_CODE.gamevendor.example/help/index.html?rn=VAR_SUPPORT_ID&style=mobile";
        String supportId = bfgUtils.getStringFromRes("BFGCONST_GOOGLE_SUPPORT_ID");
        return url.replace("VAR_SUPPORT_ID", supportId);
    }

    /**
     * Returns whether the Google billing service is available.  This is set when the billing setup finishes.
     */
    public boolean isServiceAvailable() {
        return mServiceAvailable;
    }

    /**
     * Tests whether the application can begin the purchase/restore process for the default
     * product id. The test includes a check for network connectivity, and if there is an already
     * active purchase or restore process.
     * @return Returns true if purchase is possible, false otherwise.
     */
	@Override
	public boolean canStartPurchase() {
		boolean result = false;
		if (mDefaultProductId == null) {
			bfgLog.e("bfgPurchase", "iap_default_product_id not defined in bfg_first_launch_settings.json");
		} else {
			result = canStartPurchase(mDefaultProductId);
		}
		return result;
	}

    /**
     * Tests whether the application can begin the purchase/restore process for a given
     * product id. The test includes a check for network connectivity, and if there is an already
     * active purchase or restore process.
     * @param productid  Id of the product to test
     * @return Returns true if purchase is possible, false otherwise.
     */
    @Override
    public boolean canStartPurchase(String productid) {
		boolean canStart = true;
		// The checks run in order: reachability, service availability, then active purchase,
		// active restore and missing product info. Each failure logs its own error code.
		if (bfgReachability.reachabilityForInternetConnection() == 0) {
			bfgLog.d("bfgPurchase", "The device is not connected to the internet.");
			canStart = false;
		} else if (!isServiceAvailable()) {
			bfgLog.d("bfgPurchase", "The device has purchase disabled.");
			bfgReporting.sharedInstance().logPurchaseError(10,-1, 1 , "" , productid);
			canStart = false;
		} else {
			String productid_lowercase = productid.toLowerCase(Locale.getDefault());
			if (mActivePurchases.contains(productid_lowercase)) {
				bfgLog.d("bfgPurchase", "bfgPurchase is actively purchasing " + productid_lowercase);
				bfgReporting.sharedInstance().logPurchaseError(2,-1, 1 , "" , productid_lowercase);
				canStart = false;
			} else if (mActiveRestores.contains(productid_lowercase)) {
				bfgLog.d("bfgPurchase", "bfgPurchase is actively restoring " + productid_lowercase);
				bfgReporting.sharedInstance().logPurchaseError(1,-1, 1 , "" , productid_lowercase);
				canStart = false;
			} else if (!mProductInformation.containsKey(productid_lowercase)) {
				bfgLog.d("bfgPurchase", "No product information for " + productid_lowercase);
				bfgReporting.sharedInstance().logPurchaseError(3,-1, 1 , "" , productid_lowercase);
				canStart = false;
			} else {
				bfgLog.d("bfgPurchase", "Can purchase: " + productid_lowercase);
			}
		}
		return canStart;
	}

    /**
     * Relays the incoming results to the Google play's billing helper object so that the purchase
     * flow can process it.
     * @param requestCode   The request code passed in from onActivityResult()
     * @param resultCode    The result code passed in from onActivityResult()
     * @param data          The data passed in from onActivityResult()
     * @return  Returns true if the data was processed, false otherwise.
     */
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean success = false;
		if (mHelper != null) {
	        try {
	            success = mHelper.handleActivityResult(requestCode, resultCode, data);
	        } catch (RuntimeException e) {
	        	bfgLog.e("bfgPurchase", "Got an exception trying to handle purchase results", e);
	        }
		}
		return success;
	}

    /**
     * Begins the purchase flow using the default product id.
     * @return  Returns whether the purchase process has started.
     */
    @Override
    public boolean beginPurchase() {
        boolean started = false;
		if (!bfgManager.sharedInstance().checkForInternetConnection(true)) {
			return false;
		}
        if (mDefaultProductId == null) {
			bfgLog.e("bfgPurchase", "iap_default_product_id not defined in bfg_first_launch_settings.json");
		} else {
			started = beginPurchase(mDefaultProductId);
		}
        return started;
    }
    
    /**
     * Begins the purchase flow for the given product id.
     * @param productid A product id such as "get_more_gems"
     */
    @Override
    public boolean beginPurchase(final String productid) {
    	if (!bfgManager.sharedInstance().checkForInternetConnection(true)) {
    		return false;
    	}
		bfgVerificationGoogle.sharedInstance().start(productid.toLowerCase(Locale.getDefault()));
        return true;
    }

    /**
     * Posts a notification asking the user about the purchase of the given product id.
     * @param productid
     */
    @Override
    public boolean _beginPurchase(final String productid) {
    	String productid_lowercase = productid.toLowerCase(Locale.getDefault());
        NSNotification note = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_ASKUSER", productid_lowercase);
        NSNotificationCenter.defaultCenter().postNotification(note, 0);
        return true;
    }

    /**
     * Continues the purchase at the point of secondary data acquisition.
     * @param productid
     */
    @Override
    public void completePurchase(String productid) {
    	completePurchase(productid, "");
    }
    
    /**
     * Continues the purchase at the point of secondary data acquisition.
     * @param productid
     */
    public void completePurchase(String productid, String additionalPayload) {
    	String productid_lowercase = productid.toLowerCase(Locale.getDefault());
		if (!bfgManager.sharedInstance().checkForInternetConnection(true)) {
			bfgLog.e("bfgPurchase", "BfgManager returned offline status. Purchase event for "+productid_lowercase +" failed.");
			NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productid_lowercase), 0);
			return;
		}

		if (!mProductInformation.containsKey(productid_lowercase)) {
			bfgLog.e("bfgPurchase", "Could not find product info. Purchase event for "+productid_lowercase +" failed.");
			bfgReporting.sharedInstance().logPurchaseError(3,-1, 1 , "" , productid_lowercase);
			NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productid_lowercase), 0);
			return;
		}
		
    	// The product information check above repeats inside canStartPurchase. It is done here
    	// first so the error is logged with its specific message.
    	if (!this.canStartPurchase(productid_lowercase)) {
			bfgLog.e("bfgPurchase", "Purchase or restore already underway, or connectivity unavailable.  Purchase event for "+productid_lowercase +" failed.");
			NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productid_lowercase), 0);
    		return;
    	}

		bfgLog.d("bfgPurchase", "Purchasing " + productid_lowercase);
        JSONObject devJsonPayload = new JSONObject();

        // Payloads longer than 128 characters are rejected before the product is marked active, so
        // no cleanup is needed here.
        if (additionalPayload != null && additionalPayload.length() > 128) {
    		bfgLog.e("bfgPurchase", "Additional Developer Payload too long. Must be under 128 in size");
    		bfgReporting.sharedInstance().logPurchaseError(11, -1, 1, "", productid_lowercase);
            NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productid_lowercase), 0);
            return;
        }

        // The SKU is marked active before the flow launches, and every catch below removes it
        // again. On the success path, the purchase listener removes it.
        mActivePurchases.add(productid_lowercase);
        try {
            String udid = bfgUtils.bfgUDID();
            // The "bfg" field ties the purchase to this device and SKU. For example, a UDID "abc"
            // with SKU "gems" is hashed as SHA-1 of "abcgems". The payload JSON is handed to both
            // the flow and the listener, so the verifier can compare them.
            devJsonPayload.put("bfg", bfgUtils.sha1StringAsHex(udid + productid_lowercase));
            if (additionalPayload != null && additionalPayload.length() > 0) {
                devJsonPayload.put("game", additionalPayload);
            }
            String developerPayload = devJsonPayload.toString();
            mHelper.launchPurchaseFlow(mActivity, productid_lowercase, RC_REQUEST, 
            		createPurchaseListener(productid_lowercase, developerPayload), developerPayload);
        } catch (NoSuchAlgorithmException sae) {
            bfgLog.e("bfgPurchase", "Could not generate developer data for purchase event. Purchase event for "+productid_lowercase +" failed.");
            mActivePurchases.remove(productid_lowercase);
            bfgReporting.sharedInstance().logPurchaseError(12, -1, 1, "", productid_lowercase);
            NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productid_lowercase), 0);
            return;
        } catch (IllegalStateException ise) {
        	bfgLog.e("bfgPurchase", "Another task (purchase, inventory update, or consume sku) is still running. Purchase event for "+productid_lowercase +" failed.");
        	bfgReporting.sharedInstance().logPurchaseError(3, -1, 1 , "" , productid_lowercase);
        	mActivePurchases.remove(productid_lowercase);
    		NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productid_lowercase), 0);
        	return;
        } catch (JSONException e) {
            bfgLog.e("bfgPurchase", "Error in creating developer payload. Purchase of " + productid_lowercase + " failed.");
            mActivePurchases.remove(productid_lowercase);
            NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productid_lowercase), 0);
            return;
        }

        NSNotification note = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_STARTED", productid_lowercase);
        NSNotificationCenter.defaultCenter().postNotification(note, 0);
    }

    /**
     * Cancels purchase of a product that is actively being purchased.
     * @param productid
     */
    public void cancelPurchase(final String productid) {
        // cancelPurchase matches the id exactly and does not lowercase it, so callers must pass
        // the lowercased id.
        if (mActivePurchases.contains(productid)) {
            mActivePurchases.remove(productid);
        }
    }
    
    /**
     * Creates the listener that handles the result of an active purchase.
     * @param productid
     * @return
     */
    public IabHelper.OnIabPurchaseFinishedListener createPurchaseListener(final String productid, final String expectedDeveloperPayload) {
    	return new IabHelper.OnIabPurchaseFinishedListener() {
    		public void onIabPurchaseFinished(IabResult result, final GooglePurchase purchase) {
    			bfgLog.d("bfgPurchase", "Purchase finished: " + result + ", purchase: " + purchase);
    			// The product is cleared from active purchases first, on both success and failure,
    			// so it can be bought again.
    			mActivePurchases.remove(productid);
    			if (result.isFailure()) {
    				bfgLog.e("bfgPurchase", "Purchase failed. "+result.getMessage());
    				bfgReporting.sharedInstance().logPurchaseError(4,
    						result.getResponse(), 3, "", productid);
    				NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productid), 0);
    			} else {
    				Hashtable<String, Object> pInfo = (Hashtable) mProductInformation.get(productid);
    				String price = "";
    				if (pInfo != null){
    					price = (String) pInfo.get("price");
    				}
    				String priceMicros = "";
    				if (pInfo != null){
    					priceMicros = (String) pInfo.get("priceMicros");
    				}
    				String currency = "";
    				if (pInfo != null){
    					currency = (String) pInfo.get("currency");
    				}

    				// Price fields come from the last product information query. If the SKU was
    				// never queried they are empty strings, and if a key is missing they may be
    				// null.
    				purchase.setCurrencyCode(currency);
    				purchase.setPriceMicros(priceMicros);
    				purchase.setPrice(price);
    
    				
    				// The SKU is jailed before verification, so a later successful consume can
    				// report PURCHASE_SUCCEEDED. finishPurchase releases it.
    				if (autoConsumableSkus.contains(productid)){
    					if (!_jailedSKUs.contains(productid))
    					{
    						_jailedSKUs.add(productid);
    					}
    				}
    				
                    bfgVerificationGoogle.sharedInstance().onPurchaseFinished(purchase, expectedDeveloperPayload);
                    // The SKU is passed as the notification object with null notification names.
                    // This refresh only updates mInventory and posts nothing.
                    updateInventory(null, null, null, purchase.getSku());
    			}
    		}
    	};
    }

    /**
     * Consumes a purchase event.
     * @param productid
     */
    @Override
    public void consumePurchase(final String productid) {
    	String productid_lowercase = productid.toLowerCase(Locale.getDefault());
    	try {
    		// This looks up the purchase in the cached inventory only. A purchase made since the
    		// last query is not visible until a refresh.
    		GooglePurchase purchase = mInventory != null ? mInventory.getPurchase(productid_lowercase) : null;
			if (purchase == null) {
    			String desc = "Purchase info for "+productid_lowercase+" doesn't exist. Can't consume the item.";
    			NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_PURCHASE_CONSUMPTION_FAILED", desc), 0);
    		} else {
    			mHelper.consumeAsync(mInventory.getPurchase(productid_lowercase),  createConsumeListener(productid_lowercase));
    		}
    			
    	} catch (IllegalStateException ise) {
    		String desc = "Another task (purchase, inventory update, or consume sku) is still running. Consumption of "+productid_lowercase+" failed.";
    		NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_PURCHASE_CONSUMPTION_FAILED", desc), 0);
    	}
    }

    /**
     * Assigns the actions to be taken when a consumption attempt has finished.
     * @param productid
     * @return
     */
    public IabHelper.OnConsumeFinishedListener createConsumeListener(final String productid)
    {
    	 return new IabHelper.OnConsumeFinishedListener() {
    		 public void onConsumeFinished(GooglePurchase purchase, IabResult result) {
                 // For auto-consumable SKUs, the success notifications depend on the SKU still
                 // being jailed. If finishPurchase already released it, PURCHASE_FAILED is posted
                 // instead. A failed consume of such a SKU posts nothing.
                 if (autoConsumableSkus.contains(productid)) {
                     if (result.isSuccess()) {
                    	 updateInventory(null, null, null, productid);
                         boolean isInJailForConsumption = _jailedSKUs.contains(productid);
                         if (isInJailForConsumption) {
                             NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_PURCHASE_SUCCEEDED", productid), 0);
                             NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_PURCHASE_SUCCEEDED_WITH_RECEIPT", purchase), 0);
                         }
                         else {
                             NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productid), 0);
                         }
                     }
                 }
                 else {
                     if (result.isSuccess()) {
                         String keyname = "PURCHASEKEY-" + productid;
                         // The stored purchase key for a manually consumed SKU is cleared before
                         // the refresh that announces consumption success.
                         bfgSettings.set(keyname,null);
                    	 updateInventory(null, "NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED", "NOTIFICATION_PURCHASE_CONSUMPTION_FAILED",productid);
                     } else {
                         bfgLog.e("bfgPurchase", "Failed to consume purchase "+productid);
                         NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_PURCHASE_CONSUMPTION_FAILED", productid), 0);
                     }
                 }
    		 }
    	};
    }

    /**
     * Restores the purchase state of the default product id.
     */
    @Override
    public void restorePurchase() {
	    if (mDefaultProductId == null) {
			bfgLog.e("bfgPurchase", "iap_default_product_id not defined in bfg_first_launch_settings.json");
		} else {
			restorePurchase(mDefaultProductId);
		}
    }
    
    /**
     * Restores the purchase state of a product id.
     * @param productid
     */
    @Override
    public void restorePurchase(String productid) {
    	if (productid != null)
    	{
	        List<String> skuList = new ArrayList<String>();
	        skuList.add(productid);
	        restorePurchase(skuList);
    	}
    }

    /**
     * Submits a list of product skus to fetch prices for and apply the purchased state.<br/>
     * Restored products are reported via the NOTIFICATION_RESTORE_SUCCEEDED notification.
     * @param productids
     */
    @Override
    public void restorePurchase(List<String> productids) {
    	if (productids != null)
    	{			
			List<String> productids_lowercase = new ArrayList<String>();

			// Check if any items in the bulk restore list are conflicting with restore list
			for (String sku : productids) {
				String sku_lowercase = sku.toLowerCase(Locale.getDefault());
				if (mActiveRestores.contains(sku_lowercase)) 
				{
			    	bfgLog.e("bfgPurchase", "Ignoring restore request.  Restore list contains a SKU (" + sku_lowercase + ") that is already being restored.");
					return;
				}
				productids_lowercase.add(sku_lowercase);
			}
			// Process as bulk restore request if no error
			for (String sku_lowercase : productids_lowercase) {
				mActiveRestores.add(sku_lowercase);
	    	}
			
	        // Passing the list as the notification object is what routes the result to the restore
	        // branch of updateInventory.
	        updateInventory(productids_lowercase, null, "NOTIFICATION_RESTORE_FAILED", productids_lowercase);
    	}
    }
    
    /**
     * Returns the current inventory if available.
     * @return  The current InApp purchase inventory for the user.
     */
    @Override
    public PublicInventory getVolatileInventory() {
    	return mInventory;
    }

    /**
     * Allows the user to finish a purchase event for a product id.
     * @param sku   The product id that was purchased or restored.
     */
    @Override
    public void finishPurchase(String sku) {
        // Releasing a SKU here before its consume finishes makes the consume listener post
        // PURCHASE_FAILED.
        if (_jailedSKUs.contains(sku)) {
            _jailedSKUs.remove(sku);
        }
    }


    /**
     * Notification attached to the key decryption notification.  The key decryption process must complete before
     * attempting to set up a connection with Google's service which utilizes the public key.
     * Note: Will call startUsingService() if key acquisition is successful.
     * @param notification
     */
    public void notification_iab_key_decrypt(NSNotification notification) {
        String key = (String)notification.getObject();
        // If the key is null, it could be that key decryption has failed.
        // Send the failure notification to let the developer know that it failed.
        if (key == null) {
            bfgLog.e("bfgPurchase", "Decryption of purchase key failed. Cannot start billing service.");
            NSNotification failNotification = NSNotification.notificationWithName("NOTIFICATION_BILLING_INITIALIZE_FAILED", null);
            NSNotificationCenter.defaultCenter().postNotification(failNotification, 0);
        } else {
            // Save the key if it's different from the currently stored key.
            String settingsKey = bfgSettings.getString("android_store_key", null);
            // The new key is taken only when the current one is missing or differs from the stored
            // key. It is then saved if the stored value differs.
            if ((mPublicKey == null || !mPublicKey.equalsIgnoreCase(settingsKey))) {
                mPublicKey = key;
                if (settingsKey == null || !settingsKey.equalsIgnoreCase(mPublicKey)) {
                    bfgSettings.set("android_store_key", key);
                    settingsKey = key;
                }
            }
            // The service is started only when a non-empty key is stored. An empty key leaves
            // billing unstarted, without a failure notification.
            if (settingsKey != null && !settingsKey.isEmpty()) {
                // Since the key has been fetched, we can start using Google Play.
                startUsingService();
            }
        }
    }    
}
