/*
 * Runs a one-shot check against the purchase server. sendHealthCheckRequest builds a URL ending in
 * a random client seed and sends it through the shared Volley queue with a 3-second timeout and no
 * retries. The reply's JSON "result" field is Base64-decoded and decrypted, and the plaintext is
 * expected in the form "seed:epoch". The outcome is reported only as a
 * NOTIFICATION_HEALTH_CHECK_SUCCEEDED or _FAILED notification, and the epoch from a matching reply
 * is kept in a static field read by getEpochTime. The seed is generated once and reused by every
 * later request while the class stays loaded.
 */
package com.telvator.bfglib.bfgpurchase;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgConsts;
import com.telvator.bfglib.bfgLibPrefix;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgnetworking.bfgVolley;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import org.json.JSONObject;

public class bfgPurchaseHealthCheck {

    public static final String NOTIFICATION_HEALTH_CHECK_FAILED = "NOTIFICATION_HEALTH_CHECK_FAILED";
    public static final String NOTIFICATION_HEALTH_CHECK_SUCCEEDED = "NOTIFICATION_HEALTH_CHECK_SUCCEEDED";

    private static final String TAG = "bfgPurchaseHealthCheck";
    /**
     * -1 marks the seed as not generated yet.
     */
    private static int _clientSeed = -1;
    /**
     * Empty until a reply carrying the matching seed arrives; later failed checks leave the last
     * value in place.
     */
    private static String _epochTime = "";

    private static bfgPurchaseHealthCheck instance = null;

    private bfgPurchaseHealthCheck() {}

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized bfgPurchaseHealthCheck sharedInstance() {
        if (instance == null) {
            instance = new bfgPurchaseHealthCheck();
        }

        return instance;
    }

    private void generateClientSeed() {
        if (_clientSeed == -1) {
            // nextInt(Integer.MAX_VALUE) yields 0 to MAX_VALUE - 1, and the +1 shifts this to 1 to
            // MAX_VALUE, so a generated seed can never equal the -1 marker.
            _clientSeed = new SecureRandom().nextInt(Integer.MAX_VALUE) + 1;
        }
    }

