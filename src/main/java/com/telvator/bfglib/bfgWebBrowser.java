/*
 * Shows a web page in an activity: the URL from the "startURL" extra loads in a WebView under a
 * back button, with a logo and a "loading" label laid over it until loading completes. run() is
 * posted on a Handler and polls the WebView's progress every 500 ms; at 100 it waits one animation
 * period, then fades out the logo and label. Until then the label fades out and in repeatedly
 * through onAnimationEnd, which starts each next fade. bfgWebViewClient sends every link back to
 * handleWebClientUrl, so navigation stays in this WebView. The host app is paused in onCreate and
 * resumed in onDestroy.
 */
package com.telvator.bfglib;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvator.bfglib.bfgutils.GradientRelativeLayout;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;

@SuppressLint("SetJavaScriptEnabled")
public class bfgWebBrowser extends bfgActivity implements OnClickListener, Runnable, AnimationListener
{
	public static final String TAG = "bfgWebBrowser";
	public static final String START_URL_EXTRA_KEY = "startURL";
	/**
	 * View ids used by RelativeLayout rules; the WebView, logo and label are all placed BELOW
	 * BACK_BTN.
	 */
	private static final int WEB_VIEW = 5001;
	private static final int BACK_BTN = 5000;
	/**
	 * Length in milliseconds of each fade and of the wait after the page reaches 100% progress.
	 */
	private static final int kAnimTime = 1000;
	private static final int kTextDPISize = 26;
	/**
	 * Indexed by getScreenResolutionType(), so that value must be 0 to 3 or onCreate throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] kBackButtonLeftPadding = {12, 26, 26, 22};
	
	private WebView mWebView;
	private bfgWebViewClient mWebViewClient;
	private Handler mHandler;
	private RelativeLayout mRootLayout;
	private Button mBackBtn;
	private String z_startPage;
	private String mUrl;
	private ImageView mLoadingImage;
	private GradientRelativeLayout mLoadingBG;
	private TextView mLoadingText;
	private AlphaAnimation mAnimImage;
	private AlphaAnimation mAnimText;
	/**
	 * Set once progress reaches 100; the next run() then starts the final fades.
	 */
	private boolean mDismissLoading;
	/**
	 * True while the current label fade runs from opaque to transparent; flipped at the end of
	 * each fade.
	 */
	private boolean mbTextFadeOut; //Alternate text anim vars
	/**
	 * Set when the final label fade starts, so its end hides the label instead of starting another
	 * fade.
	 */
	private boolean mbFinalTextAnim; //Alternate text anim vars
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle intentBundle = getIntent().getExtras();
		if (intentBundle != null)
		{
			// The default keeps z_startPage, still null at this point, when the extra is absent.
			z_startPage = intentBundle.getString(START_URL_EXTRA_KEY, z_startPage);
		}
		
		if (z_startPage != null)
		{
			mUrl = z_startPage;
		}
		
		// get screen resolution type to choose the back button padding
		bfgUtils bfgUtilsInstance = bfgUtils.sharedInstance();
		int resType = bfgUtilsInstance.getScreenResolutionType();
		
		//set web client so we can overwrite shouldOverrideUrlLoading()
		mWebViewClient = new bfgWebViewClient();
		// The client forwards every URL the page navigates to back to handleWebClientUrl on this
		// activity.
		mWebViewClient.setHostActivity(this);

		mWebView = new WebView(this);
		mWebView.setId(WEB_VIEW);
		mWebView.setWebViewClient(mWebViewClient);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        
		LayoutParams rootParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mRootLayout = new RelativeLayout(this);
		mRootLayout.setLayoutParams(rootParam);	
		
		// back button
		Drawable bmpPressed 	= this.getResources().getDrawable(bfgUtils.getResourceId(bfgManager.getBaseContext(), "drawable", "web_button_back_down"));
		Drawable bmpFocused 	= this.getResources().getDrawable(bfgUtils.getResourceId(bfgManager.getBaseContext(), "drawable", "web_button_back"));
		Drawable bmpDefault 	= this.getResources().getDrawable(bfgUtils.getResourceId(bfgManager.getBaseContext(), "drawable", "web_button_back"));
		
