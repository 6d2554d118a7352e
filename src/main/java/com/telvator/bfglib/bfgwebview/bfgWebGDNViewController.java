/*
 * Runs as an activity that shows a GDN web page served from the HTTP cache. It also pauses the app
 * and resumes it, and sends a continue message when torn down. onCreate installs a 10 MiB response
 * cache, and attemptToLoadWeb then loads the dynamic page if it is cached. Failing that, it shows
 * the cached static page with the dynamic page loading in a hidden WebView stacked on top, and
 * with neither it reports not-shown and finishes. After a page finishes, injected script calls
 * back through the JavaScript interface into ReportPageVerification. That cancels the timeout and
 * either reveals the view through createViews or finishes. A timer finishes the activity if no
 * verification arrives in time.
 */
package com.telvator.bfglib.bfgwebview;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.telvator.bfglib.R;
import com.telvator.bfglib.bfgActivity;
import com.telvator.bfglib.bfgConsts;
import com.telvator.bfglib.bfgLibPrefix;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgManagerInternal;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.bfglib.bfgreporting.bfgReporting;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class bfgWebGDNViewController extends bfgActivity implements bfgWebViewClient.OnWebClientInteraction
{		
	/**
	 * Records which cached page went into mWebView. createViews uses it to choose which shown
	 * event to report.
	 */
	public enum PageType {
		NONE,
		STATIC,
		DYNAMIC,
	}
	
	private static final String BFG_QUERY_PARAM_APP_STORE = "appStore";
	private static final String BFG_QUERY_PARAM_APP_VERSION = "appVersion";
	private static final String BFG_QUERY_PARAM_COUNTRY_CODE = "countryCode";
	private static final String BFG_QUERY_PARAM_BFGLIB = "bfglib";
	private static final String BFG_QUERY_PARAM_BFGUDID = "bfgudid";
	private static final String BFG_QUERY_PARAM_BUNDLE_ID = "bundleID";
	private static final String BFG_QUERY_PARAM_DEVICE_CARRIER = "deviceCarrier";
	private static final String BFG_QUERY_PARAM_LANGUAGE = "language";
	private static final String BFG_QUERY_PARAM_OS_VERSION = "osVersion";
	private static final String BFG_QUERY_PARAM_API_LEVEL = "apiLevel";
	private static final String BFG_QUERY_PARAM_PLATFORM = "platform";
	private static final String BFG_QUERY_PARAM_RESOLUTION = "resolution";
	private static final String BFG_QUERY_PARAM_USER_ID = "userID";
	private static final String BFG_QUERY_PARAM_DEVICE_BRAND = "deviceBrand";
	private static final String BFG_QUERY_PARAM_DEVICE_MODEL = "deviceModel";

	private static final String NAME_CONTROLLER_INTERFACE_FOR_JAVASCRIPT = "bfgWebGDNViewControllerInterface";
	
	private ProgressDialog mProgressDialog;
	protected WebView mWebView;
	/**
	 * Created only on the static path, where it loads the dynamic page invisibly above the static
	 * one.
	 */
	protected WebView mBackgroundWebView;
	protected WebView mCacheCheckWebView;
	/**
	 * Timeout timer. cancelLoadingState clears it once a page reports back, and onDestroy also
	 * clears it.
	 */
	protected Timer mTimer;
	
	// Attempted GDN page
	private static PageType _attempted_page_type = PageType.NONE;
	
	// Logging
	private static final String TAG = "bfgWebGDN";
	
	/**
	 * Initializes and attempt to show a web view for the GDN scene
	 */	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Check to make sure SDK is initialized, if it is not close view
		if (!bfgManager.isInitialized())
		{
			// finish() does not return early by itself; the else branch is what skips the setup.
			this.finish();
		}
		else
		{
			bfgUtils.initialize();

			// Tablets are locked to landscape and other devices to portrait; both orientations may
			// still flip with the sensor.
			if (bfgUtils.isTablet())
		       	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	        else
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			
			// No page type is known until a page has been chosen to load
			_attempted_page_type = PageType.NONE;
			
			// install an http response cache
			try 
			{
				File httpCacheDir = new File(getCacheDir(), "http");
				long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
				// Installing the cache is what gives HttpResponseCache.getInstalled() and
				// ResponseCache.getDefault() a value, which the cache client and isCached both
				// use. An IOException is ignored.
				HttpResponseCache.install(httpCacheDir, httpCacheSize);
			} 
			catch (IOException e) 
			{
			}  
				
    		setContentView(R.layout.web_loading);
    		this.onInit();
    		// onInit must run first so the app is paused before any page loads; onDestroy resumes
    		// it.
    		this.attemptToShow();
		}
	}

	public void onInit() {
		// The view counts as windowed whenever the app is not cold starting.
		bfgManager.sharedInstance().setWindowed( !bfgManager.sharedInstance().isColdStarting() );
		bfgManager.pauseApp();
	}
	
	/**
	 * This is to be called to attempt to show this controllers view
	 */
	public void attemptToShow()
	{
		// On failure attemptToLoadWeb may already have called finish(); the else branch calls it
		// again.
		boolean success = attemptToLoadWeb();
		if (success) 
		{
			try 
			{
				// Show loading screen
				int layoutID =  bfgUtils.getResourceId(this, "layout", "centered_progress_layout");
				// Shows an indeterminate, non-cancelable dialog with a layout found by name. Any
				// exception is ignored so a dialog problem does not stop the page load.
				mProgressDialog = ProgressDialog.show(this, null, null, true, false);
				mProgressDialog.setContentView(layoutID);
			}
			catch (Exception e)
			{
			}

			// Set timer to ensure the web loads in a reasonable time frame
			String waitString;
			if ( "bfg_gdn" != null ) {
				// The timeout setting is read as a string in milliseconds. A value that does not
				// parse, for example "abc", falls back to parsing the default constant.
				waitString = (String)bfgSettings.get(bfgSettings.BFG_SETTING_GDN_TIMEOUT, bfgConsts.BFGCONST_GDN_TIMEOUT);
			}
			else {
				waitString = bfgConsts.BFGCONST_GDN_TIMEOUT;
			}
			
			int maxGdnLoadDelay = 0;
			try {
				maxGdnLoadDelay = Integer.parseInt(waitString);
			}
			catch(NumberFormatException ne) {
				maxGdnLoadDelay = Integer.parseInt(bfgConsts.BFGCONST_GDN_TIMEOUT);
			}
			
			mTimer = new Timer();
			// Runs on the Timer's own thread. If no page has verified by then, it dismisses the
			// dialog, reports not shown and finishes.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					ProgressDialog dialog = mProgressDialog;
					if(dialog != null){
						dialog.dismiss();
						mProgressDialog = null;
					}
						
					bfgReporting.sharedInstance().recordGDNNotShown();
					finish();
				}
			},
			maxGdnLoadDelay);
		}
		else
		{
			finish();
		}
	}

	/**
	 * Loads the cached dynamic page, or else the cached static page with the dynamic page loading behind it
	 * @return True for success and false for failure
	 */
	@SuppressLint("NewApi")
	public boolean attemptToLoadWeb()
	{
		boolean retVal = false;
		
		try
		{
			// One client serves both WebViews; its callbacks pass the WebView, so the controller
			// can tell the foreground view from the background one.
			bfgWebViewClient BfgWVC = new bfgWebViewClient(this);
			
			mWebView = new WebView(this);
			mWebView.setWebViewClient(BfgWVC);
			mWebView.setVisibility(View.INVISIBLE);
			mWebView.setBackgroundColor(bfgUtils.getColorFromRes("transparent"));
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			// The foreground view may load only from cache. The background view keeps the default
			// cache mode.
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			mWebView.getSettings().setJavaScriptEnabled(true);
			// Each interface holds its own WebView, so a verification report identifies which view
			// it came from.
			mWebView.addJavascriptInterface(new bfgControllerInterfaceForJavaScript(this, mWebView), NAME_CONTROLLER_INTERFACE_FOR_JAVASCRIPT);
			
			String gdn_url = bfgSettings.getString("gdn_service", "https://gdn.vendor.example/");
    		// With base URL B, the dynamic URL is B plus the query parameters and the static URL
    		// is B + "static/" plus the same parameters.
    		String dynamic_gdn_url = buildFullUrl(gdn_url);
    		String static_gdn_url = gdn_url + "static/";
    		String static_full_gdn_url = buildFullUrl(static_gdn_url);
    		
    		// The dynamic page wins whenever it is cached; the static page is only the fallback.
    		if( isCached(dynamic_gdn_url) ) {
    			_attempted_page_type = PageType.DYNAMIC;
    			mWebView.loadUrl(dynamic_gdn_url);
        		setContentView(mWebView);
        	
    		} 
    		else if( isCached(static_full_gdn_url) ) {
    			_attempted_page_type = PageType.STATIC;
    			mWebView.loadUrl(static_full_gdn_url);
        		
        		RelativeLayout rl = new RelativeLayout(this);
        		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        		// Both views share one full-screen RelativeLayout. The background view is added
        		// later, so it sits on top, and both stay invisible until createViews.
        		rl.addView(mWebView, params);
    			
        		mBackgroundWebView = new WebView(this);
        		mBackgroundWebView.setWebViewClient( BfgWVC );
        		mBackgroundWebView.setVisibility(View.INVISIBLE);
        		mBackgroundWebView.setBackgroundColor( bfgUtils.getColorFromRes("transparent") );
        		// API 11 and above get a software layer; older versions get an outside-overlay
        		// scroll bar instead.
        		if (android.os.Build.VERSION.SDK_INT >= 11) {
        			mBackgroundWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        		}
        		else {
        			mBackgroundWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        		}
        		mBackgroundWebView.getSettings().setJavaScriptEnabled(true);
        		mBackgroundWebView.addJavascriptInterface(new bfgControllerInterfaceForJavaScript(this, mBackgroundWebView), NAME_CONTROLLER_INTERFACE_FOR_JAVASCRIPT);
        		mBackgroundWebView.loadUrl(dynamic_gdn_url);
        		rl.addView(mBackgroundWebView, params);
        		
        		setContentView(rl);    			
    		} 
    		else {
    			_attempted_page_type = PageType.NONE;
    			bfgReporting.sharedInstance().recordGDNNotShown();
    			finish();
    			return false;
    		}
			
	
			// True only means a load was started; the page has not yet been checked.
			retVal = true;
		}
		catch (Exception e)
		{
			// Any setup exception is logged and reported as not shown, and false is returned.
			bfgLog.e(TAG, "attemptToLoadWeb() Exception: " + e);
			bfgReporting.sharedInstance().recordGDNNotShown();
		}
			
		
		return retVal;
	}
	
	/**
	 * Sends an only-if-cached request and returns true when a body can be opened from the cache. A
	 * FileNotFoundException is treated as a normal miss. Other exceptions are logged, both return
	 * false, and the connection is always disconnected.
	 */
	private boolean isCached(String urlString) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.addRequestProperty("Cache-Control", "only-if-cached");
			connection.setUseCaches(true);
			connection.connect();
			InputStream in = connection.getInputStream();
			in.close();
			return true;
		} catch (FileNotFoundException notCached) {
		} catch (Exception e) {
			e.printStackTrace();
			bfgLog.e(TAG, "isCached() Exception: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return false;
	}
	
	// Applies the button state to the loaded view and makes it visible
	protected void createViews( WebView loadedWebView ) {		
		// A cold start shows the continue button and sets a background color; otherwise the resume
		// button is shown. The scripts use the page's $ function.
		if(bfgManager.sharedInstance().isColdStarting()) {
			loadedWebView.loadUrl("javascript:$('#btn-resume').removeClass('active');");
			loadedWebView.loadUrl("javascript:$('#btn-continue').addClass('active');");
			loadedWebView.setBackgroundColor(bfgUtils.getColorFromRes("bfgbluegdn"));
		}
		else {
			loadedWebView.loadUrl("javascript:$('#btn-continue').removeClass('active');");
			loadedWebView.loadUrl("javascript:$('#btn-resume').addClass('active');");
		}
		
		// Dynamic page loaded behind the static one, so hide the static view
		if( loadedWebView == mBackgroundWebView ) {
			mWebView.setVisibility(View.GONE);
			// The static view is stopped and emptied but kept until onDestroy destroys it.
			mWebView.stopLoading();
			mWebView.removeAllViews();
			
			bfgReporting.sharedInstance().recordGDNDynamicShown();
		}
		
		loadedWebView.setVisibility(View.VISIBLE);
		
		// If the background view was revealed, mWebView is now GONE and this block is skipped, so
		// the dynamic shown event is reported only once.
		if( mWebView.getVisibility() == View.VISIBLE ) {
			if( _attempted_page_type == PageType.STATIC ) {
				bfgReporting.sharedInstance().recordGDNStaticShown();
				bfgLog.d(TAG, "BFG SDK - Showing static GDN.");
			}
			else if( _attempted_page_type == PageType.DYNAMIC ) {
				bfgReporting.sharedInstance().recordGDNDynamicShown();
				bfgLog.d(TAG, "BFG SDK - Showing dynamic GDN.");
			}
		}
	}		
	
	/**
	 * Appends fifteen query parameters in fixed order to the given URL, and Uri.Builder encodes
	 * each value. The library version is written as eight zero-padded lowercase hex digits, so a
	 * value of 0x1020304 gives "01020304". bfgCacheWebViewClient calls it statically as well.
	 */
	public static String buildFullUrl(String rawurl)
	{
		Uri.Builder url = Uri.parse(rawurl).buildUpon();

		url.appendQueryParameter(BFG_QUERY_PARAM_APP_STORE, bfgPurchase.sharedInstance().getAppstoreName().toLowerCase(Locale.getDefault()));
		url.appendQueryParameter(BFG_QUERY_PARAM_APP_VERSION, bfgUtils.getAppVersionCode());
		url.appendQueryParameter(BFG_QUERY_PARAM_COUNTRY_CODE, Locale.getDefault().getCountry());
		url.appendQueryParameter(BFG_QUERY_PARAM_BFGLIB, String.format("%08x", bfgLibPrefix.BFGLIB_VERSION_CURRENT));
		url.appendQueryParameter(BFG_QUERY_PARAM_BFGUDID, bfgUtils.bfgUDID());
		url.appendQueryParameter(BFG_QUERY_PARAM_BUNDLE_ID, bfgUtils.getAppIdentifier());
		url.appendQueryParameter(BFG_QUERY_PARAM_DEVICE_CARRIER, bfgUtils.getDeviceCarrier());
		url.appendQueryParameter(BFG_QUERY_PARAM_LANGUAGE, bfgUtils.userPreferredLanguage());
		url.appendQueryParameter(BFG_QUERY_PARAM_OS_VERSION, String.valueOf(android.os.Build.VERSION.RELEASE));
		url.appendQueryParameter(BFG_QUERY_PARAM_API_LEVEL, String.valueOf(android.os.Build.VERSION.SDK_INT));
		url.appendQueryParameter(BFG_QUERY_PARAM_PLATFORM, "android");
		url.appendQueryParameter(BFG_QUERY_PARAM_RESOLUTION, bfgUtils.getResolution(true));
		url.appendQueryParameter(BFG_QUERY_PARAM_USER_ID, String.valueOf(bfgManager.sharedInstance().userID()));
		url.appendQueryParameter(BFG_QUERY_PARAM_DEVICE_BRAND, Build.MANUFACTURER);
		url.appendQueryParameter(BFG_QUERY_PARAM_DEVICE_MODEL, Build.MODEL);
		
		return url.build().toString();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		if (mWebView != null)
		{
			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		
		if ( mBackgroundWebView != null) {
			mBackgroundWebView.stopLoading();
			mBackgroundWebView.removeAllViews();
			mBackgroundWebView.destroy();
			mBackgroundWebView = null;
		}
		
		if ( mCacheCheckWebView != null) {
			mCacheCheckWebView.stopLoading();
			mCacheCheckWebView.removeAllViews();
			mCacheCheckWebView.destroy();
			mCacheCheckWebView = null;
		}
		
		if (mTimer != null)
		{
			// purge() drops cancelled tasks, then cancel() stops the timer thread so the timeout
			// task cannot fire after teardown.
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
		
		bfgManager bfgInst = bfgManager.sharedInstance();
		// The continue message is sent only when a topmost view controller exists. The cast takes
		// the shared manager to be a bfgManagerInternal.
		if(bfgInst != null && bfgInst.getTopMostViewController() != null)
		{
			bfgManagerInternal bfgIntInst = (bfgManagerInternal)bfgInst;
			bfgIntInst.sendContinueMessage();
		}
		
		// Pairs with pauseApp() in onInit.
		bfgManager.resumeApp();
	}
	
	/**
	 * Has the same effect as the timer task, but clears timer and dialog through
	 * cancelLoadingState.
	 */
	public void onTimerFinishedNotification()
	{				
		cancelLoadingState();
		
		bfgReporting.sharedInstance().recordGDNNotShown();
		finish();
	}

	/**
	 * Can be called more than once; each field is nulled after being released.
	 */
	void cancelLoadingState() 
	{
		if (mTimer != null)
		{
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
		
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * The script's ternary calls ReportPageValid when the page has any element with class
	 * gdn-webview and ReportPageInvalid otherwise. Those calls arrive on the JavaScript bridge
	 * thread.
	 */
	@Override
	public void onPageLoadFinishedNotification(final WebView finishedView)
	{   
		// Verify that this is indeed a web page to render and not an empty placeholder
		finishedView.loadUrl("javascript:(document.getElementsByClassName('gdn-webview').length != 0) ? " +
	    		     NAME_CONTROLLER_INTERFACE_FOR_JAVASCRIPT + ".ReportPageValid(): " +
	    		     NAME_CONTROLLER_INTERFACE_FOR_JAVASCRIPT + ".ReportPageInvalid()");
	}
	
	@Override
	public void onReceivedError(WebView failedWebView)
	{
		onPageLoadFailure(failedWebView);
	}
	
	@Override
	public void onWebViewRequestsClose()
	{
		finish();
	}
	
	void onPageLoadFailure(WebView failed)
	{
		// Dynamic GDN must load before showing.  Static already showing so no need to kill it on failed dynamic load.
		if( this.mBackgroundWebView != failed ) {
			bfgReporting.sharedInstance().recordGDNNotShown();
			finish();
		}
	}

	/**
	 * A foreground view reporting invalid finishes the activity, while an invalid background view
	 * leaves the static page up. Both cases report not shown.
	 */
	void onInvalidPageLoaded(WebView reportedWebView) 
	{
		// Dynamic GDN must load before showing.  Static already showing so no need to kill it on failed dynamic load.
		if( this.mBackgroundWebView != reportedWebView ) {
			finish();
		}
				
		bfgReporting.sharedInstance().recordGDNNotShown();
	}

	@Override
	public void onBackPressed() 
	{
		// super finishes this activity; closeAllActivities then closes the others.
		super.onBackPressed();		
		bfgManager.closeAllActivities();
	}
	
	final void ReportPageVerification( final boolean result, final WebView reportedWebView ) 
	{
		// JavaScript interface calls do not arrive on the UI thread, and view changes must be made
		// there.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Cancels the timeout before either outcome, so the timer cannot finish the
				// activity after a page verifies.
				cancelLoadingState();
		   
				if( result ) { 
					createViews( reportedWebView );
					// sdkReady() runs only after createViews has set the buttons and made the view
					// visible.
					reportedWebView.loadUrl("javascript:sdkReady();");
				} else {
					onInvalidPageLoaded( reportedWebView );
				}
			}
		});
	}
}
