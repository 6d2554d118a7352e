/*
 * Parses a web page message as a URI and, when its host is bfg_android_sdk, dispatches on the
 * path: continue and resume taps ask the listener to close the web view, a list-header tap and an
 * open-URL request update reporting counters, and open-URL also navigates. handleMessage returns
 * true only for that host with one of the four known paths, so callers let every other URL load
 * normally.
 */
package com.telvator.bfglib.bfgwebview;

import android.net.Uri;

import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgreporting.bfgReporting;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.util.Hashtable;

/**
 * When messages are received from our index template, they are received into an instance
 * of this class.  The messages are parsed and appropriate calls are made on the activity.
 */
public class bfgWebMessageHandler {

	public final String BFG_MESSAGE_TAP_CONTINUE = "/bfgTapContinue";
	public final String BFG_MESSAGE_TAP_RESUME = "/bfgTapResume";
	public final String BFG_MESSAGE_TAP_LIST_HEADER = "/bfgTapListHeader";
	public final String BFG_MESSAGE_OPEN_URL = "/bfgOpenUrl";
	public final String BFG_ANDROID_HOST_NAME = "bfg_android_sdk";

	private bfgWebViewClient.OnWebClientInteraction _webEventCallback = null;

	public bfgWebMessageHandler(bfgWebViewClient.OnWebClientInteraction callback) {
		_webEventCallback = callback;
	}

    public boolean handleMessage(String message) {
		boolean handled = false;
		Uri url_to_parse = Uri.parse(message);
		// Comparing from the constant side means a URI with no host gives false instead of
		// failing.
		if (BFG_ANDROID_HOST_NAME.equalsIgnoreCase(url_to_parse.getHost())) {
			handled = true;
			String path_name = url_to_parse.getPath();
			if (path_name.equalsIgnoreCase(BFG_MESSAGE_TAP_CONTINUE)) {
				_handleTapContinue();
			} else if (path_name.equalsIgnoreCase(BFG_MESSAGE_TAP_RESUME)) {
				_handleTapResume();
			} else if (path_name.equalsIgnoreCase(BFG_MESSAGE_TAP_LIST_HEADER)) {
				// The tap-list-header handler receives the query table but only increments a
				// counter.
				Hashtable<String, Object> query_table = bfgUtils.uriToQueryHashtable(url_to_parse);
				_handleTapListHeader(query_table);
			} else if (path_name.equalsIgnoreCase(BFG_MESSAGE_OPEN_URL)) {
				Hashtable<String, Object> query_table = bfgUtils.uriToQueryHashtable(url_to_parse);
				_handleOpenUrl(query_table);
			} else {
				// An unknown path under the SDK host reverts to unhandled.
				handled = false;
			}
		}
		return handled;
    }

    /**
     * Continue and resume both end the web view the same way, through the shared listener.
     */
    private void _handleTapContinue() {
		_webEventCallback.onWebViewRequestsClose();
    }

    private void _handleTapResume() {
		_webEventCallback.onWebViewRequestsClose();
    }

    private void _handleTapListHeader(Hashtable<String, Object> params) {
		bfgReporting.sharedInstance().incrementGDNTabTapCount();
    }

    private void _handleOpenUrl(Hashtable<String, Object> params) {
		// The "url" query parameter is the target; the presence of an "element" key picks the
		// counter, so /bfgOpenUrl?url=x&element=y counts a feature tap and /bfgOpenUrl?url=x
		// counts an icon tap.
		bfgManager.sharedInstance().navigateToURL(params.get("url").toString());
		if (params.containsKey("element")) {
			bfgReporting.sharedInstance().incrementGDNFeatureTapCount();
		} else {
			bfgReporting.sharedInstance().incrementGDNIconTapCount();
		}
    }
}
