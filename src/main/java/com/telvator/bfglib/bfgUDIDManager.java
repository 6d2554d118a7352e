package com.telvator.bfglib;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.telvator.bfglib.bfgnetworking.bfgPostRequest;
import com.telvator.bfglib.bfgnetworking.bfgVolley;
import com.telvator.bfglib.bfgreporting.bfgDeviceInfoParams;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the device's identifiers and announces them. Each sendDeviceInfoParameters, which
 * bfgManagerInternal runs on every application resume:
 * <ol>
 * <li>looks up, off the main thread, the advertising id: Google's through Play services, else
 * Amazon's from the Fire OS secure settings;</li>
 * <li>back on the main thread, stores it with its limit-ad-tracking flag in the settings that
 * bfgUtils.googleAid() / amazonAid() read, and stores the device id BFGUDID: the SHA-1 of the
 * advertising id, or of ANDROID_ID when there is none (a stored id is kept when neither is
 * known);</li>
 * <li>posts BFUDID_NOTIFICATION_UPDATED, which starts the reporting session, and sends the device
 * info, with the push id when there is one, to the device service (the setting mobile_service,
 * if set, names the server).</li>
 * </ol>
 */
public class bfgUDIDManager {
	private static final String TAG = "bfgUDIDManager";

	public static final String BFUDID_NOTIFICATION_UPDATED = "BFUDID_NOTIFICATION_UPDATED";

	/** Fire OS secure settings holding Amazon's advertising id and its limit-ad-tracking flag. */
	private static final String AMAZON_ADVERTISING_ID = "advertising_id";
	private static final String AMAZON_LIMIT_AD_TRACKING = "limit_ad_tracking";

	private static final String DEVICE_INFO_PUSH_ID = "pushId";

	private static bfgUDIDManager z_sharedInstance = null;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static bfgUDIDManager sharedInstance() {
		if (z_sharedInstance == null) {
			z_sharedInstance = new bfgUDIDManager();
		}
		return z_sharedInstance;
	}

	/**
	 * A lookup still running when this is called finishes without posting or sending anything.
	 */
	public static void destroy() {
		z_sharedInstance = null;
	}

	public void sendDeviceInfoParameters() {
		final Context context = bfgManager.getBaseContext().getApplicationContext();

		new Thread(new Runnable() {
			public void run() {
				final Identifiers ids = lookUpIdentifiers(context);

				// Settings are only changed on the main thread, where they are also written.
				mainHandler.post(new Runnable() {
					public void run() {
						if (z_sharedInstance != bfgUDIDManager.this) {
							return;
						}
						storeIdentifiers(ids);
						NSNotificationCenter.dispatchNotification(NSNotification.notificationWithName(BFUDID_NOTIFICATION_UPDATED, bfgUtils.bfgUDID()));
						postDeviceInfo(context);
					}
				});
			}
		}, TAG).start();
	}

	/** What one lookup found; null fields were not found. */
	private static class Identifiers {
		String googleAid;
		int googleLimitAdTracking;
		String amazonAid;
		int amazonLimitAdTracking;
		String bfgudid;
	}

	/**
	 * Runs off the main thread: the Play services lookup blocks and must not run on it.
	 */
	private static Identifiers lookUpIdentifiers(Context context) {
		Identifiers ids = new Identifiers();
		ContentResolver resolver = context.getContentResolver();

		try {
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
			ids.googleAid = info.getId();
			ids.googleLimitAdTracking = info.isLimitAdTrackingEnabled() ? 1 : 0;
		} catch (Exception e) {
			bfgLog.d(TAG, "No Google advertising id: " + e);
		}

		if (ids.googleAid == null) {
			ids.amazonAid = Settings.Secure.getString(resolver, AMAZON_ADVERTISING_ID);
			ids.amazonLimitAdTracking = Settings.Secure.getInt(resolver, AMAZON_LIMIT_AD_TRACKING, 0);
		}

		String source = (ids.googleAid != null) ? ids.googleAid : ids.amazonAid;
		if (source == null) {
			source = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
		}
		if (source != null) {
			try {
				ids.bfgudid = bfgUtils.sha1StringAsHex(source);
			} catch (NoSuchAlgorithmException e) {
				bfgLog.e(TAG, "SHA-1 is not available; the device id is not updated.", e);
			}
		}
		return ids;
	}

	private static void storeIdentifiers(Identifiers ids) {
		if (ids.googleAid != null) {
			bfgSettings.set(bfgSettings.BFG_SETTING_GAID, ids.googleAid);
			bfgSettings.set(bfgSettings.BFG_SETTING_GAID_ENABLED, ids.googleLimitAdTracking);
		} else if (ids.amazonAid != null) {
			bfgSettings.set(bfgSettings.BFG_SETTING_AAID, ids.amazonAid);
			bfgSettings.set(bfgSettings.BFG_SETTING_AAID_ENABLED, ids.amazonLimitAdTracking);
		}
		if (ids.bfgudid != null) {
			bfgSettings.set(bfgSettings.BFG_SETTING_BFGUDID, ids.bfgudid);
		}
		bfgSettings.write();
	}

	private void postDeviceInfo(Context context) {
		String body = new bfgDeviceInfoParams().toJsonString();
		String pushId = bfgSettings.getString(bfgSettings.BFG_SETTING_PUSH_ID, null);
		if (pushId != null) {
			try {
				JSONObject json = new JSONObject(body);
				json.put(DEVICE_INFO_PUSH_ID, pushId);
				body = json.toString();
			} catch (JSONException e) {
				bfgLog.e(TAG, "Device info is not JSON: " + body);
			}
		}

		String url = bfgUtils.standardizeGetURL(bfgSettings.BFG_SETTING_MOBILE_SERVICE_DBG, "https://mobile.gamepublisher.example", bfgConsts.BFGCONST_DEVICE_SERVICE);
		bfgPostRequest request = new bfgPostRequest(url, body,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					bfgLog.d(TAG, "BFG SDK - Device info sent.");
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					bfgLog.e(TAG, "Error sending device info: " + error.toString());
				}
			});
		bfgVolley.getInstance(context).addToRequestQueue(request);
	}
}
