/*
 * Implements placements on top of the Upsight SDK. The lifecycle hooks keep a current activity and
 * a billboard: onResume records the activity and, inside the date window, replaces the billboard
 * with a push billboard, while onPause destroys it and clears the activity. logPlacement checks a
 * series of gates, then replaces the billboard for the named placement and records a milestone
 * event. The nested handler turns billboard callbacks into notifications and pauses or resumes the
 * app around shown content, and the startup-settings callback logs a launch or a resume.
 */
package com.telvator.bfglib;

import android.app.Activity;

import com.telvator.bfglib.bfgreporting.bfgRaveInternal;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.upsight.android.Upsight;
import com.upsight.android.UpsightContext;
import com.upsight.android.analytics.event.milestone.UpsightMilestoneEvent;
import com.upsight.android.googlepushservices.UpsightPushBillboard;
import com.upsight.android.marketing.UpsightBillboard;
import com.upsight.android.marketing.UpsightBillboardHandlers;
import com.upsight.android.marketing.UpsightPurchase;
import com.upsight.android.marketing.UpsightReward;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class bfgPlacementsInternal extends bfgPlacements{

    private static final String TAG = "bfgPlacements";
    /**
     * Stays null until a startup-settings callback gets a non-null UDID; that first assignment is
     * what marks a launch rather than a resume.
     */
    private String currBFGUDID = null;
    private UpsightBillboard mBillboard;
    /**
     * Created by the first logPlacement that passes its gates, then reused for the life of this
     * instance.
     */
    private UpsightContext mUpsight;
    private boolean suppressPlacement = false;
    
    private Activity currentActivity;
    

    private static class bfgBillboardHandler extends UpsightBillboardHandlers.DefaultHandler {
    	
		private bfgBillboardHandler(Activity activity) {
			super(activity);
		}
		
		@Override
        public void onDetach() {
			super.onDetach();
	        NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(BFG_NOTIFICATION_PLACEMENT_CONTENT_CLOSED, new Hashtable<String, Object>()), 0);
	        bfgManager.resumeApp();
	        
		}

	    @Override
	    public UpsightBillboard.AttachParameters onAttach (String scope) {
	        NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
	        if(nc != null) {
	            Hashtable<String,Object> notificationDictionary = new Hashtable<String,Object>();
	            notificationDictionary.put(BFG_PLACEMENT_CONTENT_NAME_KEY,scope);
	            nc.postNotification(NSNotification.notificationWithName(BFG_NOTIFICATION_PLACEMENT_CONTENT_LOADED,notificationDictionary),0);
	        }
	        // onDetach calls bfgManager.resumeApp to undo this pause.
	        bfgManager.pauseApp();

	        return super.onAttach(scope);
	    }
	    
	    @Override
	    public void onPurchases (java.util.List<UpsightPurchase> list) {
	        for (UpsightPurchase purchase : list) {
	            NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
	            if(nc != null) {
	                String product_id = purchase.getProduct();
	                // Integer.toString never returns null, so the quantity key is set for each
	                // purchase, as a String such as "3".
	                String product_quantity = Integer.toString(purchase.getQuantity());
	                
	            	Hashtable<String,Object> purchaseDictionary = new Hashtable<String,Object>();
	            	if( product_id != null )
	            		purchaseDictionary.put(BFG_PLACEMENT_PURCHASE_PRODUCTID_KEY,product_id);
	            	if( product_quantity != null )
	            		purchaseDictionary.put(BFG_PLACEMENT_PURCHASE_QUANTITY_KEY,product_quantity);

	            	nc.postNotification(NSNotification.notificationWithName(BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE, purchaseDictionary), 0);
	            }
	        }
	    }

	    @Override
	    public void onRewards (java.util.List<UpsightReward> list) {
	        // Product and signature are put only when present, since Hashtable rejects null values.
	        for (UpsightReward reward : list) {
	        	int quantity = reward.getQuantity();
	        	String product = reward.getProduct();
	        	JSONObject signature = reward.getSignatureData();
	        	
	        	Hashtable<String,Object> rewardDictionary = new Hashtable<String,Object>();
	        	if( product != null )
	        		rewardDictionary.put(BFG_PLACEMENT_REWARD_NAME_KEY, product);
	        	// Quantity is boxed to an Integer here, unlike the String quantity in purchase
	        	// notifications.
	        	rewardDictionary.put(BFG_PLACEMENT_REWARD_QUANTITY_KEY, quantity);
	        	if( signature != null )
	        		rewardDictionary.put(BFG_PLACEMENT_REWARD_RECEIPT_KEY, signature);
	        	
	        	NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(BFG_NOTIFICATION_PLACEMENT_CONTENT_UNLOCK_REWARD, rewardDictionary), 0);
	        }
	    }

	}       

    
    public static void initialize ()
    {
        sharedInstance();
    }

    /**
     * Unregisters the shared instance and drops it, so the next sharedInstance call builds a new
     * one and registers it again.
     */
    public static void destroy ()
    {
        if(z_sharedInstance != null)
        {
            NSNotificationCenter.defaultCenter().removeObserver(z_sharedInstance);
            z_sharedInstance = null;
        }
    }
    
    @Override
    public void onResume(Activity currentActivity)
    {
    	this.currentActivity = currentActivity;
    	// The push billboard is created only inside the date window; the previous billboard is
    	// destroyed before the field is overwritten.
    	if(bfgPlacements.sharedInstance().isEnabled()) {
    		if (mBillboard != null) {
    			mBillboard.destroy();
    		}
            // This context is built from the activity each time and is not stored in mUpsight.
            mBillboard = UpsightPushBillboard.create(Upsight.createContext(this.currentActivity), new bfgBillboardHandler(this.currentActivity));
    	}
    }
    
    @Override
    public void onPause()
    {
        if (mBillboard != null)
        {
            mBillboard.destroy();
            mBillboard = null;
        }
    	// With the activity cleared, logPlacement returns early until the next onResume.
    	this.currentActivity = null;
    }
    
    @Override
    public boolean isEnabled() {
        // Placements are enabled when there is no start_datetime setting; otherwise
        // bfgUtils.isDateEnabled decides from both strings, and the end may be null.
        String beginDateString = (String)getPHSetting("start_datetime",null);
        String endDateString = (String)getPHSetting("end_datetime",null);
        return (beginDateString == null ||
                bfgUtils.isDateEnabled(beginDateString,endDateString));
    }

    @Override
    public void setSuppressPlacement(boolean suppress)
    {
    	suppressPlacement = suppress;
    }

    
    @Override
    public void logPlacement(String placement)
    {
    	boolean use_play_haven_debug = (Boolean) bfgSettings.get("play_haven_debug", false);
    	// The debug UI is disabled regardless of the setting.
    	use_play_haven_debug = false;
    	
    	if (use_play_haven_debug) {
    		bfgPlacementsDebugUI.requestPlacementHandlingUserInput(placement);
    	} else {
	        // The gates run in order: date window, Rave modal, suppression flag, current activity.
	        // The first that fails logs an error, and nothing is shown or recorded.
	        if (!isEnabled()) {
	            bfgLog.e(TAG, "Not logging placement: not date enabled.");
	            return;
	        }

	        if(bfgRaveInternal.sharedInstance().ShowingRaveModal()) {
	            bfgLog.e(TAG, "Not logging placement: Rave modal is currently displaying.");
	        	return;
	        }

	        if (suppressPlacement) {
	            bfgLog.e(TAG, "Not logging placement: Placement has been suppressed.");
	        	return;
	        }
	        
	        if (currentActivity == null) {
	            bfgLog.e(TAG, "Not logging placement: current activity is null.");
	        	return;
	        }
	        
	        bfgLog.d(TAG, "BFG SDK - logPlacement " + placement);
	        
	        if (mUpsight == null) {
	        	mUpsight = Upsight.createContext(this.currentActivity);
	        }

	        // Each placement replaces the previous billboard, destroying it first.
	        if (mBillboard != null) {
                mBillboard.destroy();
            }

	        mBillboard = UpsightBillboard.create(mUpsight, placement, new bfgBillboardHandler(this.currentActivity));

	        // The milestone is recorded under the placement name, through the same context the
	        // billboard uses.
	        UpsightMilestoneEvent.createBuilder(placement).record(mUpsight);
    	}
    }

    /**
     * If enabled, the first call that sees a non-null UDID stores it and logs game_launched; later
     * calls, and calls while the UDID is still null, log game_resumed. For example, UDIDs null,
     * then "x", then "x" log resumed, launched, resumed.
     */
    public void notification_startup_settings_updated(NSNotification notification)
    {
        if(isEnabled()) {
            String newBFGUDID = bfgUtils.bfgUDID();

            String placement = BFG_PLACEMENT_GAME_RESUMED;
            bfgManager.getBaseContext();
            if( currBFGUDID == null && newBFGUDID != null ) {
                currBFGUDID = newBFGUDID;
                placement = BFG_PLACEMENT_GAME_LAUNCHED;
            }

            logPlacement(placement);
        }
    }
}
