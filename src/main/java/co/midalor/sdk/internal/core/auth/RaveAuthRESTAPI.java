/*
 * Builds JSON request bodies for the authentication server endpoints and hands each one to the
 * server gateway, which queues it and later calls back an anonymous response handler. Each public
 * method follows the same path: assemble the body (app uuid from RaveSettings, user fields, device
 * identifier and Build.MODEL), report any JSONException straight to the caller's listener, create
 * a POST, GET or DELETE request, then queue it. The handlers turn the server's JSON into a User,
 * session id, connect state or merge uuid, or pass the server error on. Plugin-based calls take
 * the URL segment and body key from the plugin's auth key and auth dictionary. They switch to a
 * shared third_party endpoint, with a source value, when the plugin reports a third-party source.
 */
package co.midalor.sdk.internal.core.auth;

import android.content.Context;
import android.os.Build;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.RaveSettings.General;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.connect.RaveConnectPlugin.ConnectState;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.internal.core.RaveAuthenticationManagerImpl;
import co.midalor.sdk.internal.core.RaveCoreSupport;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.RaveServerGateway.RaveJsonObjectRequest;
import co.midalor.sdk.internal.net.RaveServerGateway.RaveServerJSONResponseHandler;
import co.midalor.util.logger.RaveLog;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results always come back through the listener interfaces below rather than return values, since
 * each call finishes inside a gateway response handler.
 */
public class RaveAuthRESTAPI extends RaveCoreSupport {
    
    /** Callback interface used by register... functions */
    public static interface AuthUserListener {
        /**
         * Result callback with a User, if successful
         * @param user - the registered user, if successful
         * @param error - the error, if unsuccessful
         */
        public void onComplete( User user, RaveException error );
    }
    
    /** Callback interface used by createSession and createSessionUsingConnectPlugin */
    public static interface AuthSidListener {
        /**
         * Result callback with a session ID, if successful
         * @param sid - the created session ID, if successful
         * @param error - the error, if unsuccessful
         */
        public void onComplete( String sid, RaveException error );
    }
    
    /** Callback interface used by connectViaPlugin, fetchConnectStateOf, and disconnectViaPlugin */
    public static interface AuthConnectStateListener {
        /**
         * Result callback with a User and the set of changed fields, if successful
         * @param user - the current logged in user, if successful
         * @param changeSet - the set of changed fields
         * @param connectState - additional info about the service providing the data
         * @param error - the error, if unsuccessful
         */
        public void onComplete( User user, Collection<String> changeSet, ConnectState connectState, RaveException error );
    }
    
    /** Callback interface used by mergeAccountWith */
    public static interface AuthMergeListener {
        /**
         * Result callback with the merge uuid, if successful
         * @param raveID - the result of the merge, if successful
         * @param exception - the error, if unsuccessful
         */
        public void onComplete( String raveID, RaveException exception );
    }
    
    /**
     * Log tag passed to callSafely so listener failures are attributed to this class.
     */
    private static final String TAG = "RaveAuthRESTAPI";
    private RaveAuthenticationManagerImpl authMgr;
    
    /**
     * The helpers used below (getServerGateway, parseUser, parseIntoCurrentUser, urlEncode,
     * validateStringLength) are inherited through RaveCoreSupport.
     */
    public RaveAuthRESTAPI( Context context, RaveAuthenticationManagerImpl authMgr ) {
        super( context );
        this.authMgr = authMgr;
    }
    
