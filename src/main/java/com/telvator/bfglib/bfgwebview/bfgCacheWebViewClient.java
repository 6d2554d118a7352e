/*
 * Acts as a WebViewClient that logs load errors, cancels on SSL errors, and counts finished page
 * loads to run the page's sdkReady() script and load the static GDN page. shouldInterceptRequest
 * serves every http(s) request itself through HttpURLConnection and the installed response cache.
 * It first makes a cache-only probe to pick up an ETag and then sends a conditional request. On
 * API 21 and up it asks for gzip and unzips the body, and it reports the response code when the
 * URL matches the stored static or dynamic GDN URL.
 */
package com.telvator.bfglib.bfgwebview;

import android.annotation.SuppressLint;
import android.net.http.HttpResponseCache;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgreporting.bfgReporting;
import com.telvator.bfglib.bfgutils.bfgLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class bfgCacheWebViewClient extends WebViewClient
{
	String TAG = "bfgCacheWebViewClient";
	
	/**
	 * Counts onPageFinished calls on this client across every WebView it is attached to;
	 * onPageFinished branches on it.
	 */
	public int timesLoaded = 0;
		
	/**
	 * Static, so every instance shares these. shouldInterceptRequest compares them
	 * case-insensitively against each requested URL to decide which response code to report.
	 */
	private static String _gdn_static_url = "";
	private static String _gdn_dynamic_url = "";
	
	public void setGDNStaticUrl( String url ) {
		_gdn_static_url = url;		
	}
	
	public void setGDNDynamicUrl( String url ) {
		_gdn_dynamic_url = url;		
	}

	@Override
	public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) 
	{
		bfgLog.e(TAG, "Page Load Error.  Code: " + Integer.toString(errorCode) + "  Description: " + description + "  URL: " + failingUrl );
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) 
	{
		bfgLog.e(TAG, "Page Load Error.  Ssl Error");
		if (handler != null)
		{
			// Cancelling stops the load instead of proceeding past the certificate error.
			handler.cancel();
		}
	}
	    
	@Override
	public void onPageFinished(WebView view, String url) 
	{
			++timesLoaded;
			HttpResponseCache cache = HttpResponseCache.getInstalled();
			// Writes pending cache entries to the filesystem, so later cache-only lookups can see
			// what this page fetched.
			cache.flush();
			
	    	// First call: runs sdkReady(), loads the static page with full query parameters,
	    	// remembers that URL, then falls into case 2 and runs sdkReady() again. Second call:
	    	// only sdkReady(). Third and later calls: nothing.
	    	switch( timesLoaded ){
	    	case 1:
	    		view.loadUrl("javascript:sdkReady();");

	    		String gdn_base_url = bfgSettings.getString("gdn_service", "https://gdn.vendor.example/");
	    		String static_base_url = gdn_base_url + "static/";	
	    		String full_gdn_url = bfgWebGDNViewController.buildFullUrl(static_base_url);
	    		view.loadUrl( full_gdn_url );
	    		// Stored so shouldInterceptRequest can recognise the exact static URL when it is
	    		// requested.
	    		setGDNStaticUrl( full_gdn_url );
	    		// falls through
	    	case 2:
	    		view.loadUrl("javascript:sdkReady();");
	    		break;	    		
	    	}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
    	return super.shouldOverrideUrlLoading(view, url);
	}
	
	@SuppressLint("NewApi")
    @Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) 
	{
        WebResourceResponse response = null;
                
        // Other schemes, or no installed ResponseCache, return null, which leaves the WebView to
        // load the URL itself.
        if ( (url.startsWith("http://") || url.startsWith("https://")) && ResponseCache.getDefault() != null) 
        {
        	HttpURLConnection cachedConnection = null;
        	String file_url = url;
            	
        	String eTagId = null;
    		try
    		{
    			cachedConnection = (HttpURLConnection) new URL(file_url).openConnection();
    			// Cache-only probe: reading a header triggers the request, and any failure, such
    			// as a cache miss, is swallowed and leaves eTagId null.
    			cachedConnection.addRequestProperty("Cache-Control", "only-if-cached");
    			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
    			{
    				cachedConnection.addRequestProperty("Accept-Encoding", "gzip");
    			}
    			cachedConnection.setUseCaches(true);
    			eTagId = cachedConnection.getHeaderField("Etag");
    		}
    		catch (Exception e) 
    		{
    		}
    		finally 
    		{
    			if (cachedConnection != null)
    			{
           			cachedConnection.disconnect(); 
    			}
    		}
    		 
        	HttpURLConnection connection = null;
        	boolean closeSocket = true;
        	try 
        	{    				
    			connection = (HttpURLConnection) new URL(file_url).openConnection();
    			
    			// if we have an eTag Id then add it as a cache validation header
    			if ( eTagId != null && eTagId.isEmpty() == false)
    			{
    				// If-None-Match lets the server answer 304, so the cached body is reused
    				// instead of being downloaded again.
    				connection.addRequestProperty("If-None-Match", eTagId);
    			}
   				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				{
					connection.addRequestProperty("Accept-Encoding", "gzip");
				}
    			
    			connection.setUseCaches(true);
        		if ( file_url.equalsIgnoreCase( _gdn_static_url ) ) {
        			bfgReporting.sharedInstance().setStaticInProgress();
        		}
        		else if ( file_url.equalsIgnoreCase(_gdn_dynamic_url) ) {
        			bfgReporting.sharedInstance().setDynamicInProgress();
        		}
        			
        		// Asking for the content type sends the request. Any failure from here on jumps to
        		// the catch and yields the empty response.
        		String content_type = connection.getContentType();
        		// An IOException while reading the response code is ignored, so the body is still
        		// handed to the WebView.
        		try {
        			if ( file_url.equalsIgnoreCase(_gdn_static_url) ) {
        				bfgReporting.sharedInstance().setGDNStaticResponseCode(connection.getResponseCode());
        			}
        			else if ( file_url.equalsIgnoreCase(_gdn_dynamic_url) ) {
        				bfgReporting.sharedInstance().setGDNDynamicResponseCode(connection.getResponseCode());
        			}	
        		}
        		catch (IOException ioe) 
        		{
        		}
        			
				// check for compression of the response
				closeSocket = false;
				// From here the connection must stay open because the WebView reads the returned
				// stream later; only the catch path disconnects it.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				{
					InputStream cacheInputStream = connection.getInputStream();
					String responseEncoding = connection.getHeaderField("Content-Encoding");
					// Accept-Encoding was set by hand, so the body may arrive still compressed. It
					// is unzipped only when the server says gzip.
					if (responseEncoding != null && responseEncoding.equalsIgnoreCase("gzip"))
					{
						cacheInputStream = new BufferedInputStream(new GZIPInputStream(cacheInputStream));
					}
					// The charset is always reported as UTF-8, whatever the server sent.
					response = new WebResourceResponse(content_type, "UTF-8", cacheInputStream);
				}
				else
				{
					response = new WebResourceResponse(content_type, "UTF-8", connection.getInputStream());
				}
    		}
    		catch (Exception e) 
    		{
    			closeSocket = true;
    			// An empty response rather than null keeps the WebView from fetching the URL again
    			// on its own.
    			response = new WebResourceResponse("", "", null);
    		}
			finally 
			{ 
				if (closeSocket == true && connection != null)
				{
					connection.disconnect(); 
				}
			}
        }  
        
        return response;
    }    
}
