package com.telvator.bfglib.bfgwebview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Bridge exposed to page JavaScript; each instance is bound to one WebView, so the controller can
 * tell which view reported.
 */
final class bfgControllerInterfaceForJavaScript
{
	private static final String TAG = "bfgControllerInterfaceForJavaScript";
    bfgWebGDNViewController _parentController = null;
    WebView mWebView = null;
	
	/**
	 * Constructs a new ControllerInterfaceForJavaScript object
	 * @param  controller  instance of bfgWebGDNViewController this interface represents
	 * @param  webView  web view whose page reports through this interface
	 */
	bfgControllerInterfaceForJavaScript( bfgWebGDNViewController controller, WebView webView ) 
	{
		mWebView = webView;
		_parentController = controller;
	}
	    
	@JavascriptInterface
	public final void ReportPageValid() 
	{
    	// Called on a JavaScript bridge thread; the controller moves the work to the UI thread.
    	_parentController.ReportPageVerification(true, mWebView);
	}

	@JavascriptInterface
	public final void ReportPageInvalid() 
	{
    	_parentController.ReportPageVerification(false, mWebView);
	}
}
