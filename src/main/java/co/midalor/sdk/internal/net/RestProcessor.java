/*
 * Runs HTTP requests described by a Bundle through an AbsServer registered for each ServerType;
 * that server builds the request from the bundle and parses the response back into it.
 * addServerType must register a server before processRequest is called. processRequest then takes
 * the server type and timeout from the bundle, and executeRequest runs the call on one
 * process-wide HTTP client. A shared handler buffers each response before parsing, only
 * unknown-host failures are retried, and other failures are written into the same bundle as an
 * error entity.
 */
package co.midalor.sdk.internal.net;

import android.os.Bundle;
import android.text.TextUtils;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookErrorEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.servers.AbsServer;
import co.midalor.sdk.internal.util.GGTextUtils;
import co.midalor.util.logger.RaveLog;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Executes network requests through the registered <code>AbsServer</code> objects.
 */
class RestProcessor {

    public static final String TAG = RestProcessor.class.getSimpleName();
    public static final String TAG_SIG = "SIG";
    public static final ServerType DEFAULT_SERVER_TYPE = ServerType.RAVE;

    private static final String SIG_PATTERN = "%s\n%d\n%s\n%s";
    private static final String USER_AGENT_PPATTERN = "MidaLor/%s;Android/%s;Density/%s;Config/%s;Device/%s;Manufacturer/%s;ScreenWidth/%d;ScreenHeight/%d;";
    /**
     * Fallback when the bundle's TIMEOUT is missing or below 1.
     */
    protected static final int DEF_TIMEOUT = 30000; // 30 seconds
    /**
     * Counts total attempts, not retries: the first call plus 14 retries, 500 ms apart.
     */
    public static final int MAX_UNKNOWN_HOST_RETRIES = 15;

    private Map<ServerType, AbsServer> mServersMap;

    /**
     * Buffers the entity so its body can be read here for logging and again by the server's
     * parseResponse; the returned response carries the status line and body but not the original
     * headers.
     */
    private final ResponseHandler<HttpResponse> mResponseHandler = new ResponseHandler<HttpResponse>() {

        public HttpResponse handleResponse(final HttpResponse response) throws ClientProtocolException,
                IOException {
            final int httpCode = response.getStatusLine().getStatusCode();
            final BufferedHttpEntity entity = response.getEntity() != null
                    ? new BufferedHttpEntity(response.getEntity()) : null;
            final String responseBody = entity != null ? EntityUtils.toString(entity) : null;

            RaveLog.d(TAG, "response code:" + httpCode);

            if (!TextUtils.isEmpty(responseBody)) {
                GGTextUtils.print(TAG, "response", responseBody);
            }

            HttpResponse newResponse = new BasicHttpResponse(response.getStatusLine());
            newResponse.setEntity(entity);

            return newResponse;
        }
    };

    /** Adds a <code>AbsServer</code> for their parsing request/response process. */
    public void addServerType(final ServerType type, final AbsServer server) {
        // Created lazily on the first registration; a null server is ignored and a repeated type
        // replaces the earlier server.
        if (this.mServersMap == null) {
            // set the map to the right size so we don't waste a lot of space
            this.mServersMap = new HashMap<ServerType, AbsServer>(ServerType.values().length);
        }
        if (server != null) {
            this.mServersMap.put(type, server);
        }
    }

    /**
     * Processes the request described by the given {@link Bundle}.
     * @return The {@link Bundle} holding the parsed result or an error, or null if no bundle was given.
     */
    public Bundle processRequest(Bundle extras) {
        Bundle result;

        if (extras == null) {
            result = null;
        } else {
            ServerType serverType = (ServerType) extras.getSerializable("SERVER_TYPE");
            if (serverType == null) {
                serverType = DEFAULT_SERVER_TYPE;
            }
            // Example: a TIMEOUT of 0 or -5 falls back to 30000 ms, and so does a missing key.
            int timeout = extras.getInt("TIMEOUT", DEF_TIMEOUT);
            if (timeout < 1) {
                timeout = DEF_TIMEOUT;
            }

            result = executeRequest(serverType, extras, timeout);

        }
        return result;
    }