		StateListDrawable drawableStates = new StateListDrawable();
		// StateListDrawable uses the first state that matches, so pressed is listed before
		// focused, and the plain enabled image comes last as the fallback.
		drawableStates.addState(new int[] { android.R.attr.state_pressed}, bmpPressed);		
		drawableStates.addState(new int[] { android.R.attr.state_focused}, bmpFocused);
		drawableStates.addState(new int[] { android.R.attr.state_enabled}, bmpDefault);

		
		RelativeLayout.LayoutParams backBtnParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backBtnParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backBtnParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		mBackBtn = new Button(this);
		mBackBtn.setId(BACK_BTN);
		mBackBtn.setText(bfgUtils.getStringFromRes("back"));
		mBackBtn.setTextColor(Color.WHITE);
		mBackBtn.setBackgroundDrawable(drawableStates);
		// Adds the resolution-specific extra left padding to the padding the button already has
		// from its background.
		mBackBtn.setPadding(mBackBtn.getPaddingLeft() + kBackButtonLeftPadding[resType], mBackBtn.getPaddingTop(), mBackBtn.getPaddingRight(), mBackBtn.getPaddingBottom());
		mBackBtn.setOnClickListener(this);
		mBackBtn.setLayoutParams(backBtnParam);
		mRootLayout.addView(mBackBtn);
		
		RelativeLayout.LayoutParams webviewParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The WebView fills the space from the bottom of the back button to the bottom of the
		// parent.
		webviewParam.addRule(RelativeLayout.BELOW, BACK_BTN);
		webviewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mWebView.setLayoutParams(webviewParam);
		mRootLayout.addView(mWebView);
				
		setContentView(mRootLayout);
		
		mWebView.loadUrl(mUrl);
		mHandler = new Handler();
		// First progress check after 500 ms; the Handler is created here on the main thread, so
		// run() executes there.
		mHandler.postDelayed(this, 500);

		// The logo and label are added after the WebView, so RelativeLayout draws them over it as
		// a cover until they fade.
		RelativeLayout.LayoutParams logoParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		logoParam.addRule(RelativeLayout.BELOW,BACK_BTN);
		
		mLoadingImage = new ImageView(this);
		mLoadingImage.setImageResource(bfgUtils.getResourceId(bfgManager.getBaseContext(), "drawable", "bfg_logo"));
		mLoadingImage.setPadding(50, 90, 50, 10);
		mLoadingImage.setBackgroundColor(bfgUtils.getColorFromRes("bfgblue"));
		mLoadingImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mLoadingImage.setLayoutParams(logoParam);
		mRootLayout.addView(mLoadingImage);

		RelativeLayout.LayoutParams loadingParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadingParam.addRule(RelativeLayout.BELOW,BACK_BTN);
		loadingParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

