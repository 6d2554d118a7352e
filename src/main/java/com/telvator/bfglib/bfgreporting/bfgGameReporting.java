package com.telvator.bfglib.bfgreporting;

import android.text.TextUtils;

import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgPlacements;
import com.telvator.bfglib.bfgutils.bfgLog;

import java.util.Hashtable;

public class bfgGameReporting {
	// Tag for logging.
	public static final String TAG = "bfgGameReporting";
	
	public static final String BFG_DEFAULT_D1_STRING = "gameplay";

    // Purchase location types.
    public static final String BFG_PURCHASE_TYPE_MAIN = "main";
    public static final String BFG_PURCHASE_TYPE_PAYWALL = "paywall";
    public static final String BFG_PURCHASE_TYPE_UNDEFINED = "undefined";

    // Values for button press values.
    public static final int BFG_PURCHASE_BUTTON_BUY = 0;
    public static final int BFG_PURCHASE_BUTTON_RESTORE = 1;
    public static final int BFG_PURCHASE_BUTTON_LATER = 2;
    public static final int BFG_PURCHASE_BUTTON_CLOSE = 3;
	
    // Private Singleton Instance.
    private static bfgGameReporting z_sharedInstance = null;
    
    private String mPurchaseLocation;
	
	public static bfgGameReporting sharedInstance() {
		if (z_sharedInstance == null) {
			z_sharedInstance = new bfgGameReporting();
		}
		return z_sharedInstance;
	}
	
	private bfgGameReporting() {
		mPurchaseLocation = BFG_PURCHASE_TYPE_UNDEFINED;
	}
	
	/**
	 * @return returns the purchase location of the IAP window
	 */
    public final String getPurchaseLocation() {
		return mPurchaseLocation;
	}
	
	/**
	 * Lets the library know when the main menu has been shown
	 * You should call this method after the main menu has loaded
	 * both visually and audibly. This is only meant for games with a main menu...
	 * 
	 * reports out a placement event
	 */
	public void logMainMenuShown() {
		bfgPlacements.sharedInstance().logPlacement("mainmenu_shown");
	}
	
	/**
	 * Lets the library know when the options screen has been shown
	 * You should call this method after the screen has been shown...
	 * 
	 * reports out a placement event
	 */
	public void logOptionsShown() {
		bfgPlacements.sharedInstance().logPlacement("options_shown");
	}
	
	/**
	 * Lets the library know when a level has started
	 * You should call this method after the level has fully loaded
	 * both visually and audibly. marks a level as started at a specific point in time
	 * 
	 * reports out a placement event
	 */
	public void logLevelStart(String levelID) {
		bfgPlacements.sharedInstance().logPlacement("level_started");
	}
	
	/**
	 * Lets the library know when a level has ended
	 * You should call this method after the end level action has happened
	 * this can be after a win condition, lose condition, or user quitting the level
	 * marks a de-facto level has ended at a specific point in time
	 * 
	 * reports out a placement event
	 */
	public void logLevelFinished(String levelID) {
		bfgPlacements.sharedInstance().logPlacement("level_finished");		
	}
	
	
	/**
	 * Lets the library know when a mini-game has started
	 * You should call this method after the mini-game has fully loaded
	 * both visually and audibly. marks a mini-game as started at a specific point in time
	 * 
	 * reports out a placement event
	 */
	public void logMiniGameStart(String miniGameID) {
		bfgPlacements.sharedInstance().logPlacement("minigame_started");
	}
	
	/**
	 * Lets the library know when a mini-game has been skipped
	 * You should call this method after the user has has chosen not to play a mini-game
	 * 
	 * reports out a placement event
	 */
	public void logMiniGameSkipped(String miniGameID) {
		bfgPlacements.sharedInstance().logPlacement("minigame_skipped");
	}
	
	/**
	 * Lets the library know when a mini game has ended
	 * You should call this method after the end mini-game action has happened
	 * this can be after a win condition, lose condition, or user quitting the mini-game
	 * marks a de-facto mini-game has ended at a specific point in time
	 * 
	 * reports out a placement event
	 */
	public void logMiniGameFinished(String miniGameID) {
        bfgPlacements.sharedInstance().logPlacement("minigame_finished");	
	}
	
