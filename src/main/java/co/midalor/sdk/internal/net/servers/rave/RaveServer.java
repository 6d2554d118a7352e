/*
 * Builds the Apache HttpClient request for one network action against the server named by the
 * "RaveServerURL" setting. The constructor derives a User-Agent string from device and screen
 * data, then caches the scheme, host, port, locale and application id. getRequestMethod calls
 * setupInitData first, then reads the inherited pAction and pRequestEntity fields. It forms the
 * URL, picks the HTTP verb, attaches a JSON or multipart image body through initHttpMethod and
 * initEntity, and adds session, timestamp, app-id, language and agent headers. Any exception is
 * logged and yields a null request.
 */
package co.midalor.sdk.internal.net.servers.rave;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.net.action.v2.AbsActionWithImage;
import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.servers.AbsServer;
import co.midalor.sdk.internal.util.GGTextUtils;
import co.midalor.util.logger.RaveLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class RaveServer extends AbsServer {

    private static final String TAG = RaveServer.class.getSimpleName();

    public static final String TAG_SIG = "SIG";

    /**
     * Slots in order: SDK version, Android release, screen density (a float printed through %s),
     * model, manufacturer, then width and height in pixels.
     */
    private static final String USER_AGENT_PATTERN = "MidaLor/%s;Android/%s;Density/%s;Device/%s;Manufacturer/%s;ScreenWidth/%d;ScreenHeight/%d";
    private static final String SIG_PATTERN = "%s\n%d\n%s\n%s";

    private static final int DEF_TIMEOUT = 30 * 1000;

    private final String mHost;
    private final String mVersion;
    private final String mScheme;
    private final int mPort;

    private final static String HMAC_SHA1_ALGORITHM = "HmacSHA1";
    private final static int DEF_KEY_LEN = 128;
    private String raveAppId;
    private String mUserAgent;
    private Locale mLocale;

    public RaveServer(Context pContext) {

        Display display = ((WindowManager)pContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;

        // account for a horizontal orientation by rotating the height/width
        int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            displayWidth = metrics.heightPixels;
            displayHeight = metrics.widthPixels;
        }
        // The replace applies to the whole formatted string, so a model such as "Pixel 4" appears
        // as "Pixel_4" and the header value contains no spaces.
        mUserAgent = String.format(USER_AGENT_PATTERN, "3.4.3",
                Build.VERSION.RELEASE, metrics.density, Build.MODEL, Build.MANUFACTURER,
                displayWidth, displayHeight).replace(' ', '_');
        
        RaveLog.d(TAG, "User Agent:" + mUserAgent);

        String raveServerURL = RaveSettings.get("RaveServerURL");

        URL rsURL;
        try {
            rsURL = new URL(raveServerURL);
        } catch (MalformedURLException e) {
            // An unparseable setting makes construction fail outright, so no instance exists
            // without a usable scheme and host.
            throw new RuntimeException("RaveServerURL [" + raveServerURL + "] malformed");
        }

        mHost = rsURL.getHost();
        // Fixed API version, always used as the first path segment in getPath.
        mVersion = "v5";
        mScheme = rsURL.getProtocol();
        // getPort returns -1 when the configured URL has no explicit port.
        mPort = rsURL.getPort();
        // Captured once, so Accept-Language keeps the locale in effect at construction even if the
        // device locale changes later.
        mLocale = Locale.getDefault();

        raveAppId = RaveSettings.get("RaveApplicationID");
    }

    @Override
    protected void initJsonMixInRegistry() {
         RaveJsonMixInRegistry.instance().configure(pObjMapper);
    }


    /**
     * Joins the segments with '/' and skips any null or empty one, e.g. ("v5", "users", "me")
     * gives "v5/users/me" and ("v5", null, "me") gives "v5/me".
     */
    private String getPath(String rv, String ra, String rp) {
        char DELIM = '/';
        StringBuilder stb = new StringBuilder();

        stb.append(rv);

        if (!TextUtils.isEmpty(ra)) {
            stb.append(DELIM);
            stb.append(ra);
        }

        if (!TextUtils.isEmpty(rp)) {
            stb.append(DELIM);
            stb.append(rp);
        }

        return stb.toString();
    }

    protected String getUrl(String pAPIPathSegment, IAction<?> pAction)
        throws URISyntaxException {
        // The action supplies both the trailing path segment and the query string, and the
        // fragment is always null.
        return URIUtils.createURI(  mScheme,
                                    mHost,
                                    mPort,
                                    getPath(mVersion, pAPIPathSegment, pAction.getPath()),
                                    pAction.getQueryParams(),
                                    null
                                 ).toString();

    }

    // custom HttpDelete that allows request to contain a body.
	
	private class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

	    /**
	     * HttpEntityEnclosingRequestBase leaves getMethod to subclasses, so returning "DELETE"
	     * here gives a DELETE that can carry an entity set by initEntity.
	     */
	    public final static String METHOD_NAME = "DELETE";

	    @Override
	    public String getMethod() {
	        return METHOD_NAME;
	    }

	    public HttpDeleteWithBody(final String uri) {
	        super();
	        // URI.create throws IllegalArgumentException for a string that is not a valid URI.
	        setURI(URI.create(uri));
	    }

	    public HttpDeleteWithBody(final URI uri) {
	        super();
	        setURI(uri);
	    }

	    public HttpDeleteWithBody() {
	        super();
	    }
	}
    
	/**
	 * For IMAGE, entity holds the request object, the image path and the image bytes, in that
	 * order; other content types read only entity[0]. Returns the serialized JSON body, used here
	 * only for logging.
	 */
	private String initEntity(HttpEntityEnclosingRequestBase httpMethod, AbsNetworkAction.ContentType contentType, Object... entity) throws Exception {
		String body = new String();
		switch (contentType) {
		case IMAGE:
			RaveLog.d(TAG, "initEntity entity:" + Arrays.toString( entity));
			// If only the request object was passed, reading entity[1] throws, and
			// getRequestMethod catches it, logs it and returns null.
			String file = (String) entity[1];
			String fileType = "png";
			// Only a 3- or 4-character suffix after the last dot counts as the type: "photo.jpeg"
			// gives "jpeg", while "photo.jp" and "a.b/photo" keep "png".
			int idx = file.lastIndexOf('.');
			if (idx != -1) {
			    // does a ".png" type string exist
			    if (idx + 4 == file.length() || idx + 5 == file.length()) {
			        fileType = file.substring(idx + 1);
			    }
            }
			RaveLog.d(TAG, "imageUrl:" + file + " fileType:" + fileType);
			MultipartEntity mpEntity = new MultipartEntity();

			// set byte array as the picture part
			ByteArrayBody bab = new ByteArrayBody((byte[]) entity[2],
					"image/" + fileType, file);
			mpEntity.addPart("picture", bab);

			// add other string params
			if (entity[0] != null) {
				// The object is serialized with the Jackson mapper, then reparsed so each
				// top-level field becomes its own string part. Fields whose value is empty are
				// left out.
				body = pObjMapper.writeValueAsString(entity[0]);
				JSONObject jsonObject = new JSONObject(body);
				Iterator<String> jsonKeys = jsonObject.keys();
				while (jsonKeys.hasNext()) {
					String key = jsonKeys.next();
					String value = jsonObject.getString(key);
					RaveLog.d(TAG, "string entity key:" + key + " value:"
							+ value);
					if (!TextUtils.isEmpty(value)) {
						StringBody paramString = new StringBody(value);
						mpEntity.addPart(key, paramString);
					}
				}
				//get host name
				String value = null;
				try {
					value = (new java.net.URI(file)).getRawAuthority();
				} catch (URISyntaxException e) {
					RaveLog.d(TAG, "picture path is not a URI:" + file);
				}
				RaveLog.d(TAG, "string picture value:" + value);

				if (!TextUtils.isEmpty(value)) {
					StringBody paramString = new StringBody(value);
				    mpEntity.addPart("picture", paramString);
				}
			}

			httpMethod.setEntity(mpEntity);
			// The multipart content type carries the generated boundary, which is why
			// initHttpMethod does not overwrite Content-type for IMAGE.
			httpMethod.setHeader(mpEntity.getContentType());
			break;

		case JSON:
			body = pObjMapper.writeValueAsString(entity[0]);
			httpMethod.setEntity(new StringEntity(body));
			break;
		default:
			// Same handling as JSON; any other content type still gets a serialized JSON body as a
			// StringEntity.
			body = pObjMapper.writeValueAsString(entity[0]);
			httpMethod.setEntity(new StringEntity(body));
			break;
		}

		GGTextUtils.print(TAG, "REQUEST BODY:", body);
		
		return body;
	}
    
	/**
	 * GET, and any unlisted method, gets no body and ignores entity. Only POST, PUT and DELETE go
	 * through initEntity.
	 */
	private HttpRequestBase initHttpMethod(String url, AbsNetworkAction.ActionMethod method, AbsNetworkAction.ContentType contentType, String sID, Object... entity) throws Exception {
		HttpRequestBase httpMethod = null;
        
		switch (method) {

			case GET:
				httpMethod = new HttpGet(url);
				break;

			case POST:
				httpMethod = new HttpPost(url);
				initEntity((HttpEntityEnclosingRequestBase)httpMethod, contentType, entity);
				break;

			case PUT:
				httpMethod = new HttpPut(url);
				initEntity((HttpEntityEnclosingRequestBase)httpMethod, contentType, entity);
				break;
			case DELETE:
				httpMethod = new HttpDeleteWithBody(url);
				initEntity((HttpEntityEnclosingRequestBase)httpMethod, contentType, entity);
				break;
			default:
				httpMethod = new HttpGet(url);
				break;

		}

		// Also set for GET requests, which carry no body.
		if ( contentType != AbsNetworkAction.ContentType.IMAGE) {			
			// if mime type to set (content-type), add it to header
			httpMethod.setHeader("Content-type", contentType.getContentType());
		}
		
		// Session headers are sent only when a non-empty session id is given.
		if ( !TextUtils.isEmpty( sID)) {
		    RaveLog.d(TAG, "SID set");
		    httpMethod.setHeader("Sid", sID);
		    httpMethod.setHeader("Use-Token", "True");
		}
		
		// Whole seconds since the epoch; the milliseconds are truncated by the division.
		int epochTimestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
		String tsTimestamp = Integer.toString(epochTimestamp);
		httpMethod.setHeader("Timestamp", tsTimestamp);

		httpMethod.setHeader("Rave-App-UUID", raveAppId);
		
		String RAVE_GA_VERSION = "2.0";
		
		// addHeader appends rather than replaces, unlike the setHeader calls above.
		httpMethod.addHeader("Rave-FB-GA", RAVE_GA_VERSION);

		return httpMethod;
	}
    
    @Override
    public HttpRequestBase getRequestMethod(Bundle pData) {
        // Must run first: pAction and pRequestEntity, read below, are inherited fields used only
        // after this call.
        super.setupInitData(pData);

        HttpRequestBase lMethod = null;
        try {
            // Build URL
            String lUrl = getUrl(pData.getString("API_PATH_PARAM"), pAction);
            
            RaveLog.d(TAG, "Request url:" + lUrl);          
            
            // An image File cannot be sent as is, so read it into a byte array
            if (pAction.getContentType() == AbsNetworkAction.ContentType.IMAGE) {
                // The cast throws for an IMAGE action that is not an AbsActionWithImage, which
                // ends in the catch below and a null result.
                String imageUrl = ((AbsActionWithImage)pAction).getImageUrl();
                RaveLog.d(TAG, "imageUrl:" + imageUrl);
                
                // obtain a File object for the image path
                File image = new File(imageUrl);
                
                if (image.exists()) {
                    RaveLog.d(TAG, "imageUrl:" + imageUrl + " exists");
                    
                    FileInputStream fis = null;
                    // The buffer is sized from the file length cast to int and filled by a single
                    // readFully call.
                    byte[] fileByteArray = new byte[(int) image.length()];
                    
                    RaveLog.d(TAG, "fileByteArray:" + fileByteArray.length);
                    
                    try {
                        fis = new FileInputStream(image);
                        // readFully throws EOFException if the file holds fewer bytes than the
                        // buffer expects.
                        new java.io.DataInputStream(fis).readFully(fileByteArray);
                    } catch(IOException e) {
                        RaveLog.e(TAG, null, e);
                        // Rethrown after logging, so the outer catch turns it into a null result.
                        throw e;
                    } finally {
                        if (fis != null) {
                            fis.close();
                        }
                    }
                    
                    RaveLog.d(TAG, "imageUrl:" + imageUrl + " bytes:" + fileByteArray.length);
                    
                    // Continue with initHttpMethod
                    lMethod = initHttpMethod(  lUrl,
                                     pAction.getMethod(),
                                     pAction.getContentType(),
                                     pData.getString("SID_PARAM"),
                                     pRequestEntity,
                                     imageUrl,
                                     fileByteArray
                                  );
                } else {
                    // Without the path and bytes, a POST, PUT or DELETE fails inside initEntity,
                    // while a GET is still built since it has no body.
                    RaveLog.e(TAG, "No image file found at " + imageUrl);

                    // Continue with initHttpMethod
                    lMethod = initHttpMethod(  lUrl,
                                     pAction.getMethod(),
                                     pAction.getContentType(),
                                     pData.getString("SID_PARAM"),
                                     pRequestEntity
                                  );
                    
                }
            } else {
            
                // Continue with initHttpMethod
                lMethod = initHttpMethod(  lUrl,
                                 pAction.getMethod(),
                                 pAction.getContentType(),
                                 pData.getString("SID_PARAM"),
                                 pRequestEntity
                              );
            }
            
            
            // Locale.toString uses the underscore form, e.g. "en_US".
            lMethod.addHeader("Accept-Language", mLocale.toString());
            lMethod.addHeader("User-Agent", mUserAgent);
        } catch (Exception e) { 
            // Catches every failure, from URL building, file reading, casting or serialization, so
            // callers see only a null request.
            RaveLog.e(TAG, "Error performing HTTP request", e);
        }

        // Null whenever any step above threw; otherwise a request with all headers set.
        return lMethod;
    }
}
