/*
 * Performs HTTPS requests against the server root held in a RaveSettings value and maps JSON
 * replies onto typed objects with Jackson. get, put, delete and postForm add responseformat=json
 * through buildFullURL, while post sends a JSON body to the bare URL. All of them funnel into
 * doHTTP, which sets headers, executes on the shared HttpClient, buffers the reply and hands it to
 * parseResponse. Callers get null for any failure except a socket timeout, which is rethrown as a
 * new SocketTimeoutException.
 */
package co.midalor.bigfishscenepack.susi;

import android.os.Build;
import android.text.TextUtils;

import co.midalor.bigfishscenepack.BigFishScenePack;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.util.GGTextUtils;
import co.midalor.util.logger.RaveLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class SusiServer {
	private static final int PORT = 443;

	private static final String TAG = "SusiServer";
	private static final String CONTENT_TYPE_JSON = "application/json";
	private static final String CONTENT_TYPE_IMAGE = "image/jpeg";
	private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

	private static SusiServer instance;

	private HttpClient client;
	private int port;
	private String userAgent;

	public static SusiServer getInstance() {
		if (instance == null) {
			instance = new SusiServer();
		}
		return instance;
	}

	public SusiServer() {
		// Identifies the device to the server, for example
		// "RaveAndroidClient/<model>/<manufacturer>/1.0" with the fixed suffix 1.0.
		userAgent = "RaveAndroidClient/" + Build.MODEL + "/" + Build.MANUFACTURER + "/1.0";
		client = createClient();
		port = PORT;
	}

	/**
	 * Registers https on port 443 with a SusiSSLSocketFactory, then builds a new client over the
	 * same connection manager and params so the registration takes effect. Returns null if any
	 * setup step throws.
	 */
	private HttpClient createClient() {
	    DefaultHttpClient client = new DefaultHttpClient();

	    try {
	    	// Use the platform's default trust managers and verify host names.
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, null, null);
			SSLSocketFactory ssf = new SusiSSLSocketFactory(ctx);
			ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			ClientConnectionManager ccm = client.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			sr.register(new Scheme("https", ssf, PORT));
			client = new DefaultHttpClient(ccm, client.getParams());
			return client;
	    } catch (Exception ex) {
			RaveLog.e(TAG, "Unable to create HTTP/HTTPS client!", ex);
	    }
		return null;
	}

	public <T> T get(String url, Class<T> responseType) throws SocketTimeoutException {
		return doHTTP(new HttpGet(buildFullURL(url)), responseType);
	}

	/**
	 * Unlike the other verbs, this uses getHost() plus url with no responseformat parameter; a
	 * null params sends no entity, and Content-Type still defaults to JSON in doHTTP.
	 */
	public <T> T post(String url, JSONObject params, Class<T> responseType) throws SocketTimeoutException {
		HttpPost post = new HttpPost(getHost() + url);
		if (params != null) {
			try {
				post.setEntity(new StringEntity(params.toString(), "UTF-8"));
			} catch (Throwable t) {
				RaveLog.e(TAG, "Exception parsing post body", t);
			}
		} 
		return doHTTP(post, responseType);
	}

	public <T> T postForm(String url, String form, Class<T> responseType) throws SocketTimeoutException {
		HttpPost post = new HttpPost(buildFullURL(url));
		// Setting the header here stops doHTTP from overwriting it with the JSON type.
		post.setHeader("Content-Type", CONTENT_TYPE_FORM);
		try {
			post.setEntity(new StringEntity(form, "UTF-8"));
		} catch (Throwable t) {
			RaveLog.e(TAG, "Exception parsing post body", t);
		}
		return doHTTP(post, responseType);
	}

	public <T> T put(String url, Class<T> responseType) throws SocketTimeoutException {
		return doHTTP(new HttpPut(buildFullURL(url)), responseType);
	}

	public <T> T delete(String url, Class<T> responseType) throws SocketTimeoutException {
		return doHTTP(new HttpDelete(buildFullURL(url)), responseType);
	}

	/**
	 * Adds the format flag with the right separator: "/x?a=1" becomes "/x?a=1&responseformat=json"
	 * and "/x" becomes "/x?responseformat=json".
	 */
	private String buildFullURL(String url) {
		String myURL = getHost() + url;
		if (myURL.contains("?")) {
			myURL += "&";
		} else {
			myURL += "?";
		}
		myURL += "responseformat=json";
		return myURL;
	}

	/**
	 * The server root from the setting BigFishScenePack.CONSTANT_SETTINGS_SUSI_SERVER_URL, read on
	 * every request like the SDK's ServerURL.
	 */
	private String getHost() {
		return RaveSettings.get(BigFishScenePack.CONSTANT_SETTINGS_SUSI_SERVER_URL);
	}

	private <T> T doHTTP(HttpRequestBase method, Class<T> responseType) throws SocketTimeoutException {
		T output = null;
		// Only the path is logged; the query string may carry an e-mail address.
		String log = "Performing " + method.getMethod() + " to " + (method.getURI() == null ? null : method.getURI().getPath());
		RaveLog.i(TAG, log);

		// Only fills in JSON when the caller has not chosen a type; Accept-Language carries the
		// device locale, such as "en_US".
		if (!method.containsHeader("Content-Type")) {
			method.setHeader("Content-Type", CONTENT_TYPE_JSON);
		}
		method.addHeader("Accept-Language", Locale.getDefault().toString());
		method.addHeader("User-Agent", userAgent);

		try {
			// The body is read into a BufferedHttpEntity so it can be logged here and read again
			// by parseResponse after execute finishes with the response.
			HttpResponse res = client.execute(method, new ResponseHandler<HttpResponse>(){
				public HttpResponse handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
					HttpEntity entity = null;
					String result = null;
					int httpCode = response.getStatusLine().getStatusCode();
					entity = response.getEntity();
					BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
					result = EntityUtils.toString(bufferedEntity);
					RaveLog.i(TAG, "response code:" + (httpCode));
					if(TextUtils.isEmpty(result) == false){
						GGTextUtils.print(TAG,"response",result);
					}
					response.setEntity(bufferedEntity);
					response.setStatusLine(response.getStatusLine());
				    return response;
				}
			});
			// No status check is made, so an error status with a JSON body is parsed like a
			// success.
			output = parseResponse(res, responseType);
		} catch(SocketTimeoutException e) {
			// If we get here, the server is probably unavailable
			RaveLog.e(TAG, "Error, server unavailable", e);
			// The original timeout is replaced by a new one carrying a fixed message, which
			// SusiAPI forwards to listeners.
			throw new SocketTimeoutException("BFServerUnavailableStr");
		} catch (Exception e) {
			// Any other failure, such as an I/O error or an unparseable body, is logged and leaves
			// output null.
			RaveLog.e(TAG, "Error performing HTTP request", e);
		} 
		return output;
	}

	/**
	 * Unknown JSON properties are ignored, so models need only declare the fields they use.
	 */
	private <T> T parseResponse(HttpResponse response, Class<T> t) throws IOException {
	    InputStream in = response.getEntity().getContent();
	    String s = streamToString(in);
		T output;
	    ObjectMapper om = new ObjectMapper();
	    om.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	    // Strips a callback-style wrapper before parsing: "({\"ok\":1});" becomes "{\"ok\":1}".
	    if (s.startsWith("(") && s.endsWith(");")) {
	    	s = s.substring(1, s.length() - 2);
	    	output = om.readValue(s, t);
	    } else {
		    output = om.readValue(s, t);				    	
	    }
	    return output;
	}

	/**
	 * Joins lines with their line breaks dropped, decoding with the platform default charset, and
	 * closes the reader when done.
	 */
	String streamToString(InputStream in) throws IOException {
		StringBuilder out = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        for (String line = br.readLine(); line != null; line = br.readLine()) {
        	out.append(line);
        }
        br.close();
        return out.toString();
	}
}
