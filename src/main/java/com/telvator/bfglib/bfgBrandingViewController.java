/*
 * Shows a sequence of full-screen drawable images, named by a string list passed in the launching
 * intent, and slides each new image in from the right. A transparent button on top skips to the
 * end. onCreate shows the saved or first image and posts this activity as a Runnable after 500 ms.
 * run calls updateBitmap, which adds the next image and starts two 1000 ms slide animations, and
 * onAnimationEnd swaps the views and posts the next step. Once the index passes the end of the
 * list, complete finishes the activity, and onDestroy cancels pending steps, posts the completed
 * notification and resumes the app paused in onCreate, unless the activity is only recreated for a
 * configuration change, where the new instance goes on with the branding.
 */
package com.telvator.bfglib;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.telvator.bfglib.bfgutils.bfgUtils;

import java.util.List;

public class bfgBrandingViewController extends bfgActivity
	implements View.OnClickListener,Runnable, Animation.AnimationListener
{
	public static final String BFGBRANDING_NOTIFICATION_COMPLETED	= "BFGBRANDING_NOTIFICATION_COMPLETED";
	
	
	private static final String kSavedStateCurrentImage = "kSavedStateCurrentImage";
	
	public static final String BRANDING_LIST_EXTRA_KEY = "brandingList";

	private List<String> brandinglist;
	private int miCurrentImage;
	private boolean isRunning = false;
	
	private Handler mHandler;

	private ImageView currentImage;
	private ImageView nextImage;
	private ImageView previousImage;
	private Button killbutton;
	private ViewGroup.LayoutParams defaultParams;

	private static final int kTimePerImage = 500;
	private static final int kAnimTime = 1000;
	
	private TranslateAnimation mAnimIn, mAnimOut;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Every exit path, including the early finish calls below, still reaches onDestroy, which
		// calls resumeApp unless recreating for a configuration change; the recreated instance keeps
		// this pause, so the pause and resume stay paired.
		if (getLastCustomNonConfigurationInstance() == null) {
			bfgManager.pauseApp();
		}
		
		// Check Saved State
		
	    miCurrentImage = 0;
	    if (savedInstanceState != null) {
	    	// getInt gives 0 when the key is absent, and a negative stored index is raised to 0.
	    	miCurrentImage = savedInstanceState.getInt(kSavedStateCurrentImage);
	    	if (miCurrentImage < 0) {
	    		miCurrentImage = 0;
	    	}
	    }
		
		// Local Initializations
		this.mHandler = new Handler();
		
		// UI Initializations
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// The extra must be a serializable List of drawable names; any other type makes this
			// cast fail.
			brandinglist = (List<String>) extras.getSerializable(BRANDING_LIST_EXTRA_KEY);
		}
		if (brandinglist == null) {
			this.finish();
			return;
		}

		// Clamps a restored index to the last entry: a saved index of 5 with a three-item list
		// becomes 2.
		if (miCurrentImage>brandinglist.size()-1) {
			miCurrentImage = brandinglist.size() - 1;
		}

		defaultParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		try {
			// A null entry ends the activity instead of looking up a drawable with no name.
			if (brandinglist.get(miCurrentImage) == null) {
				this.finish();
				return;
			}
			currentImage = new ImageView(this);
			setBrandingLogo(currentImage, miCurrentImage);
			currentImage.invalidate();
			this.addContentView(currentImage, defaultParams);
		} catch (ArrayIndexOutOfBoundsException e) {
			this.finish();
			return;
		}

		// Transparent full-screen button on top of the images to skip the branding
		killbutton = new Button(this);
		killbutton.setBackgroundResource(0);
		killbutton.setOnClickListener(this);
		this.addContentView(killbutton, defaultParams);

		// The first slide step runs 500 ms after the first image is shown.
		mHandler.postDelayed(this, kTimePerImage);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	    // Save current image index.
		outState.putInt(kSavedStateCurrentImage, miCurrentImage);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Tells the instance recreated for a configuration change that the app is already paused.
		return Boolean.TRUE;
	}
	
	@Override
	public void onDestroy() {
		// Stop the timer
		super.onDestroy();

		if (mHandler != null)
		{
			// Removing pending posts keeps run from firing after destruction, and the null makes
			// onClick do nothing from then on.
			mHandler.removeCallbacks(this);
			mHandler = null;
		}
		
		// The branding goes on in the instance recreated for a configuration change.
		if (isChangingConfigurations()) return;

		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		if (nc != null)
		{
			NSNotification msg = NSNotification.notificationWithName(bfgBrandingViewController.BFGBRANDING_NOTIFICATION_COMPLETED,null);
			nc.postNotification(msg,0);
		}
		
		bfgManager.resumeApp();
	}

	/**
	 * Only mAnimIn has this listener, so this runs once per step. The shown view becomes previous
	 * and is removed on the next step, and the incoming view becomes current.
	 */
	public void onAnimationEnd(Animation animation) {
		mAnimIn.reset();
		mAnimOut.reset();
		nextImage.setAnimation(null);
		currentImage.setAnimation(null);
		previousImage = currentImage;
		currentImage = nextImage;
		nextImage = null;
		
		mHandler.postDelayed(this, kTimePerImage);
	}

	public void onAnimationRepeat(Animation animation) {
		
	}

	public void onAnimationStart(Animation animation) {
		
	}
	
	public void updateBitmap() {
		// With three names starting at 0, the steps show indexes 1 and 2, and the third call
		// reaches 3, which is at least the size, so it completes.
		miCurrentImage++;

		if (miCurrentImage >= brandinglist.size()) {
			complete();
			return;
		}
		
		// Dropping the old view and its bitmap keeps at most two image views in the layout.
		if (previousImage != null)
		{
			((ViewGroup)previousImage.getParent()).removeView(previousImage);
			previousImage.setImageBitmap(null);
			previousImage = null;
		}

		nextImage = new ImageView(this);
		setBrandingLogo(nextImage, miCurrentImage);
		this.addContentView(nextImage, defaultParams);
		
		// Re-add the skip button so it stays on top of the new image
		((ViewGroup)killbutton.getParent()).removeView(killbutton);
		
		// addContentView stacks each view on top, so re-adding the button keeps it above the new
		// image and still receiving taps.
		this.addContentView(killbutton, defaultParams);

		int displayWidth = this.getWindowManager().getDefaultDisplay().getWidth();

		// The new image moves from the right edge to 0 while the old one moves off to the left,
		// over the same 1000 ms, so they slide together.
		mAnimIn = new TranslateAnimation(displayWidth,0,0,0);
		mAnimIn.setDuration(kAnimTime);
		mAnimIn.setAnimationListener(this);
		mAnimIn.setRepeatCount(0);
		mAnimOut = new TranslateAnimation(0,-displayWidth,0,0);
		mAnimOut.setDuration(kAnimTime);
		mAnimOut.setRepeatCount(0);

		nextImage.startAnimation(mAnimIn);
		currentImage.startAnimation(mAnimOut);
	}

	public void setBrandingLogo(ImageView iv, int currentImage) {
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The entry "bfg_logo" gets a coloured background and padding, and every other entry gets
		// black. The image is found by name among the drawable resources.
		if (brandinglist.get(currentImage).equalsIgnoreCase("bfg_logo")) {
			iv.setBackgroundColor(bfgUtils.getColorFromRes("bfgblue"));
			iv.setPadding(50, 60, 50, 40);
		} else {
			iv.setBackgroundColor(bfgUtils.getColorFromRes("black"));
		}
		iv.setImageResource(bfgUtils.getResourceId(
				bfgManager.getBaseContext(), "drawable", brandinglist
						.get(currentImage)));
	}

	public void complete() {
		this.finish();
		this.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		isRunning = false;
	}
	
	public void run() {
		// isRunning turns true only when the first step runs, so taps in the first 500 ms are
		// ignored.
		isRunning = true;
		updateBitmap();
	}
	
	public void onClick(View v) {
		if (mHandler != null && isRunning) {
			mHandler.removeCallbacks(this);
			// Setting the index to the list size makes the next increment pass the end, so the
			// posted run completes at once, even mid-animation.
			miCurrentImage = brandinglist.size();
			mHandler.post(this);
		}
	}

	public static final String BFGBRANDING_BRANDING_RULES = "branding";
	
}