	/**
	 * Lets the library know when an achievement has been earned
	 * You should call this case only for a game where achievements are earned via in-game activity
	 * you should call this method after the achievement has been earned and any UI for the user 
	 * is also displayed
	 * 
	 * reports out a placement event
	 */
	public void logAchievementEarned(String achievementID) {
		bfgPlacements.sharedInstance().logPlacement("achievement_earned");
	}
	
	/**
	 * Lets the library know when when an iap window button has been tapped
	 * You should call this method after the button has been tapped
	 * this method should be called immediately after the button is tapped and 
	 * a handled appropriately 
	 * 
	 * maps the tapped button to its name
	 */
	public void logIAPButtonTapped(int purchaseButton)  {
		String purchaseButtonString = "";
		switch (purchaseButton)
		{
			case BFG_PURCHASE_BUTTON_BUY:
				purchaseButtonString = "buy";
				break;
			case BFG_PURCHASE_BUTTON_RESTORE:
				purchaseButtonString = "restore";
				break;
			case BFG_PURCHASE_BUTTON_LATER:
				purchaseButtonString = "later";
				break;
			case BFG_PURCHASE_BUTTON_CLOSE:
				purchaseButtonString = "close";
				break;
		}

        Hashtable<String, Object> purchaseButtonMap = new Hashtable<>();
        purchaseButtonMap.put("button", purchaseButtonString);
	}
	
	/**
	 * Lets the library know when game has ended successfully 
	 * You should call this method when the user has reached the end of their experience
	 * with this build.
	 * marks a game as having been completed at a specific point in time
	 * 
	 * reports out a placement event
	 */
	public void logGameCompleted()  {
		bfgPlacements.sharedInstance().logPlacement("game_completed");
	}
	
	/**
	 * Lets the library know when a hint has been requested
	 * You should call this method for a game which has a build in hint system
	 * you should call this method when displaying UI to the user (ie a popup)
	 * 
	 * reports out a placement event
	 */
	public void logGameHintRequested()  {
		bfgPlacements.sharedInstance().logPlacement("game_hint");
	}

	/**
	 * Lets the library know when the main menu IAP has been shown
	 * You should call this method after the main menu screen has been shown
	 * with the intention of selling things to the user 
	 * 
	 * reports out a placement event
	 */
	public void logPurchaseMainMenuShown() {
		bfgPlacements.sharedInstance().logPlacement("mainmenu_paywall_opened");
		mPurchaseLocation = BFG_PURCHASE_TYPE_MAIN;
	}
	
	/**
	 * Lets the library know when the main menu IAP has been closed
	 * You should call this method after the main menu screen has been closed
	 * with the intention of selling things to the user 
	 * 
	 * reports out a placement event
	 */
	public void logPurchaseMainMenuClosed() {

		bfgPlacements.sharedInstance().logPlacement("mainmenu_paywall_closed");
	}
	
	/**
	 * Lets the library know when an in game IAP window has been shown to the end user
	 * this can be when a user has clicked a buy button, or a pop when a user has run out 
	 * of stars 
	 * 
	 * reports out a placement event
	 */
	public void logPurchasePayWallShown(String location) {
		bfgPlacements.sharedInstance().logPlacement("end_paywall_opened");
		mPurchaseLocation = BFG_PURCHASE_TYPE_PAYWALL;
	}

	/**
	 * Lets the library know when an in game IAP window has been closed
	 * this can be when a user has clicked a buy button, or a pop when a user has run out 
	 * of stars 
	 * 
	 * reports out a placement event
	 */
	public void logPurchasePayWallClosed(String location) {
        bfgPlacements.sharedInstance().logPlacement("end_paywall_closed");
	}
	
