/*
 * Keeps one process-wide instance that initializeWithActivity creates and destroy clears, and
 * remembers the activity it was given. setEvent hands a Runnable to that activity's GL surface
 * view.
 */
package com.telvator.kanji;

import android.app.Activity;
import android.os.Bundle;

public class AmazonLibWrapper{

	private static final String TAG = "MARIAGLORUM-AMZN";

	private static AmazonLibWrapper z_sharedInstance; 
	private Activity rootController; 

	public static AmazonLibWrapper sharedInstance() {
		return z_sharedInstance;
	}

	public static void initializeWithActivity(Activity controller, Bundle savedInstanceState) {
		// Only the first call takes effect: later calls keep the original activity and ignore
		// their bundle until destroy clears the instance.
		if (z_sharedInstance == null) {
			z_sharedInstance = new AmazonLibWrapper();
			z_sharedInstance.rootController = controller;
			z_sharedInstance.setup(controller, savedInstanceState);
		}
	}
	
	public static void destroy() {
		if (z_sharedInstance != null) {
    		z_sharedInstance.shutdown();
    	}
		z_sharedInstance = null;
	}
	
	public static void setEvent(Runnable runnable) {
		// Does nothing before initialization or after destroy.
		if (sharedInstance() != null && sharedInstance().getRootController() != null) {
			// The stored activity must be a KanjiActivity, or this cast throws ClassCastException.
			KanjiActivity kanjiActivity = (KanjiActivity )sharedInstance().getRootController();
			KanjiGLSurfaceView surfaceView = kanjiActivity.getSurfaceView();
			surfaceView.setEvent(runnable);
		}
	}
	
	public void shutdown() {

	}
	
	private void setup(Activity controller, Bundle savedInstanceState) {

	}

	public Activity getRootController() {
		return rootController;
	}

	public static void onPause() {

	}
	
	private void onPauseImpl() {

	}

	public static void onResume() {

	}

	private void onResumeImpl() {

	}

	public static void updateAchievementProgress(String achievementID, int optionalPercentage) {

	}

	private void updateAchievementProgressImpl(String achievementID, int optionalPercentage) {
		
	}
	
	public void showAchievementsOverlay() {

	}
	
}
