/*
 * Hands the download to the system DownloadManager; the result receiver later recognises the
 * completion broadcast by the MIME type set here. The file is saved in the gg_skin folder of the
 * external cache, or the internal cache as a fallback, and named after the URI's last path
 * segment. It is hidden from the Downloads UI but shows a notification, and the roaming and
 * network settings are read from the skin_preferences file.
 */
package co.midalor.sdk.internal.net.action.v2.skin.download;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

public class HoneycombAndAboveDownloadStartegy extends DownloadStrategy {

	private Uri uri;

	private String title;

	private Context context;

	public HoneycombAndAboveDownloadStartegy(Context context, Uri uri, String title) {
		this.context = context;
		this.uri = uri;
		this.title = title;
	}

	@TargetApi(11)
	@Override
	public void startDownloading() {
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request createDownloadRequest = createDownloadRequest(context, uri, title);
		downloadManager.enqueue(createDownloadRequest);
	}

	@TargetApi(11)
	private DownloadManager.Request createDownloadRequest(Context context, Uri uri, String title) {
		DownloadManager.Request request = new DownloadManager.Request(uri);
		SharedPreferences preferences = context.getSharedPreferences("skin_preferences", Context.MODE_PRIVATE);
		// Roaming is not allowed unless the preference is explicitly true.
		request.setAllowedOverRoaming(preferences.getBoolean("download_skin_over_roaming_preferences_key", false));
		request.setVisibleInDownloadsUi(false);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setAllowedNetworkTypes(getAllowedNetworkTypes(preferences));
		request.setDestinationUri(Uri.withAppendedPath(getDestinationUri(context, false), uri.getLastPathSegment()));
		// The result receiver accepts only downloads with exactly this MIME type.
		request.setMimeType("gg/skin/mime/type");
		// A null or empty title falls back to the file name, for example blue.zip.
		if (!TextUtils.isEmpty(title)) {
			request.setTitle(title);
		} else {
			request.setTitle(uri.getLastPathSegment());
		}
		return request;
	}

	@TargetApi(11)
	private int getAllowedNetworkTypes(SharedPreferences preferences) {
		// By default only Wi-Fi is allowed. With both preferences true the mask is NETWORK_WIFI |
		// NETWORK_MOBILE, and with both false it stays 0.
		int result = 0;
		result |= preferences.getBoolean("download_skin_over_wifi_preferences_key", true)
				? DownloadManager.Request.NETWORK_WIFI : 0;
		result |= preferences.getBoolean("download_skin_over_mobile_preferences_key", false)
				? DownloadManager.Request.NETWORK_MOBILE : 0;
		return result;
	}

}