    /**
     * Checks username (bounds 3 and 64), then display_name and name (bounds 0 and 255), and
     * reports only the first failure without contacting the server. The body nests the app uuid,
     * the user fields and the device. The server's whole response is parsed into a fresh User.
     */
    public void register( final String raveID, final String username, String birthdate, String email, final String displayName, String name, String gender, final AuthUserListener listener ) {
        RaveException validationError = validateStringLength( "username", username, 3, 64 );
        
        if( validationError != null ) {
            listener.onComplete( null, validationError );
            return;
        }
        
        validationError = validateStringLength( "display_name", displayName, 0, 255 );
        
        if( validationError != null ) {
            listener.onComplete( null, validationError );
            return;
        }
        
        validationError = validateStringLength( "name", name, 0, 255 );
        
        if( validationError != null ) {
            listener.onComplete( null, validationError );
            return;
        }
        
        JSONObject requestJson = new JSONObject();
        
        try {
            requestJson.put( "app", new JSONObject().put( "uuid", RaveSettings.get( General.ApplicationID ) ) );
            
            JSONObject user = new JSONObject();
            // putOpt skips null values, so optional profile fields left null by the caller are
            // omitted from the user object rather than sent as null; e.g. only raveID and username
            // set gives a user object with just uuid and username.
            user.putOpt( "uuid", raveID );
            user.putOpt( "username", username );
            user.putOpt( "birthdate", birthdate );
            user.putOpt( "email", email );
            user.putOpt( "display_name", displayName );
            user.putOpt( "name", name );
            user.putOpt( "gender", gender );
            requestJson.put( "user", user );
            
            JSONObject device = new JSONObject();
            device.put( "identifier", MidaLor.getDeviceId() );
            device.put( "name", Build.MODEL );
            requestJson.put( "device", device );
        }
        catch( JSONException ex ) {
            // Errors are delivered through the listener instead of being thrown; the return keeps
            // a request with a partial body from being queued.
            listener.onComplete( null, new RaveException( ex ) );
            return;
        }
        
        RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest( "/auth/register", requestJson, new RaveServerJSONResponseHandler() {
            @Override
            public void onResponse( JSONObject json, RaveException exception ) {
                if( exception != null ) {
                    listener.onComplete( null, exception );
                }
                else {
                    try {
                        // The register response is parsed as the user object itself, unlike
                        // registerUsingConnectPlugin, which reads a nested 'user' key.
                        UserParseResult result = parseUser( new User(), json );
                        listener.onComplete( result.user, null );
                    }
                    catch( JSONException e ) {
                        listener.onComplete( null, new RaveException( e ) );
                    }
                }
            }
        } );
        
        // The listener is called from the handler above when the gateway delivers the response,
        // not from this method.
        getServerGateway().queueRequest( request );
    }
    
    /**
     * Same /auth/register call as register, but the user object carries only the uuid and nothing
     * is validated first; a null raveId leaves the user object empty because putOpt skips it.
     */
    public void registerAnonymous( final String raveId, final AuthUserListener listener ) {
        JSONObject requestJson = new JSONObject();
        
        try {
            requestJson.put( "app", new JSONObject().put( "uuid", RaveSettings.get( General.ApplicationID ) ) );
            
            JSONObject user = new JSONObject();
            user.putOpt( "uuid", raveId );
            requestJson.put( "user", user );
            
            JSONObject device = new JSONObject();
            device.put( "identifier", MidaLor.getDeviceId() );
            device.put( "name", Build.MODEL );
            requestJson.put( "device", device );
        }
        catch( JSONException ex ) {
            listener.onComplete( null, new RaveException( ex ) );
            return;
        }
        
        RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest( "/auth/register", requestJson, new RaveServerJSONResponseHandler() {
            @Override
            public void onResponse( JSONObject json, RaveException exception ) {
                if( exception != null ) {
                    listener.onComplete( null, exception );
                }
                else {
                    try {
                        UserParseResult result = parseUser( new User(), json );
                        listener.onComplete( result.user, null );
                    }
                    catch( JSONException e ) {
                        listener.onComplete( null, new RaveException( e ) );
                    }
                }
            }
        } );
        
        getServerGateway().queueRequest( request );
    }
    