    /**
     * Returns the same bundle, as updated by parseResponse or with an error entry; a type with no
     * registered server leaves it unchanged and adds no error.
     */
    private Bundle executeRequest(ServerType type, Bundle extras, int timeout) {
        try {
            final DefaultHttpClient client = HttpClientFactory.getThreadSafeClient(timeout);
            // mServersMap stays null until addServerType runs, which is why registration has to
            // come first.
            final AbsServer processor = this.mServersMap.containsKey(type) ? this.mServersMap.get(type) : null;
            if (processor != null) {
                final HttpRequestBase method = processor.getRequestMethod(extras);
                // The shared client keeps the timeout from its first creation, so the timeout for
                // this call is set on the request itself.
                method.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, timeout);
                boolean done = false;
                int tryCount = 0;
                while (!done) {
                    try {
                        final HttpResponse resp = client.execute(method, mResponseHandler);
                        extras = processor.parseResponse(extras, resp);
                        done = true;
                    } catch (UnknownHostException uhe) {
                        tryCount++;
                        if (tryCount >= MAX_UNKNOWN_HOST_RETRIES) {
                            done = true;
                        } else {
                            done = false;
                        }
                        if (!done) {
                            RaveLog.v(TAG, "Unknown Host, retry " + tryCount
                                    + " of " + (MAX_UNKNOWN_HOST_RETRIES - 1));
                            Thread.sleep(500);
                        } else {
                            RaveLog.e(TAG, "Giving Up - " + uhe.getMessage());
                            addNetworkErrorToBundle(extras, uhe);
                        }
                    }
                }
            }
        } catch (Exception e) {
            RaveLog.e(TAG, "Unable to execute HTTP request", e);
            addNetworkErrorToBundle(extras, e);
        }

        return extras;
    }

    /**
     * Uses FacebookErrorEntity when the action's error class is that type, otherwise a plain
     * ErrorEntity; the code is always 3 and the message is the exception's own, which may be null.
     */
    private void addNetworkErrorToBundle(Bundle extras, Exception e) {
        ErrorEntity errorEntity = new ErrorEntity();
        AbsNetworkAction action = (AbsNetworkAction) extras.get("ACTION_PARAM");
        if (action != null) {
            if (action.getErrorClass().equals(FacebookErrorEntity.class)) {
                errorEntity = new FacebookErrorEntity();
            }
        }
        errorEntity.getError().setCode(3);
        errorEntity.getError().setMessage(e.getMessage());
        extras.putSerializable("RESULT_PARAM", errorEntity);
    }

    /**
     * A SINGLETON Factory to help manage clients that require a lot of special connection setup.
     */
    private static class HttpClientFactory {

        /**
         * Built on the first call and reused for every later call, whatever timeout that call
         * passes.
         */
        private static DefaultHttpClient client;

        /**
         * Because the client is MULTI-Threaded we will have an instance of the client to use for all service calls. If
         * the client has not been created yet, we will create it.
         */
        public static synchronized DefaultHttpClient getThreadSafeClient(int timeoutValue) throws Exception {
            if (client != null) {
                return client;
            }

            // This first client only supplies default params and a scheme registry; it is replaced
            // before the method returns.
            client = new DefaultHttpClient();

            final ClientConnectionManager mgr = client.getConnectionManager();

            final HttpParams params = client.getParams();
            params.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, timeoutValue);

            // default trust managers validate the server certificate chain
            final SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, null, null);

            final SSLSocketFactory sslSocketFactory = new RaveSSLSocketFactory(ctx);
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            // A thread-safe connection manager lets the single client serve concurrent calls;
            // https on port 443 is registered with the custom socket factory.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, mgr
                    .getSchemeRegistry());
            SchemeRegistry sr = ccm.getSchemeRegistry();
            sr.register(new Scheme("https", sslSocketFactory, 443));

            client = new DefaultHttpClient(ccm, params);

            return client;
        }
    }
}