    /**
     * Each call queues a new request with the same seed. It needs bfgManager to have a top-most
     * view controller, whose application context backs the Volley queue.
     */
    public void sendHealthCheckRequest() {
        generateClientSeed();

        StringRequest stringRequest = new StringRequest(createHealthCheckURL(_clientSeed),
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    byte[] encData = null;

                    try {
                        // The body must be JSON holding a string under "result"; a missing key or
                        // a non-string value throws here and posts a failure notification.
                        JSONObject jsonResponse = new JSONObject(response);
                        _responseData = (String)jsonResponse.get("result");
                    } catch (Exception e) {
                        bfgLog.e(TAG, "Error creating JSON object from response" + response);
                        if (NSNotificationCenter.defaultCenter() != null) {
                            NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(NOTIFICATION_HEALTH_CHECK_FAILED, null), 0);
                        }
                    }

                    try {
                        // Base64.decode rejects malformed text with IllegalArgumentException and a
                        // null string with NullPointerException; either one posts failure and ends
                        // handling.
                        encData = Base64.decode(_responseData, Base64.DEFAULT);
                    }  catch (IllegalArgumentException iae) {
                        bfgLog.w(TAG, "illegal argument in response: " + _responseData);
                        if (NSNotificationCenter.defaultCenter() != null) {
                            NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(NOTIFICATION_HEALTH_CHECK_FAILED, null), 0);
                        }
                        return;
                    }  catch (NullPointerException npe) {
                        bfgLog.w(TAG, "null response.");
                        if (NSNotificationCenter.defaultCenter() != null) {
                            NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(NOTIFICATION_HEALTH_CHECK_FAILED, null), 0);
                        }
                        return;
                    }

                    String decryptedResponse = null;
                    byte[] data = null;
                    try {
                        bfgCrypto cryptor = new bfgCrypto();
                        // The bfgCrypto key is generated from bfgConsts.CONST_BYTE_KEY, passed as
                        // all three arguments, and then supplied to decryptData as a char array.
                        String healthCheckKey = new String(cryptor.genHealthCheck(bfgConsts.CONST_BYTE_KEY, bfgConsts.CONST_BYTE_KEY, bfgConsts.CONST_BYTE_KEY));
                        data = bfgCrypto.decryptData(encData, healthCheckKey.toCharArray());
                    } catch (LinkageError e) {
                        // bfgCrypto's native library is not loaded: there is no key, so the reply
                        // cannot be read and the check fails.
                        bfgLog.e(TAG, "bfgCrypto is not available: " + e);
                    }

                    // Null data, whether from the missing native library or a failed decrypt,
                    // leaves decryptedResponse null, which leads to the failure notification
                    // below.
                    if (data == null) {
                        bfgLog.d(TAG, "bfgCrypto.decryptData returned NULL data.");
                    } else {
                        try {
                            decryptedResponse = new String(data, "UTF-8");
                        } catch(UnsupportedEncodingException e) {
                            // No-op
                        }
                    }

                    // Only non-empty plaintext is parsed; null or empty plaintext posts failure.
                    if (!TextUtils.isEmpty(decryptedResponse)) {
                        parseResponse(decryptedResponse);
                    }
                    else {
                        if (NSNotificationCenter.defaultCenter() != null) {
                            NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(NOTIFICATION_HEALTH_CHECK_FAILED, null), 0);
                        }
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Connection errors and the 3-second timeout end up here; with a retry count
                    // of 0 there is exactly one attempt.
                    if (NSNotificationCenter.defaultCenter() != null) {
                        NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(NOTIFICATION_HEALTH_CHECK_FAILED, null), 0);
                    }
                }
            }
        );

        // Short timeout, no retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_RETRY, VOLLEY_BACK_OFF_MULTIPLIER));

        bfgVolley.getInstance(bfgManager.sharedInstance().getTopMostViewController().getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private String _responseData; // Base64 encoded data received from server

    /**
     * These are passed to DefaultRetryPolicy as initial timeout, maximum retries and backoff
     * multiplier; with no retries the multiplier has no effect.
     */
    final protected static int VOLLEY_TIMEOUT = 3000; // milliseconds
    final protected static int VOLLEY_RETRY = 0;
    final protected static float VOLLEY_BACK_OFF_MULTIPLIER = 1f;


    /**
     * Returns the epoch string from the last successful check, or an empty string if no check has
     * succeeded yet.
     */
    public String getEpochTime() {
        return _epochTime;
    }

    private void parseResponse(String responseData) {
        boolean bResult = false;
        // With a stored seed of 42, "42:987654" sets the epoch to "987654" and succeeds, while
        // "7:987654" or text with no colon fails. Only the first two parts are used, and a
        // non-numeric seed part makes parseInt throw NumberFormatException, which is not caught
        // here.
        String[] statuses = responseData.split(":");

        if (statuses.length > 1) {
            int serverClientSeed = Integer.parseInt(statuses[0]);
            if(_clientSeed == serverClientSeed) {
                _epochTime = statuses[1];
                bResult = true;
            }
        }

        if (NSNotificationCenter.defaultCenter() != null) {
            String resultName = bResult ? NOTIFICATION_HEALTH_CHECK_SUCCEEDED : NOTIFICATION_HEALTH_CHECK_FAILED;
            NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(resultName, _epochTime), 0);
        }
    }

    private String createHealthCheckURL(int seed) {
        // Produces base/purchase/serviceCheck/v1/store/appId/libVersion/osRelease/seed. The base
        // comes from settings, the store is the lowercased name of bfgPurchase.g_sharedInstance
        // (which must already exist), and the library version is written as eight lowercase hex
        // digits; for the debug store with seed 42, the URL ends in
        // /debug/appId/libVersion/osRelease/42.
        return String.format("%s%s%s%s/%s/%s/%s/%s",
                bfgSettings.getString(bfgSettings.BFG_SETTING_PURCHASE_SERVICE_DBG, "https://purchase-service.example"),
                "/purchase",
                "/serviceCheck/v1/",
                bfgPurchase.g_sharedInstance.getAppstoreName().toLowerCase(),
                bfgUtils.getAppIdentifier(),
                String.format("%08x", bfgLibPrefix.BFGLIB_VERSION_CURRENT),
                Build.VERSION.RELEASE,
                seed);
    }
}
