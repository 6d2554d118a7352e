/*
 * Web view client that routes page navigations and failed loads through bfgWebMessageHandler, so
 * SDK-host URLs become listener calls instead of page loads. It reports finished loads and load or
 * SSL errors to the same listener. When an application has installed a response cache, http and
 * https requests are fetched through it, with GDN URLs restricted to cached copies.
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
import com.telvator.bfglib.bfgutils.bfgLog;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ResponseCache;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Web view client that handles our cache if possible or asks
 * the server to fetch new content
 */
public class bfgWebViewClient extends WebViewClient {

	private final static String TAG = "bfgWebViewClient";
	public interface OnWebClientInteraction{
		void onWebViewRequestsClose();
		void onPageLoadFinishedNotification(WebView view);
		void onReceivedError(WebView view);
	}
	/**
	 * Must be set before the web view loads, since onPageFinished and the error callbacks call it
	 * directly.
	 */
	OnWebClientInteraction mListener = null;

	public bfgWebViewClient(OnWebClientInteraction listener) {
		mListener = listener;
	}

	public void setOnWebClientInteractionListener(OnWebClientInteraction listener) {
		mListener = listener;
	}

	@SuppressLint("NewApi")
	@Override
	public void onPageFinished(WebView view, String url) {
		mListener.onPageLoadFinishedNotification(view);
		// HttpResponseCache exists from API 14; flushing after each page writes its cached
		// responses to storage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			HttpResponseCache cache = HttpResponseCache.getInstalled();
			if ( null != cache){
				cache.flush();
			}
		}

		bfgLog.d(TAG, "Finished Loading Cached Page");
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		boolean handle_by_msg_handler = false;
		// A failing URL can itself be an SDK message that the page could not load, so the handler
		// gets it first; only unhandled failures are logged and reported.
		bfgWebMessageHandler msg_handler = new bfgWebMessageHandler(mListener);
		handle_by_msg_handler = msg_handler.handleMessage(failingUrl);

		if (!handle_by_msg_handler) {
			bfgLog.e(TAG, "Page Load Error.  Code: " + Integer.toString(errorCode) + "  Description: " + description + "  URL: " + failingUrl);
			mListener.onReceivedError(view);
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		bfgLog.e(TAG, "Page Load Error.  Ssl Error");
		if (handler != null) {
			// Cancelling refuses the page rather than proceeding past the certificate error.
			handler.cancel();
		}

		mListener.onReceivedError(view);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean handled = false;
		bfgWebMessageHandler msg_handler = new bfgWebMessageHandler(mListener);
		// Returning true stops the web view from loading an SDK message URL; false lets it load
		// the URL as usual.
		handled = msg_handler.handleMessage(url);

		return handled;
	}

	@SuppressLint("NewApi")
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		WebResourceResponse response = null;

		// If there is a http response cache installed by the application, load the content through it.
		if ((url.startsWith("http://") || url.startsWith("https://")) && ResponseCache.getDefault() != null) {
			// Get the hosted content from the server
			HttpURLConnection connection = null;
			// Stays true until the connection is made and its content type read, so an exception
			// before that point leaves it true and the finally block disconnects.
			boolean rejectedCache = true;
			try {
				URL url_connection;
				url_connection = new URL(url);
				connection = (HttpURLConnection) url_connection.openConnection();
				String gdn_base_url = bfgSettings.getString("gdn_service", "https://gdn.telvator.com/");
				// Matching is a substring test against the configured GDN base URL; any failure in
				// this block leaves response null.
				if (url.contains(gdn_base_url))
				{
					// Serve GDN content only from the cache.
					connection.addRequestProperty("Cache-Control", "only-if-cached");
				}

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					// Because gzip is requested by hand here, the body is decompressed by hand
					// below when the Content-Encoding header says gzip.
					connection.addRequestProperty("Accept-Encoding", "gzip");
				}
				connection.setUseCaches(true);
				connection.connect();

				// The Content-Type header is passed as the MIME type, with the charset fixed to
				// UTF-8.
				String encoding = connection.getContentType();

				rejectedCache = false;

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					InputStream is = connection.getInputStream();
					String responseEncoding = connection.getHeaderField("Content-Encoding");
					if (responseEncoding != null && responseEncoding.equalsIgnoreCase("gzip")) {
						is = new BufferedInputStream(new GZIPInputStream(is));
					}
					// The web view reads the body from this stream.
					response = new WebResourceResponse(encoding, "UTF-8",is);
				}else {
					response = new WebResourceResponse(encoding, "UTF-8",connection.getInputStream());
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Only close the connection if it failed before connecting; otherwise the stream is still in use.
				if (rejectedCache && connection != null) {
					connection.disconnect();
				}

			}
		}

		// Null tells the web view to fetch the URL itself.
		return response;
	}

}
