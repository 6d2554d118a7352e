/*
 * Drives an in-app rating prompt: a singleton gate decides whether the prompt may appear, then
 * dialog fragments lead the user to rate the app, defer, or give survey feedback followed by a
 * thank-you dialog. State is shared through the static flags RATINGS_PROMPT_OPEN and
 * BFG_RATING_ENABLED and the "rating_happened" value kept in bfgSettings, so every instance and
 * dialog sees the same values. The usual path is userDidSignificantEvent, which checks
 * ratingConditionsHaveBeenMet and then calls showRatingAlert to show RatingsDialogFragment; its
 * buttons lead to rateApp, later or showSurvey. Rating with a review URL, or opening the survey,
 * records "rating_happened", which blocks later prompts and hides the main-menu rate button. Each
 * of the three dialogs calls bfgManager.pauseApp when it builds its dialog and
 * bfgManager.resumeApp in onStop.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvator.bfglib.bfgreporting.bfgReporting;
import com.telvator.bfglib.bfgreporting.bfgReportingInternal;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;

public class bfgRating 
{
	private final static String TAG = "bfgRating";
	// Internal
	private static boolean RATINGS_PROMPT_OPEN = false;
	/**
	 * Static, so it is shared with the dialogs. It is set by the constructor from settings,
	 * switched by enableRatingsPrompt and disableRatingsPrompt, and cleared by
	 * disableRatingsPermanently.
	 */
	private static boolean BFG_RATING_ENABLED = false;
	
	// Ratings types
	public static final String BFG_RATING_BUTTON = "button";
	/**
	 * Passed to logForReporting: "no" when the survey opens, "later" when the user defers, and
	 * "yes" whenever rateApp runs.
	 */
	public static final String BFG_RATING_NO = "no";
	public static final String BFG_RATING_LATER = "later";
	public static final String BFG_RATING_YES = "yes";

	// Notifications
	public static final String BFGRATING_NOTIFICATION_RATING_ALERT_OPENED = "BFGRATING_NOTIFICATION_RATING_ALERT_OPENED";
	/**
	 * OPENED is posted by showRatingAlert. CLOSED is posted by showSurvey, by later, and by
	 * rateApp only when a review URL is configured.
	 */
	public static final String BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED = "BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED";
	
	// Ratings
	protected static bfgRating z_sharedInstance = null;
	
	/**
	 * Lazily creates the single instance; synchronized so two threads calling at the same time
	 * cannot both construct one. Each construction re-reads the "ratings_prompt" setting into
	 * BFG_RATING_ENABLED.
	 */
	public static synchronized bfgRating sharedInstance()
	{
		if(z_sharedInstance == null)
		{
			z_sharedInstance = new bfgRating();
		}
		return z_sharedInstance;
	}
	
	public static void initialize()
	{
		sharedInstance();
	}
	
	/**
	 * Only drops the reference; the static flags keep their values until the next sharedInstance
	 * call constructs a new instance and re-reads the setting.
	 */
	public static void destroy()
	{
		if(z_sharedInstance != null)
		{
			z_sharedInstance = null;
		}
	}
	
	/**
	 * The prompt is enabled only when "ratings_prompt" equals 1, and a missing setting defaults to
	 * 1, so it is on unless configured otherwise (for example, 0 disables it).
	 */
	private bfgRating()
	{
		BFG_RATING_ENABLED = false;
		if (bfgSettings.getInteger("ratings_prompt", 1) == 1)
		{
			BFG_RATING_ENABLED = true;
		}
	}
	
	/**
	 * Goes straight to rateApp, skipping the checks in ratingConditionsHaveBeenMet.
	 */
	public void mainMenuRateApp()
	{
		rateApp();
	}
	
	/**
	 * A null activity is allowed; both called methods fall back to the top-most view controller.
	 */
	public void userDidSignificantEvent( Activity parentActivity )
	{
		if( ratingConditionsHaveBeenMet(parentActivity) )
		{
			showRatingAlert(parentActivity);
		}
	}
	
	/**
	 * Opening the survey also marks the rating as done; see showSurvey.
	 */
	public void mainMenuGiveFeedback( Activity parentActivity )
	{
		showSurvey(parentActivity);
	}
	
	/**
	 * Depends only on the persisted "rating_happened" flag, not on BFG_RATING_ENABLED, so
	 * disableRatingsPrompt does not hide the menu button.
	 */
	public boolean canShowMainMenuRateButton()
	{
		return !bfgSettings.getBoolean("rating_happened", false);
	}
	
	/**
	 * Changes the flag in memory only; nothing is written to settings, and a new instance re-reads
	 * "ratings_prompt".
	 */
	public void disableRatingsPrompt()
	{
		BFG_RATING_ENABLED = false;
	}
	
	public void enableRatingsPrompt()
	{
		BFG_RATING_ENABLED = true;
	}
	
	//
	// Internal Only Functions
	// -----------------------------------------------------------------------------------------------------------------------
	//
	public boolean ratingConditionsHaveBeenMet(Activity parentActivity)
	{
		// True only if no prompt is open, an activity can be found that is a FragmentActivity but
		// not a bfgBrandingViewController, the network is reachable, "rating_happened" is false
		// and the prompt is enabled; any failed check leaves false.
		boolean returnVal = false;
		
		// is ratings already open
		if( !RATINGS_PROMPT_OPEN )
		{
			// Falls back to the top-most view controller, and gives up with false when there is
			// none.
			if( parentActivity == null )
			{
				parentActivity = bfgManager.sharedInstance().getTopMostViewController();
				if( parentActivity == null )
				{
					return returnVal;
				}
			}

			// check if the parent activity is Fragment Activity
			if( !(parentActivity instanceof bfgBrandingViewController) && parentActivity instanceof FragmentActivity )
			{
				// check if the network is reachable
				if( bfgReachability.reachabilityForInternetConnection() != bfgReachability.bfgNetworkNotReachable )
				{
					// Read fresh from settings on each call, so a rating recorded by
					// disableRatingsPermanently takes effect at once.
					if( !bfgSettings.getBoolean("rating_happened", false) )
					{
						if( BFG_RATING_ENABLED )
						{
							returnVal = true;
						}
					}
				}
			}
		}

		return returnVal;
	}
	
	/**
	 * Performs no condition checks of its own. The activity, or the top-most controller it falls
	 * back to, must be a FragmentActivity, because it is cast to one to reach the support fragment
	 * manager.
	 */
	public void showRatingAlert( Activity parentActivity )
	{
		if( parentActivity == null )
		{
			parentActivity = bfgManager.sharedInstance().getTopMostViewController();
		}
		if( parentActivity != null )
		{
			//Open RatingsDialogFragment
			DialogFragment newFragment = new RatingsDialogFragment();
			newFragment.show(((FragmentActivity) parentActivity).getSupportFragmentManager(), "tag");
						
			bfgLog.d(TAG, "BFG SDK - Displaying rating dialog.");
			// Set right away, before the fragment starts, so another significant event in between
			// is rejected. RatingsDialogFragment.onStart sets it again.
			RATINGS_PROMPT_OPEN = true;
			
			// notification
			NSNotification note = NSNotification.notificationWithName(BFGRATING_NOTIFICATION_RATING_ALERT_OPENED, null);
			NSNotificationCenter.defaultCenter().postNotification(note, 0);

		}
	}
	
	/**
	 * Treated as a "no" answer: logs it and disables ratings for good. RATINGS_PROMPT_OPEN is left
	 * as it is; the survey's close button or the thank-you buttons clear it later.
	 */
	public void showSurvey( Activity parentActivity )
	{
		if( parentActivity == null )
		{
			parentActivity = bfgManager.sharedInstance().getTopMostViewController();
		}
		if( parentActivity != null )
		{
			// Open SurveyDialogFragment
			DialogFragment newFragment = new SurveyDialogFragment();
			newFragment.show(((FragmentActivity) parentActivity).getSupportFragmentManager(), "tag");
			
			bfgLog.d(TAG, "BFG SDK - Displaying survey dialog.");
			logForReporting(BFG_RATING_NO);
			disableRatingsPermanently();

			// notification
			NSNotification note = NSNotification.notificationWithName(BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED, null);
			NSNotificationCenter.defaultCenter().postNotification(note, 0);
		}		
	}
	
	/**
	 * Logs "yes" before checking the URL. When "review_url" is absent, nothing else happens: no
	 * notification is posted, the open flag is untouched and ratings stay enabled.
	 */
	public void rateApp()
	{
		logForReporting(BFG_RATING_YES);
		String strReviewURL = bfgSettings.getString("review_url", null);
		if (strReviewURL != null)
		{
			// Records "rate" as the session end event before leaving for the review page.
			bfgManager.sharedInstance().setSessionEndEvent("rate");
			bfgManager.sharedInstance().navigateToURL(strReviewURL);

			// notification
			NSNotification note = NSNotification.notificationWithName(BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED, null);
			NSNotificationCenter.defaultCenter().postNotification(note, 0);
			RATINGS_PROMPT_OPEN = false;
			disableRatingsPermanently();
		}
	}

	/**
	 * Clears the open flag without recording a rating, so a later significant event can prompt
	 * again.
	 */
	public void later()
	{
		logForReporting(BFG_RATING_LATER);
		RATINGS_PROMPT_OPEN = false;
		
		// notification
		NSNotification note = NSNotification.notificationWithName(BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED, null);
		NSNotificationCenter.defaultCenter().postNotification(note, 0);
	}
	

	private void logForReporting(String type)
	{
        bfgReportingInternal.updateRatingType(type);
	}
	
	
	/**
	 * Records "rating_happened" in bfgSettings and then writes the settings.
	 * ratingConditionsHaveBeenMet and canShowMainMenuRateButton read that value, so the prompt and
	 * the menu button stay off even if BFG_RATING_ENABLED is turned back on.
	 */
	private void disableRatingsPermanently()
	{
		BFG_RATING_ENABLED = false;
		bfgSettings.set("rating_happened", true);
		bfgSettings.write();
	}
	
	
	//
	// Dialogs
	// -----------------------------------------------------------------------------------------------------------------------
	//

	// ThankYouDialogFragment
	public static class ThankYouDialogFragment extends DialogFragment 
	{
	    /**
	     * Pairs with the pauseApp call in onCreateDialog.
	     */
	    public void onStop()
	    {
	    	super.onStop();
    		bfgManager.resumeApp();
	    }
	    
    	/**
    	 * Outside touches do not cancel the dialog, so only its two buttons close it, and both
    	 * clear RATINGS_PROMPT_OPEN to end the flow the survey started.
    	 */
    	public Dialog onCreateDialog(Bundle brandingImage) 
	    {
	    	final Activity activity = getActivity();
	    	LayoutInflater li = LayoutInflater.from(activity);
	        View dialogView = li.inflate(bfgUtils.getResourceId(activity, "layout", "ratings_thanks"), null);
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo));
	        builder.setView(dialogView);
	        AlertDialog thanksDialog = builder.create();
	        thanksDialog.setCanceledOnTouchOutside(false);
	        thanksDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        Button positive_button = (Button) dialogView.findViewById(bfgUtils.getResourceId(activity, "id", "positive_button"));
	        positive_button.setOnClickListener(new OnClickListener() 
	        {
				public void onClick(View v) 
				{
					dismiss();
					RATINGS_PROMPT_OPEN = false;
				}
			});

	        ImageButton close_button = (ImageButton) dialogView.findViewById(bfgUtils.getResourceId(activity, "id", "close_button"));
	        close_button.setOnClickListener(new OnClickListener()
	        {
				public void onClick(View v) 
				{
					RATINGS_PROMPT_OPEN = false;
					dismiss();	
				}
			});
	        
    		bfgManager.pauseApp();
	        return thanksDialog;
	    }
	    
	}
	
	public static class SurveyDialogFragment extends DialogFragment
	{
		/**
		 * Static, so it is shared across survey instances. The layout listener sets it to true
		 * when the view height drops below the largest seen, taken as the keyboard being up. For
		 * example, heights of 800 then 500 give true, and a return to 800 gives false.
		 */
		public static boolean softkeyboardIsUp = false;
		
		//created as part of onCreateDialog
		public CheckBox _checkBoxConfused = null;
		public CheckBox _checkBoxNoReward = null;
		public CheckBox _checkBoxTechIssue = null;
		public EditText _editTextComments = null;
		public ScrollView _sv = null;
		public Button _buttonSubmit = null;
	
	    public void onStop()
	    {
	    	super.onStop();
    		bfgManager.resumeApp();
	    }
	    
	    public Dialog onCreateDialog(Bundle brandingImage)
	    {
	    	final Activity activity = getActivity();
	    	final LayoutInflater li = LayoutInflater.from(activity);
	    	final View dialogView = li.inflate(
	    			bfgUtils.getResourceId(activity, "layout", "ratings_survey"), null);
	    	
	    	dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
	            // Held per listener and only ever grows, so the first full-height layout becomes
	            // the baseline.
	            private int largestHeight = 0;
	            public void onGlobalLayout() {
	            	int currentHeight = dialogView.getHeight();
	                if (currentHeight > largestHeight) {
	                    largestHeight = currentHeight;
	                }
	                else if (currentHeight < largestHeight)
	                    softkeyboardIsUp = true;
	                else
	                    softkeyboardIsUp = false;
	            }
	        });
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo));
	    	builder.setView(dialogView);
	        AlertDialog surveyDialog = builder.create();
	        surveyDialog.setCanceledOnTouchOutside(false);
	        surveyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        // Fullscreen window that resizes when the soft keyboard is shown
	        surveyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	        // ADJUST_RESIZE shrinks the window when the keyboard shows, which is the height drop
	        // the layout listener detects.
	        surveyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  

	        TextView tv = (TextView) dialogView.findViewById(bfgUtils.getResourceId(activity, "id", "textview_detail_request"));
	        String detailRequestStringUnformatted = bfgUtils.getStringFromRes("ratings_txtview_txt_detail_request_placeholder");
	        // The placeholder string is formatted with the app name and a colour from resources,
	        // then parsed as HTML.
	        tv.setText(Html.fromHtml(String.format(detailRequestStringUnformatted, bfgUtils.getAppDisplayName(), bfgUtils.getColorFromRes("darkred"))));
	        
	        _checkBoxConfused = (CheckBox) dialogView.findViewById(bfgUtils.getResourceId(activity, "id", "checkbox_confused"));
	        _checkBoxNoReward = (CheckBox) dialogView.findViewById(bfgUtils.getResourceId(activity, "id", "checkbox_no_reward"));
	        _checkBoxTechIssue = (CheckBox) dialogView.findViewById(bfgUtils.getResourceId(activity, "id", "checkbox_tech_issue"));
	        _editTextComments = (EditText) dialogView.findViewById(bfgUtils.getResourceId(activity, "id", "edittext_comments"));
	        _sv = (ScrollView) dialogView.findViewById(bfgUtils.getResourceId(activity, "id", "survey_scrollview"));
	        
	        // When the keyboard is not up, a touch schedules a scroll to the comments field after
	        // 500 ms, giving the keyboard time to open and resize the layout first. Returning
	        // false lets the EditText still take focus and handle the touch.
	        _editTextComments.setOnTouchListener(new View.OnTouchListener()
	        {				
				public boolean onTouch(View v, MotionEvent event)
				{
					if(softkeyboardIsUp == false){
				        final Handler handler = new Handler();
				        handler.postDelayed(new Runnable() {
				            @Override
				            public void run() {
				            	_sv.smoothScrollTo(0, _editTextComments.getTop());
				            }
				        }, 500);
					}
					return false;
				}
			});
	        
	        _buttonSubmit = (Button) dialogView.findViewById(bfgUtils.getResourceId(activity, "id", "btnSubmit"));
	        _buttonSubmit.setOnClickListener(new OnClickListener()
	        {
				public void onClick(View v)
				{
					// Survey data is sent only if a box is checked or the comment is non-empty.
					// matches("") is true only for an empty string, so a comment of spaces alone
					// still counts.
					String textComments = _editTextComments.getText().toString();
					//Only do if there is a checked box or if textComments has text in it.
		        	if(_checkBoxConfused.isChecked() || 
		        	   _checkBoxNoReward.isChecked() || 
		        	   _checkBoxTechIssue.isChecked() ||
		        	   !textComments.matches(""))
		        	{
	        			bfgReporting.sharedInstance().sendSurveyData(_checkBoxConfused.isChecked(), _checkBoxNoReward.isChecked(), _checkBoxTechIssue.isChecked(), _editTextComments.getText().toString());
		        	}
		        	// The thank-you dialog is shown even when nothing was sent.
		        	// RATINGS_PROMPT_OPEN stays set until a thank-you button clears it.
		        	DialogFragment newFragment = new ThankYouDialogFragment();
		        	newFragment.show(getFragmentManager(), "tag");
		        	SurveyDialogFragment.this.dismiss();
				}
			});
	        
	        ImageButton close_button = (ImageButton) dialogView.findViewById(bfgUtils.getResourceId(activity, "id", "close_button"));
	        close_button.setOnClickListener(new OnClickListener()
	        {
				public void onClick(View v)
				{
					// Closing skips the thank-you dialog, so the open flag is cleared here
					// instead.
					SurveyDialogFragment.this.dismiss();
					RATINGS_PROMPT_OPEN = false;
				}
			});
	        
    		bfgManager.pauseApp();
	        return surveyDialog;
	    }
	}
	
	
	public static class RatingsDialogFragment extends DialogFragment
	{
        public Button _positive_button = null;
        public Button _neutral_button = null;
        public Button _negative_button = null;

		/**
		 * Sets the flag again whenever the dialog becomes visible, including after the activity
		 * returns from the background.
		 */
		public void onStart()
		{
			super.onStart();
			RATINGS_PROMPT_OPEN = true;
		}
	    
	    /**
	     * Also runs when the activity is merely stopped, which clears the open flag until onStart
	     * sets it again.
	     */
	    public void onStop()
	    {
	    	super.onStop();
	    	RATINGS_PROMPT_OPEN = false;
    		bfgManager.resumeApp();
	    }

		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// Use the Builder class for convenient dialog construction
			Dialog dialog;
			final Activity activity = getActivity();
	    	LayoutInflater li = LayoutInflater.from(activity);
	        View dialogView = li.inflate(bfgUtils.getResourceId(activity, "layout", "ratings_prompt"), null);
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo));
	        builder.setView(dialogView);
	        AlertDialog ratingsDialog = builder.create();
	        ratingsDialog.setCanceledOnTouchOutside(false);
	        ratingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        TextView alertText = (TextView) dialogView.findViewById(bfgUtils.getResourceId(activity, "id", "ratings_alert_text"));
	        // The alert string from resources is formatted with the app's display name.
	        alertText.setText(String.format(bfgUtils.getStringFromRes("bfgratings_alert_text"), bfgUtils.getAppDisplayName()));
	        
	        _positive_button = (Button) dialogView.findViewById(bfgUtils.getResourceId(activity, "id", "positive_button"));
	        _positive_button.setOnClickListener(new OnClickListener() 
	        {
				public void onClick(View v) 
				{
					// rateApp logs "yes" and, if a review URL exists, opens it and disables
					// further prompts.
					dismiss();
					sharedInstance().rateApp();
				}
			});
	        
	        _neutral_button = (Button) dialogView.findViewById(bfgUtils.getResourceId(activity, "id", "neutral_button"));
	        _neutral_button.setOnClickListener(new OnClickListener()
	        {
				public void onClick(View v) 
				{
					sharedInstance().later();
					dismiss();	
				}
			});
	        
	        _negative_button = (Button) dialogView.findViewById(bfgUtils.getResourceId(activity, "id", "negative_button"));
	        _negative_button.setOnClickListener(new OnClickListener()
	        {
				public void onClick(View v) 
				{
					// Passes the hosting activity so the survey opens on the same fragment
					// manager; showSurvey also marks the rating as done.
					sharedInstance().showSurvey(getActivity());
					dismiss();	
				}
			});
	        
	        ImageButton close_button = (ImageButton) dialogView.findViewById(bfgUtils.getResourceId(activity, "id", "close_button"));
	        close_button.setOnClickListener(new OnClickListener()
	        {
				public void onClick(View v) 
				{
					
					// Closing counts as "later", so the user can be prompted again.
					sharedInstance().later();
					dismiss();	
				}
			});
	        
    		bfgManager.pauseApp();
	        dialog = ratingsDialog;

			return dialog;
		}    
	}	

}
