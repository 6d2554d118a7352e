/*
 * Builds JSON HTTP calls to the configured server and runs them on a Volley request queue that
 * each gateway creates once. Callers get a request from createJSONRequest or one of its per-method
 * wrappers, may set a per-request session ID on it, then pass it to queueRequest. Each request
 * adds identifying headers when it is sent. Its listeners unwrap the server's envelope: an "error"
 * object becomes a logical error, a "data" object is handed on, and transport failures become
 * network or generic exceptions. Successes and logical errors reach the caller's handler through
 * one callback path that catches handler failures.
 */
package co.midalor.sdk.internal.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RavePluginConfigurationException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.util.logger.RaveLog;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Network;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ResponseDelivery;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RaveServerGateway {

	//Request Queue
	private RequestQueue queue;
	
	/**
	 * Computed once at construction from display and build properties, then sent as the User-Agent
	 * header of every request.
	 */
	private String userAgent;
	/**
	 * Second path segment of every URL built by createFullURL.
	 */
	private final String apiVersion;
	/**
	 * Read from settings once at construction, so a later change to the application ID setting
	 * does not reach this gateway.
	 */
	private String raveAppId;
	private String fbgaVersion;
	
	private static final String TAG = "RaveServerGateway";
	private static final String USER_AGENT_PATTERN = "MidaLor/%s;Android/%s;Density/%s;Device/%s;Manufacturer/%s;ScreenWidth/%d;ScreenHeight/%d";
	private static final int NETWORK_DISK_CACHE_SIZE = 5 * 1024 * 1024;	//5MB
	/**
	 * Indexed by Volley's Request.Method constant, where GET is 0 and PATCH is 7, to name the
	 * method in the queue log.
	 */
	private static final String[] METHOD_LOOKUP = new String[] {"GET","POST","PUT","DELETE","HEAD","OPTIONS","TRACE","PATCH"};
	
	public RaveServerGateway(Context context) {
		userAgent = buildUserAgent(context);
		apiVersion = "v5";
		raveAppId = RaveSettings.get(RaveSettings.General.ApplicationID);
		fbgaVersion = "2.0";
		
		//Under Robolectric use an HTTP Client stack with immediate delivery instead of URL Connection
		if(android.os.Build.MODEL.equals("Robolectric")) {
			VolleyLog.DEBUG = false;
			RaveLog.d(TAG, "Initializing Robolectric-compatible HTTP Stack");
			Network network = new BasicNetwork(new HttpClientStack(new DefaultHttpClient()));
			Cache cache = new NoCache();
			ResponseDelivery delivery = new ImmediateResponseDelivery();
			queue = new RequestQueue(cache, network, 1, delivery);
			queue.start();
		}
		else {
			// Device branch: responses are cached under the app cache directory up to 5 MB, with
			// Volley's default thread count and default main-thread delivery.
			Cache cache = new DiskBasedCache(context.getCacheDir(), NETWORK_DISK_CACHE_SIZE);
			Network network = new BasicNetwork(new HurlStack());
			queue = new RequestQueue(cache, network);
			queue.start();
		}
	}
	
	
	
	/**
	 * Logs the method, URL and body, then hands the request to the shared queue; the request's own
	 * listeners handle the result.
	 */
	public <T> void queueRequest(Request<T> serviceCall) {
		try {
			RaveLog.d(TAG, String.format("Queuing %s Request URL: %s",METHOD_LOOKUP[serviceCall.getMethod()],serviceCall.getUrl()));
			byte[] body = serviceCall.getBody();
			if(body != null) {
				RaveLog.d(TAG, "Request Body: " + new String(body));
			}
		} catch(Exception ex) {
			//Logging failures must not keep the request from being queued
		}
		queue.add(serviceCall);
	}
	
	/**
	 * The per-method wrappers differ only in the Volley method constant they pass to
	 * createJSONRequest.
	 */
	public RaveJsonObjectRequest createJSONGETRequest(String service, JSONObject request, final RaveServerJSONResponseHandler handler) {
		return createJSONRequest(Request.Method.GET, service, request, handler);
	}
	
	public RaveJsonObjectRequest createJSONPOSTRequest(String service, JSONObject request, final RaveServerJSONResponseHandler handler) {
		return createJSONRequest(Request.Method.POST, service, request, handler);
	}
	
	public RaveJsonObjectRequest createJSONPUTRequest(String service, JSONObject request, final RaveServerJSONResponseHandler handler) {
		return createJSONRequest(Request.Method.PUT, service, request, handler);
	}
	
	public RaveJsonObjectRequest createJSONDELETERequest(String service, JSONObject request, final RaveServerJSONResponseHandler handler) {
		return createJSONRequest(Request.Method.DELETE, service, request, handler);
	}
	
	/**
	 * Builds but does not queue the request, so the result must still go to queueRequest. The URL
	 * is fixed now, while the headers are rebuilt each time Volley asks for them.
	 */
	public RaveJsonObjectRequest createJSONRequest(final int method, final String service, JSONObject request, final RaveServerJSONResponseHandler handler) {
		RaveJsonObjectRequest serviceCall = new RaveJsonObjectRequest(method, createFullURL(service), request,
		new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				RaveLog.d(TAG, "Response to URL: " + service);
				RaveLog.d(TAG, "Response Body: " + response);
				JSONObject obj = null;
				RaveException exception = null;
				try {
					//Check for "error" in the response
					if(response.has("error")) {
						JSONObject eObj = response.getJSONObject("error");
						int code = eObj.getInt("code");
						String message = eObj.getString("message");
						
						handleLogicalError(method, service, code, message, handler);
						return;
					}
					//If no error then there may be a "data" in the response
					else if(response.has("data")) {
						// optJSONObject gives null when data is not an object, so the handler then
						// gets null data together with a null exception.
						obj = response.optJSONObject("data");
					}
					//If we fell through to this point then we have a problem
					else {
						exception = new RaveException("No error or data found in server response");
					}
				} catch (JSONException e) {
					exception = new RaveException(e);
				}
				safelyCallback(handler, obj, exception, service);
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				//Create an Exeception
				RaveLog.e(TAG, "Error sending request: " + error);
				// With no handler, the failure is only logged.
				if(handler != null) {
					// Connection failures and timeouts map to the no-network exception, so callers
					// can tell them apart from server or parse failures.
					if(error instanceof NoConnectionError || error instanceof TimeoutError) {
						handler.onResponse(null, new RaveNoNetworkException("RSNoInternetConnectionErrorStr"));
					}
					else {
						handler.onResponse(null, new RaveException(error));
					}
				}
			}
			
		}){
			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				headers.put("User-Agent", userAgent);
				headers.put("Accept-Language", Locale.getDefault().toString());
				// A SID set on the request overrides the current session ID from the
				// authentication manager; Sid and Use-Token are sent only when the chosen value is
				// non-empty.
				String sid = getSid() != null ? getSid() : ((RaveCoreAuthentication)MidaLor.authenticationManager).getSessionID();
				if(!TextUtils.isEmpty(sid)) {
					headers.put("Sid", sid);
					headers.put("Use-Token", "True");
				}
				// Seconds since the epoch, computed through integer division.
				headers.put("Timestamp", Integer.toString((int)(Calendar.getInstance().getTimeInMillis() / 1000L)));
				headers.put("Rave-App-UUID", raveAppId);
				headers.put("Rave-FB-GA", fbgaVersion);
				return headers;
			}

		};
		
		return serviceCall;
	}
	
	/**
	 * Example: a service of users/me or /users/me both give the server URL followed by
	 * /v5/users/me, because a slash is added only when the service lacks one.
	 */
	private String createFullURL(String service) {
		String prefix = "";
		if(!service.startsWith("/")) {
			prefix = "/";
		}
		return RaveSettings.get(RaveSettings.General.ServerURL) + "/" + apiVersion + prefix + service;
	}
	
	private String buildUserAgent(Context context) {
		String user_agent;
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		int rotation = display.getRotation();
		// At a quarter-turn rotation, width and height are swapped so the size matches the
		// unrotated orientation; a 1920x1080 landscape reading is reported as 1080x1920.
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			width = metrics.heightPixels;
			height = metrics.widthPixels;
		}
		// Spaces in any field become underscores, so a model name such as A B appears as A_B.
		user_agent = String.format(USER_AGENT_PATTERN,
									"3.4.3",
									Build.VERSION.RELEASE,
									metrics.density,
									Build.MODEL,
									Build.MANUFACTURER,
									width,
									height).replace(' ', '_');
		return user_agent;
	}
	
	/**
	 * Reports a server error code to the handler, first running the side effects tied to
	 * particular codes.
	 */
	private void handleLogicalError(final int method, final String service, final int errorCode, final String errorMessage, final RaveServerJSONResponseHandler handler) {
		//Invalid session errors (205, 760) first invalidate the SID, then report back to the caller
		if(errorCode == 205 || errorCode == 760) {
			((RaveCoreAuthentication)MidaLor.authenticationManager).invalidSID(new RaveCompletionListener() {

				@Override
				public void onComplete(RaveException error) {
					// An error from invalidating the SID takes precedence; otherwise the server's
					// own code and message are reported.
					RaveException exception = error;
					if(exception == null) {
						exception = new RaveException(errorCode, new String[]{errorMessage});
					}
					safelyCallback(handler, null, exception, service);
				}
			
			});
		}
		else {
			
			//If the invalid token was not for Rave but for a provider, we should notify the right one
			if(errorCode == 731 || errorCode == 302) {
				// Only the plugin registered under this one name is logged out; if none is
				// registered, this step is skipped and the error is still reported.
				RaveConnectPlugin fp = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("Facebook");
				if(fp != null) {
					fp.logOut();
				}
			}
			RaveException exception;
			//See if we are in a case we can display a helpful message
			if(errorCode == 300 && service.contains("gplus")) {
				exception = new RavePluginConfigurationException("This app is signed with a key that is not registered to a Google+ Application.  Please follow instructions for registering the SHA1 for Google+ and try again.");
			}
			else {
				// All other codes go through RaveException.exception, built from the code and
				// message.
				exception = RaveException.exception(errorCode, errorMessage);
			}
			
			safelyCallback(handler, null, exception, service);
		}
	}
	
	/**
	 * Shared delivery point for successes and logical errors; a throwing handler is logged instead
	 * of letting the throwable escape into the thread that delivers the response.
	 */
	private void safelyCallback(RaveServerJSONResponseHandler handler, JSONObject data, RaveException exception, String service) {
		if(handler != null) {
			try {
				handler.onResponse(data, exception);
			}
			catch(Throwable t) {
				//Just go ahead and log the error - there is already nothing really we can do
				RaveLog.e(TAG, "An error was caught sending response back from server for call to ["+service+"]", t);
			}
		}
	}
	
	/**
	 * Gets either data with a null exception or null data with an exception; both are null when
	 * "data" is present but is not an object.
	 */
	public static interface RaveServerJSONResponseHandler {
		
		public void onResponse(JSONObject data, RaveException exception);
		
	}
	
	//Custom JSONRequest that can carry its own SID
	public static class RaveJsonObjectRequest extends JsonObjectRequest {

		/**
		 * When set before the request is sent, replaces the session ID in the Sid header.
		 */
		private String sid;
				
		public RaveJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(method, url, jsonRequest, listener, errorListener);
		}
		
		public RaveJsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(url, jsonRequest, listener, errorListener);
		}
		
		public void setSid(String sid) {
			this.sid = sid;
		}
		
		public String getSid() {
			return sid;
		}
		
	}
	
	/**
	 * Runs each delivered response or error directly on the thread that posts it, with no handoff
	 * to another thread.
	 */
	public static class ImmediateResponseDelivery extends ExecutorDelivery {

		public ImmediateResponseDelivery() {
			super(new Executor() {
				@Override
				public void execute(Runnable command) {
					command.run();
				}
			
			});
		}
		
	}
}