    /**
     * The endpoint depends on the plugin: with no third-party source the encoded auth key becomes
     * the last path segment, e.g. key 'abc' gives /auth/register/abc; otherwise every such plugin
     * shares /auth/register/third_party and the source name goes into the body.
     */
    public void registerUsingConnectPlugin( final RaveConnectPlugin plugin, final AuthUserListener listener ) {
        String thirdParty = plugin.getThirdPartySource();
        String format;
        
        if( thirdParty == null ) {
            format = "/auth/register/%s";
        }
        else {
            format = "/auth/register/third_party";
        }
        
        // A plugin without a current token fails at once with a RaveException naming the plugin,
        // and nothing is sent.
        if( plugin.getCurrentToken() == null ) {
            listener.onComplete( null, new RaveException( "RaveConnectPlugin [" + plugin.getDisplayName() + "] does not have a token available" ) );
            return;
        }
        
        JSONObject requestJson = new JSONObject();
        
        try {
            requestJson.put( "app", new JSONObject().put( "uuid", RaveSettings.get( General.ApplicationID ) ) );
            
            if( thirdParty != null ) {
                requestJson.put( "source", thirdParty );
            }
            
            // The plugin's auth dictionary is nested under its auth key, so for key 'abc' the body
            // gains an 'abc' object holding the dictionary's entries.
            addDeepJSON( requestJson, plugin.getRaveAuthKey(), plugin.getRaveAuthDictionary() );
            
            JSONObject device = new JSONObject();
            device.put( "identifier", MidaLor.getDeviceId() );
            device.put( "name", Build.MODEL );
            requestJson.put( "device", device );
        }
        catch( JSONException ex ) {
            listener.onComplete( null, new RaveException( ex ) );
            return;
        }
        
        // The third_party format has no %s, so String.format ignores the encoded key argument in
        // that case.
        String url = String.format( format, urlEncode( plugin.getRaveAuthKey() ) );
        RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest( url, requestJson, new RaveServerJSONResponseHandler() {
            @Override
            public void onResponse( JSONObject json, RaveException exception ) {
                if( exception != null ) {
                    listener.onComplete( null, exception );
                }
                else {
                    try {
                        // This endpoint nests the user under 'user'; if that key is missing,
                        // getJSONObject throws and the listener gets a RaveException.
                        UserParseResult result = parseUser( new User(), json.getJSONObject( "user" ) );
                        listener.onComplete( result.user, null );
                    }
                    catch( JSONException e ) {
                        listener.onComplete( null, new RaveException( e ) );
                    }
                }
            }
        } );
        
        getServerGateway().queueRequest( request );
    }
    
    /**
     * Uses this device's id from MidaLor.getDeviceId.
     */
    public void createSession( final String username, final String raveId, final AuthSidListener listener ) {
        createSession( username, raveId, MidaLor.getDeviceId(), listener );
    }
    
    /**
     * The user is identified by raveId when it is non-null and by username otherwise, never both;
     * e.g. raveId 'r1' with username 'sam' sends only uuid 'r1'. Unlike the other calls, the
     * device object holds only the identifier. The listener receives the 'sid' string from the
     * response.
     */
    public void createSession( final String username, final String raveId, final String deviceId, final AuthSidListener listener ) {
        JSONObject requestJson = new JSONObject();
        
        try {
            requestJson.put( "app", new JSONObject().put( "uuid", RaveSettings.get( General.ApplicationID ) ) );
            
            JSONObject user = new JSONObject();
            
            if( raveId != null ) {
                user.put( "uuid", raveId );
            } else {
                user.put( "username", username );
            }
            
            requestJson.put( "user", user );
            
            JSONObject device = new JSONObject().put( "identifier", deviceId );
            requestJson.put( "device", device );
        }
        catch( JSONException ex ) {
            listener.onComplete( null, new RaveException( ex ) );
            return;
        }
        
        RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest( "/auth/sessions", requestJson, new RaveServerJSONResponseHandler() {
            @Override
            public void onResponse( JSONObject json, RaveException exception ) {
                if( exception != null ) {
                    listener.onComplete( null, exception );
                }
                else {
                    try {
                        // A response lacking 'sid' throws here and is reported as an error, so the
                        // listener never gets a null sid with a null error.
                        String sid = json.getString( "sid" );
                        listener.onComplete( sid, null );
                    }
                    catch( JSONException e ) {
                        listener.onComplete( null, new RaveException( e ) );
                    }
                }
            }
        } );
        
        getServerGateway().queueRequest( request );
    }
    
    /**
     * Mirrors registerUsingConnectPlugin's endpoint choice, token check and body under
     * /auth/sessions, but hands back the 'sid' from the response as createSession does.
     */
    public void createSessionUsingConnectPlugin( final RaveConnectPlugin plugin, final AuthSidListener listener ) {
        String thirdParty = plugin.getThirdPartySource();
        String format;
        
        if( thirdParty == null ) {
            format = "/auth/sessions/%s";
        }
        else {
            format = "/auth/sessions/third_party";
        }
        
        if( plugin.getCurrentToken() == null ) {
            listener.onComplete( null, new RaveException( "RaveConnectPlugin [" + plugin.getDisplayName() + "] does not have a token available" ) );
            return;
        }
        
        JSONObject requestJson = new JSONObject();
        
        try {
            requestJson.put( "app", new JSONObject().put( "uuid", RaveSettings.get( General.ApplicationID ) ) );
            
            if( thirdParty != null ) {
                requestJson.put( "source", thirdParty );
            }
            
            addDeepJSON( requestJson, plugin.getRaveAuthKey(), plugin.getRaveAuthDictionary() );
            
            JSONObject device = new JSONObject().put( "identifier", MidaLor.getDeviceId() );
            device.put( "name", Build.MODEL );
            requestJson.put( "device", device );
        }
        catch( JSONException ex ) {
            listener.onComplete( null, new RaveException( ex ) );
            return;
        }
        
        String url = String.format( format, urlEncode( plugin.getRaveAuthKey() ) );
        RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest( url, requestJson, new RaveServerJSONResponseHandler() {
            @Override
            public void onResponse( JSONObject json, RaveException exception ) {
                if( exception != null ) {
                    listener.onComplete( null, exception );
                }
                else {
                    try {
                        String sid = json.getString( "sid" );
                        listener.onComplete( sid, null );
                    }
                    catch( JSONException e ) {
                        listener.onComplete( null, new RaveException( e ) );
                    }
                }
            }
        } );
        
        getServerGateway().queueRequest( request );
    }