	/**
	 * loggingCustomEvent marks a point in time with a custom name used when logging
	 * This lets you use a placement value to customize your placements.
     * Similar to placement, except this lets you add custom data.
	 *
	 * It's recommended to use the placement endpoint except for the most extraordinary of use cases where you absolutely
	 * need bfgCustomEvent
	 *
	 * @param name      String with custom name/type of event
	 * @param value     Integer with value of event
	 * @param level     Integer with level of event
	 * @param details1  Placement value for the custom event.
	 * @param details2  optional parameter2
	 * @param details3  optional parameter3
	 * @param data      Optional hashtable parameter; you can set null if you have no data you wish
	 *                  to pass in
	 * @return boolean (was event successful?)
	 */
	public boolean logCustomEvent(String name, Integer value, Integer level, String details1, String details2,
                                  String details3, Hashtable<String, Object> data) {
		boolean eventSuccessful = true;
		if (bfgKontagent.sharedInstance().isEnabled()) {
			eventSuccessful = bfgKontagent.logCustomEvent(name, value, level, details1, details2, details3, data);
		}
		if (eventSuccessful) {
			String userId = Long.toString(bfgManager.sharedInstance().userID());
			logCustomEventToMTS(name, userId, value, level, details1, details2, details3, data);
		}
		return eventSuccessful;
	}

    /**
     * Helper for logging custom events to MTS
     * @param name Custom event name
     * @param userId UserID
     * @param value Custom event numeric value
     * @param level Custom event level
     * @param details1 Custom event detail 1
     * @param details2 Custom event detail 2
     * @param details3 Custom event detail 3
     * @param data     Optional hashtable parameter; you can set null if you have no
     *                  data you wish to pass in
     */
	private void logCustomEventToMTS(String name, String userId, Integer value, Integer level, String details1, String details2,
			String details3, Hashtable<String, Object> data) {

		// create the mts wrapper
		bfgMTSWrapperParams wrapparam = new bfgMTSWrapperParams();
		wrapparam.populateWithDefaultValues();

		wrapparam.eventType = "custom";

		Hashtable<String, Object> _data = new Hashtable<>();
		if (data != null) {
			_data.putAll(data);
		}
		if (value != null) {
			_data.put("value", value);
		}
		if (level != null) {
			_data.put("level", level);
		}
		_data.put("s", userId);

		// add optional fields to data
		if (!TextUtils.isEmpty(name)) {
			_data.put("name", name);
		}
		if (TextUtils.isEmpty(details1)) {
			details1 = bfgGameReporting.BFG_DEFAULT_D1_STRING;
		}
		_data.put("details1", details1);
		if (!TextUtils.isEmpty(details2)) {
			_data.put("details2", details2);
		}
		if (!TextUtils.isEmpty(details3)) {
			_data.put("details3", details3);
		}

		bfgReporting.sharedInstance().logCustomEvent(details1, _data);
	}

    /**
     * Lets the library know when an arbitrary placement has happened in the game
     * This is the easiest way to mark a custom event in your build
     *
     * @param placement the name of the placement
     */
    public void logCustomPlacement(String placement) {
    	bfgPlacements.sharedInstance().logPlacement(placement);
    }

    /**
     * Log that a user has clicked through to view a rewarded video.
     * @param videoProvider The provider of the video.
     * @param videoLocation Optionally use this to tag the location at which the rewarded video was presented.
     */
    public void logRewardedVideoSeenWithProvider(String videoProvider, String videoLocation) {
        if (TextUtils.isEmpty(videoProvider)) {
            bfgLog.e(TAG, "logRewardedVideoEvent failed because videoProvider string was null or empty");
            return;
        }

        bfgMTSWrapperParams wrapperparams = new bfgMTSWrapperParams();
        wrapperparams.populateWithDefaultValues();
        wrapperparams.eventType = "bfgCustom";

        bfgCustomEventParams sparams = new bfgCustomEventParams();
        Hashtable<String, Object> data = new Hashtable<>();

        data.put("watchedVideo", 1);
        data.put("provider", videoProvider.toLowerCase());

        if (!TextUtils.isEmpty(videoLocation)) {
            data.put("videoLocation", videoLocation.toLowerCase());
        }

        sparams.eventData = data;
        sparams.eventName = "rewardedVideo";

        wrapperparams.data = sparams;

        String endpoint = bfgReporting.urlForEndpoint("/reporting", "/bfgCustom/v1/");
        bfgReporting.sharedInstance().sendEventImmediately(wrapperparams, endpoint, false);
    }

    /**
     * Log that a user has clicked through to view a rewarded video.
     * @param videoProvider The provider of the video.
     */
    public void logRewardedVideoSeenWithProvider(String videoProvider) {
        logRewardedVideoSeenWithProvider(videoProvider, null);
    }


}
