package co.midalor.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.core.AccessTokenListener;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.util.logger.RaveLog;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * The access token of the current user. It is fetched from the server (GET /me/access_token, answering
 * {"access_token": token}) once and then kept in the preferences until the cache is cleared, which the cache policy does
 * on logout and for a new user.
 */
public class RaveAccessTokenManager {

    private static final String TAG = RaveAccessTokenManager.class.getSimpleName();

    private static final String PREFERENCES_NAME = "RaveAccessTokenManager";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    /**
     * Gives the kept token, or fetches one and keeps it. The listener gets the token, or null and the error.
     */
    public static void fetchAccessToken(Context context, final AccessTokenListener listener) {
        final SharedPreferences prefs = getPreferences(context);
        String token = prefs.getString(KEY_ACCESS_TOKEN, null);
        if (token != null) {
            callSafely(listener, token, null);
            return;
        }

        RaveServerGateway gateway = MidaLor.getManager().getServerGateway();
        JsonObjectRequest req = gateway.createJSONGETRequest("/me/access_token", null,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject data, RaveException exception) {
                        if (exception != null) {
                            callSafely(listener, null, exception);
                            return;
                        }
                        String token = data != null ? data.optString(KEY_ACCESS_TOKEN, null) : null;
                        if (token == null) {
                            callSafely(listener, null, new RaveException("No access token in server response"));
                            return;
                        }
                        prefs.edit().putString(KEY_ACCESS_TOKEN, token).commit();
                        callSafely(listener, token, null);
                    }
                });
        gateway.queueRequest(req);
    }

    /**
     * Forgets the kept token.
     */
    public static void clearCache(Context context) {
        getPreferences(context).edit().remove(KEY_ACCESS_TOKEN).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static void callSafely(AccessTokenListener listener, String token, RaveException exception) {
        if (listener != null) {
            try {
                listener.onComplete(token, exception);
            } catch (Throwable t) {
                RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }
}