    /**
     * The handler ignores both the response and any server error, so whenever it runs the listener
     * gets a null error. It goes through the inherited three-argument callSafely, not the overload
     * at the end of this class.
     */
    public void deleteSession( final RaveCompletionListener listener ) {
        JsonObjectRequest request = getServerGateway().createJSONDELETERequest( "/auth/sessions", null, new RaveServerJSONResponseHandler() {
            @Override
            public void onResponse( JSONObject json, RaveException exception ) {
                callSafely( TAG, listener, null );
            }
        });

        getServerGateway().queueRequest( request );
    }

    /**
     * The body holds the auth dictionary under the auth key plus the 'force' flag. Plugins without
     * a third-party source post to /me/<encoded key>, and third-party ones post to /me/third_party
     * with 'source' in the body. On success the returned user is parsed and the listener gets the
     * user, the set of changed fields and the plugin's ConnectState.
     */
    public void connectViaPlugin( final RaveConnectPlugin plugin, boolean force, final AuthConnectStateListener listener ) {
        JSONObject requestJson = new JSONObject();
        String format;
        
        // add the appropriate info to connect via
        // The url helps with this by specifying whether this is a third party service, or one of the known ones
        try {
            addDeepJSON( requestJson, plugin.getRaveAuthKey(), plugin.getRaveAuthDictionary() );
            requestJson.put( "force", force );
            
            String thirdParty = plugin.getThirdPartySource();
            
            if( thirdParty != null ) {
                format = String.format( "/me/%s", "third_party" );
                requestJson.put( "source", thirdParty );
            }
            else {
                format = String.format( "/me/%s", urlEncode( plugin.getRaveAuthKey() ) );
            }
        }
        catch( JSONException e1 ) {
            listener.onComplete( null, null, null, new RaveException( e1 ) );
            return;
        }
        
        RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest(
                format, requestJson,
                new RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse( JSONObject json, RaveException exception ) {
                        if( exception != null ) {
                            listener.onComplete( null, null, null, exception );
                        }
                        else {
                            try {
                                JSONObject userObj = json.getJSONObject( "user" );
                                // Unlike the register calls, which parse into a fresh User, this
                                // uses parseIntoCurrentUser, whose result supplies both the user
                                // and the changeSet.
                                UserParseResult result = parseIntoCurrentUser( userObj );
                                // The plugin reads its connect state from the whole response, not
                                // only from the user object.
                                ConnectState state = plugin.mapConnectResponse( json );
                                listener.onComplete( result.user, result.changeSet, state, null );
                            }
                            catch( JSONException e ) {
                                listener.onComplete( null, null, null, new RaveException( e ) );
                            }
                        }
                    }
                } );
        
