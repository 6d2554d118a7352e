/*
 * Holds the shared placement names, notification names and notification payload keys, and the
 * single placements instance. sharedInstance creates that instance lazily as a
 * bfgPlacementsInternal and subscribes it to the startup-settings notification, so callers never
 * wire up that callback themselves. getPHSetting lets subclasses read the "playhaven" settings
 * table with a fallback value. Subclasses supply the enable check, suppression, placement logging
 * and the activity lifecycle hooks.
 */
package com.telvator.bfglib;

import android.app.Activity;

import java.util.Hashtable;

public abstract class bfgPlacements {
    private static final String TAG = "bfgPlacements";

    // Supported built-in Play Haven Placement Names
    public final static String BFG_PLACEMENT_GAME_LAUNCHED        = "game_launched";
    public final static String BFG_PLACEMENT_GAME_RESUMED         = "game_resumed";
    public final static String BFG_PLACEMENT_GAME_COMPLETED       = "game_completed";
    public final static String BFG_PLACEMENT_OPTIONS_SHOWN        = "options_shown";
    public final static String BFG_PLACEMENT_LEVEL_STARTED        = "level_started";
    public final static String BFG_PLACEMENT_LEVEL_FINISHED       = "level_finished";
    public final static String BFG_PLACEMENT_ACHEIVEMENT_EARNED   = "achievement_earned";
    public final static String BFG_PLACEMENT_MAINMENU_SHOWN       = "mainmenu_shown";
    public final static String BFG_PLACEMENT_MOREGAMES_OPENED     = "moregames_opened";
    public final static String BFG_PLACEMENT_MOREGAMES_CLOSED     = "moregames_closed";
    public final static String BFG_PLACEMENT_RATE_GAME            = "rate_game";
    public final static String BFG_PLACEMENT_MINIGAME_STARTED     = "minigame_started";
    public final static String BFG_PLACEMENT_MINIGAME_FINISHED    = "minigame_finished";
    public final static String BFG_PLACEMENT_MINIGAME_SKIPPED     = "minigame_skipped";
    public final static String BFG_PLACEMENT_MAINMENU_PAYWALL_OPENED = "mainmenu_paywall_opened";
    public final static String BFG_PLACEMENT_GAME_HINT               = "game_hint";
    public final static String BFG_PLACEMENT_END_PAYWALL_OPENED      = "end_paywall_opened";
    public final static String BFG_PLACEMENT_MAINMENU_PAYWALL_CLOSED = "mainmenu_paywall_closed";
    public final static String BFG_PLACEMENT_END_PAYWALL_CLOSED      = "end_paywall_closed";
    
    /**
     * Posted when billboard content attaches; its dictionary carries the content scope under
     * BFG_PLACEMENT_CONTENT_NAME_KEY.
     */
    public static final String BFG_NOTIFICATION_PLACEMENT_CONTENT_LOADED = "BFG_NOTIFICATION_PLACEMENT_CONTENT_LOADED";
    public static final String BFG_PLACEMENT_CONTENT_NAME_KEY = "contentName";
    
    public static final String BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE = "BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE";
    /**
     * Keys in the START_PURCHASE dictionary; the product ID is a String, and the quantity is
     * stored as its decimal String, not an Integer.
     */
    public static final String BFG_PLACEMENT_PURCHASE_PRODUCTID_KEY = "purchaseProductID";
    public static final String BFG_PLACEMENT_PURCHASE_QUANTITY_KEY  = "purchaseQuantity";
    public static final String BFG_PLACEMENT_PURCHASE_ITEM_KEY      = "purchaseItem";
    
	public static final String BFG_NOTIFICATION_PLACEMENT_CONTENT_UNLOCK_REWARD = "BFG_NOTIFICATION_PLACEMENT_CONTENT_UNLOCK_REWARD";
	/**
	 * Keys in the UNLOCK_REWARD dictionary: the name is a String, the quantity an Integer, and the
	 * receipt the reward's signature JSONObject.
	 */
	public static final String BFG_PLACEMENT_REWARD_NAME_KEY     = "rewardName";
	public static final String BFG_PLACEMENT_REWARD_QUANTITY_KEY = "rewardQuantity";
	public static final String BFG_PLACEMENT_REWARD_RECEIPT_KEY  = "rewardReceipts";
	
	public static final String BFG_NOTIFICATION_PLACEMENT_CONTENT_CLOSED = "BFG_NOTIFICATION_PLACEMENT_CONTENT_CLOSED";

    
    /**
     * bfgPlacementsInternal.destroy resets this to null, so a later sharedInstance call builds and
     * registers a new instance.
     */
    protected static bfgPlacements z_sharedInstance = null;
    
    /**
     * Get the placements shared instance.
     *
     * @return the shared instance of the placements.
     */
    public static bfgPlacements sharedInstance()
    {
        if (z_sharedInstance == null) {
            z_sharedInstance = new bfgPlacementsInternal();
            
            // We need to wait to get the settings from the startup call.
            NSNotificationCenter.defaultCenter().addObserver(z_sharedInstance, "notification_startup_settings_updated", "BFG_NOTIFICATION_STARTUP_SETTINGS_UPDATED", null);
        }
        return z_sharedInstance;
    }

    /**
     * Falls back to default_ when the "playhaven" table is absent or holds nothing for key; with
     * no table, getPHSetting("start_datetime", null) yields null. The unchecked cast throws
     * ClassCastException if that entry is not a Hashtable.
     */
    protected static Object getPHSetting(String key, Object default_)
    {
        Hashtable<String,Object> phSettings = (Hashtable<String,Object>)bfgSettings.get("playhaven");
        Object retValue = default_;
        if( phSettings != null && phSettings.get(key) != null )
        	retValue = phSettings.get(key);
        
        return retValue;
    }

    /**
     * Checks to see if placements are enabled.
     * 
     * @return TRUE if the placements are date enabled.
     *         FALSE if the placements are not enabled.
     */
	public abstract boolean isEnabled();
    
	public abstract void setSuppressPlacement(boolean suppress);
	
	public abstract void logPlacement(String placement);

	/**
	 * In bfgPlacementsInternal, logPlacement does nothing between onPause and the next onResume.
	 */
	public abstract void onResume(Activity currentActivity);

	public abstract void onPause();
	
}