		mLoadingText = new TextView(this);
		mLoadingText.setText(bfgUtils.getStringFromRes("loading"));
		mLoadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, kTextDPISize);
		mLoadingText.setTextColor(Color.WHITE);
		mLoadingText.setPadding(0, 0, 0, 0);
		mLoadingText.setLayoutParams(loadingParam);
		mRootLayout.addView(mLoadingText);
		
		//Alternate text anim
		mAnimText = new AlphaAnimation(1.0f,0);
		mAnimText.setDuration(kAnimTime);
		mAnimText.setRepeatCount(0);
		mAnimText.setAnimationListener(this);
		// Starts the alternating loop with a fade-out, matching mbTextFadeOut set to true next;
		// mDismissLoading starts false so run() keeps polling.
		mLoadingText.startAnimation(mAnimText);
		mbTextFadeOut = true;
		mDismissLoading = false;
		
		bfgLog.d(TAG, "BFG SDK - bfgWebBrowser displayed: " + mUrl);
		// The game is paused while the browser shows; onDestroy resumes it.
		bfgManager.pauseApp();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops pending progress checks so run() does not fire after the activity is gone.
		mHandler.removeCallbacks(this);
		bfgLog.d(TAG, "BFG SDK - bfgWebBrowser dismissed");
		bfgManager.resumeApp();
	}
	
	@Override
	public void run() 
	{
		if (mWebView != null)
		{
			// Reached on the run() after the one that saw 100% progress, kAnimTime later; this
			// branch posts nothing more, so polling ends here.
			if ( mDismissLoading )
			{
				//Fade out logo/Bkgd and loading text
				if ( (mLoadingImage != null) || (mLoadingBG != null) )
			    {
					  mAnimImage = new AlphaAnimation(1.0f,0);
					  mAnimImage.setDuration(kAnimTime);
					  mAnimImage.setRepeatCount(0);
					  mAnimImage.setAnimationListener(this);
					  if (mLoadingImage != null)
					     mLoadingImage.startAnimation(mAnimImage);
					  else
						 mLoadingBG.startAnimation(mAnimImage);
			    }
					  
				if (mLoadingText != null)
				{
				   // The alternating fade is cancelled and replaced, and mbFinalTextAnim is set
				   // first so the end of the new fade hides the label.
				   if (mAnimText != null)
				      mAnimText.cancel();
					  
				   //Final text anim fades out
				   mbFinalTextAnim = true;
				   mAnimText = new AlphaAnimation(1.0f,0);
				   mAnimText.setDuration(kAnimTime);
				   mAnimText.setRepeatCount(0);
				   mAnimText.setAnimationListener(this);
				   mLoadingText.startAnimation(mAnimText);
				}
			}
			else if (mWebView.getProgress() == 100)
			{
				// Waits one more animation period before fading, then run() takes the dismiss
				// branch above.
				mDismissLoading = true;

				mHandler.postDelayed(this, kAnimTime);
			}
			else
			{
				mHandler.postDelayed(this, 500);
			}
		}
	}

	@Override
	public void onBackPressed() 
	{
		// Default back handling finishes the activity and the manager is then told the browser is
		// gone; activityFinished is only called from the on-screen button.
		super.onBackPressed();
		((bfgManagerInternal)bfgManager.sharedInstance()).removeWebBrowser();
	}
	
	@Override
	public void onClick(View view) 
	{
		if (view == mBackBtn) 
		{
			finish();
			
			((bfgManagerInternal)bfgManager.sharedInstance()).removeWebBrowser();
			bfgManager.activityFinished(this);
		}
	}
	@Override 
    public void onAnimationEnd(Animation animation) 
	{
		// Matches by identity against the current animation fields, so an animation that has since
		// been replaced matches neither branch and is ignored.
		if (animation == mAnimImage)
		{
		   mAnimImage.reset();
		  
		   if (mLoadingImage != null)
		   {
		      mLoadingImage.setAnimation(null);
		      mLoadingImage.setVisibility(View.INVISIBLE);
		   }
		   else
		   {
			  mLoadingBG.setAnimation(null);
			  mLoadingBG.setVisibility(View.INVISIBLE);
		   }
					  
		   mAnimImage = null;
		}
		else if (animation == mAnimText)
	    {
		  if (mbFinalTextAnim)
		  {
		    mAnimText.reset();
		    mLoadingText.setAnimation(null);
		    mLoadingText.setVisibility(View.INVISIBLE);
		    mAnimText = null;
		  }
		  else
		  {
		    mAnimText.reset();
		    mLoadingText.setAnimation(null);
		    // Flips direction: after the first fade-out ends the flag turns false and the next
		    // fade runs from 0 to 1, then the reverse.
		    mbTextFadeOut = !mbTextFadeOut;
		    
		    //run on ui thread
		    final float alphaFrom = mbTextFadeOut ? 1.0f : 0;
		    final float alphaTo = mbTextFadeOut ? 0 : 1.0f;
		    final bfgWebBrowser browser = this;
		    // The next fade is posted to the Handler rather than started inside this callback; the
		    // final alpha values are captured for the Runnable.
		    mHandler.post(new Runnable()
		    {
		    	public void run()
		    	{
		    		mAnimText = new AlphaAnimation(alphaFrom, alphaTo);
					mAnimText.setDuration(kAnimTime);
					mAnimText.setRepeatCount(0);
					mAnimText.setAnimationListener(browser);
					mLoadingText.startAnimation(mAnimText);
		    	}
		    });
		  }
	   }
    }
	
	@Override
	public void onAnimationRepeat(Animation animation) 
	{
		//do nothing on repeat
	}
	
	@Override 
	public void onAnimationStart(Animation animation) 
	{
		//do nothing on start
	}

	public boolean handleWebClientUrl(String url)
	{
		// Loads every requested URL in this WebView and returns true, telling the WebView the
		// navigation was handled here.
		mWebView.loadUrl(url);
		return true;
	}

// ===========================================================
// Inner and Anonymous Classes
// ===========================================================

	private class bfgWebViewClient extends WebViewClient
	{
		/**
		 * Set right after construction in onCreate; shouldOverrideUrlLoading depends on it being
		 * non-null.
		 */
		private bfgWebBrowser hostActivity; 
		
		public void setHostActivity(bfgWebBrowser activity)
		{
			hostActivity = activity;
		}
		
		@Override public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return hostActivity.handleWebClientUrl(url);
		}
	}
}