        getServerGateway().queueRequest( request );
    }

    /**
     * DELETE is sent with no body, so the third-party source travels in the query string instead:
     * e.g. source 'xyz' gives /me/third_party?source=xyz. The response is handled exactly as in
     * connectViaPlugin.
     */
    public void disconnectViaPlugin( final RaveConnectPlugin plugin, final AuthConnectStateListener listener ) {
        String thirdParty = plugin.getThirdPartySource();
        String format;
        
        if( thirdParty != null ) {
            format = String.format( "/me/%s?source=%s", "third_party", urlEncode( thirdParty ) );
        }
        else {
            format = String.format( "/me/%s", urlEncode( plugin.getRaveAuthKey() ) );
        }
        
        JsonObjectRequest request = getServerGateway().createJSONDELETERequest( format, null, new RaveServerJSONResponseHandler() {
            @Override
            public void onResponse( JSONObject json, RaveException exception ) {
                if( exception != null ) {
                    listener.onComplete( null, null, null, exception );
                }
                else {
                    try {
                        JSONObject userObj = json.getJSONObject( "user" );
                        UserParseResult result = parseIntoCurrentUser( userObj );
                        ConnectState state = plugin.mapConnectResponse( json );
                        listener.onComplete( result.user, result.changeSet, state, null );
                    }
                    catch( JSONException e ) {
                        listener.onComplete( null, null, null, new RaveException( e ) );
                    }
                }
            }
        });

        getServerGateway().queueRequest( request );
    }

    /**
     * Builds a GET URL for the plugin's connect state and handles the response as connectViaPlugin
     * does. Traced: source 'xyz' with uid 'u1' gives /me/third_party?source=xyz&expected_uid=u1;
     * key 'abc' with uid 'u1' gives /me/abc?expected_uid=u1; a null uid adds nothing.
     */
    public void fetchConnectStateOf( final RaveConnectPlugin plugin, final AuthConnectStateListener listener ) {
        String thirdParty = plugin.getThirdPartySource();
        String format;
        // Records whether a query string has already begun, so expected_uid is joined with '&'
        // rather than '?'.
        boolean hadFirst = false;
        
        if( thirdParty != null ) {
            format = String.format( "/me/%s?source=%s", "third_party", urlEncode( thirdParty ) );
            hadFirst = true;
        }
        else {
            format = String.format( "/me/%s", urlEncode( plugin.getRaveAuthKey() ) );
        }

        String expectedUid = plugin.getCurrentUid();

        if (expectedUid != null) {
            format += hadFirst ? "&" : "?";
            format += "expected_uid=" + urlEncode( expectedUid );
        }

        JsonObjectRequest request = getServerGateway().createJSONGETRequest( format, null, new RaveServerJSONResponseHandler() {
            @Override
            public void onResponse( JSONObject json, RaveException exception ) {
                if( exception != null ) {
                    listener.onComplete( null, null, null, exception );
                }
                else {
                    try {
                        JSONObject userObj = json.getJSONObject( "user" );
                        UserParseResult result = parseIntoCurrentUser( userObj );
                        ConnectState state = plugin.mapConnectResponse( json );
                        listener.onComplete( result.user, result.changeSet, state, null );
                    }
                    catch( JSONException e ) {
                        listener.onComplete( null, null, null, new RaveException( e ) );
                    }
                }
            }
        });

        getServerGateway().queueRequest( request );
    }
    
    /**
     * Copies rootMap into a new JSONObject and stores it under rootKey in json, replacing any
     * existing entry, e.g. rootKey 'abc' with {id:'1', extra:{k:2}} adds
     * 'abc':{'id':'1','extra':{'k':2}}. Every key at every level must be a String, or the cast
     * throws ClassCastException.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void addDeepJSON( JSONObject json, String rootKey, Map<String, ?> rootMap ) throws JSONException {
        JSONObject obj = new JSONObject();
        
        for( Object objKey : rootMap.keySet() ) {
            String key = (String) objKey;
            Object value = rootMap.get( objKey );
            
            // A nested map recurses into obj, so its entries end up one level deeper under their
            // own key instead of being put as a raw Map.
            if( value instanceof Map<?, ?> ) {
                addDeepJSON( obj, key, (Map) value );
            }
            else {
                obj.put( key, value );
            }
        }
        
        json.put( rootKey, obj );
    }

    /**
     * Posts to /me/merge a body holding only the plugin's auth dictionary under its auth key, with
     * no app or device entries. The listener receives the uuid found at user.uuid in the response.
     */
    public void mergeAccountWith( RaveConnectPlugin plugin, final AuthMergeListener mergeListener ) {
        JSONObject authObj;
        try {
            authObj = new JSONObject();
            addDeepJSON( authObj, plugin.getRaveAuthKey(), plugin.getRaveAuthDictionary() );
            
            if( authObj == null ) {
                mergeListener.onComplete( null, new RaveException( "Unsupported plugin [" + plugin.getDisplayName() + "]" ) );
                return;
            }

            String format = String.format( "/me/merge" );
            final RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest( format, authObj, new RaveServerJSONResponseHandler() {
                @Override
                public void onResponse( JSONObject json, RaveException exception ) {
                    if( exception != null ) {
                        mergeListener.onComplete( null, exception );
                    }
                    else {
                        try {
                            String uuid = json.getJSONObject( "user" ).getString( "uuid" );
                            mergeListener.onComplete( uuid, null );
                        }
                        catch( JSONException e ) {
                            mergeListener.onComplete( null, new RaveException( e ) );
                        }
                    }
                }
            } );
            
            getServerGateway().queueRequest( request );
        }
        catch( JSONException e1 ) {
            mergeListener.onComplete( null, new RaveException( e1 ) );
            return;
        }
    }

    /**
     * Delegates with a null sid, so setSid is not called on the request.
     */
    public void mergeAccountWith( String endRaveID, String endDeviceID, final AuthMergeListener mergeListener ) {
        mergeAccountWith( endRaveID, endDeviceID, null, mergeListener );
    }

    /**
     * Merges with the account given by endRaveID and endDeviceID. The body is
     * {rave:{user:{uuid},device:{identifier}}}, and the listener gets user.uuid from the response.
     */
    public void mergeAccountWith( String endRaveID, String endDeviceID,  String sid, final AuthMergeListener mergeListener ) {
        JSONObject authObj;
        
        try {
            authObj = new JSONObject();
            JSONObject rave = new JSONObject();
            
            authObj.put( "rave", rave );
            
            JSONObject user = new JSONObject().put( "uuid", endRaveID );
            rave.put( "user", user );
            
            JSONObject device = new JSONObject().put( "identifier", endDeviceID );
            rave.put( "device", device );
            
            String format = String.format( "/me/merge" );
            final RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest( format, authObj, new RaveServerJSONResponseHandler() {
                @Override
                public void onResponse( JSONObject json, RaveException exception ) {
                    if( exception != null ) {
                        mergeListener.onComplete( null, exception );
                    }
                    else {
                        try {
                            String uuid = json.getJSONObject( "user" ).getString( "uuid" );
                            mergeListener.onComplete( uuid, null );
                        }
                        catch( JSONException e ) {
                            mergeListener.onComplete( null, new RaveException( e ) );
                        }
                    }
                }
            } );

            // The sid is set before queueRequest, so it is already on the request when the gateway
            // takes it.
            if( sid != null ) {
            	request.setSid( sid );
            }

            getServerGateway().queueRequest( request );
        }
        catch( JSONException e1 ) {
            mergeListener.onComplete( null, new RaveException( e1 ) );
            return;
        }
    }
    
    /**
     * Posts the chosen id to /me/device, named 'Android ' plus the model, or just 'Android ' when
     * Build.MODEL is null.
     */
    public void registerDeviceId( String chosenDeviceID, final RaveCompletionListener listener ) {
        JSONObject deviceJson;
        
        try {
            deviceJson = new JSONObject();
            deviceJson.put( "device",
                new JSONObject()
                    .put( "identifier", chosenDeviceID )
                    .put( "name", "Android " + (Build.MODEL == null ? "" : Build.MODEL) )
            );
            
            String format = String.format( "/me/device" );
            final RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest( format, deviceJson, new RaveServerJSONResponseHandler() {
                @Override
                public void onResponse( JSONObject json, RaveException exception ) {
                    // Errors with code 205 or 449 reach the listener as success (a null error);
                    // any other error, or none, is passed through unchanged.
                    if( exception != null && (exception.getErrorCode() == 205 || exception.getErrorCode() == 449) ) {
                        listener.onComplete( null );
                    }
                    else {
                        listener.onComplete( exception );
                    }
                }
            } );
            
            getServerGateway().queueRequest( request );
        }
        catch( JSONException e1 ) {
            listener.onComplete( new RaveException( e1 ) );
            return;
        }
    }
    
    /**
     * Invokes a connect-state listener, skipping a null one. Any Throwable it throws is caught and
     * logged under tag, so a failing callback does not propagate into the caller.
     */
    protected void callSafely( String tag, boolean connected, String raveID, RaveAuthenticationManager.RaveConnectStateListener listener, RaveException exception ) {
        if( listener != null ) {
            try {
                listener.onComplete( connected, raveID, exception );
            }
            catch( Throwable t ) {
                RaveLog.e( tag, "Error calling onComplete for listener " + listener.getClass().getName(), t );
            }
        }
    }
}
