/*
 * Connects the SDK to Google+ sign-in, contacts and sharing through a GoogleApiClient that is
 * built on first use. A token request checks Play services and the GET_ACCOUNTS permission, then
 * connects the client. A connection failure that has a resolution opens it under OUR_REQUEST_CODE,
 * and onActivityResult feeds the outcome back into connect or onConnected. onConnected fetches an
 * OAuth token on a background task, caches it and completes the single pending newTokenListener.
 * Share and post open PlusShare intents under per-request codes, whose listeners wait in
 * shareListeners until onActivityResult removes and calls them.
 */
package co.midalor.sdk.internal.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RavePluginConfigurationException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin.ConnectState;
import co.midalor.sdk.connect.RaveConnectPlugin.RaveTokenType;
import co.midalor.sdk.connect.RaveConnectPluginBase;
import co.midalor.sdk.connect.RaveConnectPluginProxyActivity;
import co.midalor.sdk.connect.RaveConnectPluginShareRequestsListener;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager.RaveContactsListener;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.IOperationManager.IOperationCallback;
import co.midalor.sdk.internal.RavePermissionManager;
import co.midalor.sdk.internal.RavePermissionManager.PermissionRequestCallback;
import co.midalor.sdk.internal.core.RaveContactImpl;
import co.midalor.sdk.internal.net.GGServiceManager;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.util.logger.RaveLog;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.People.LoadPeopleResult;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.PlusShare.Builder;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own ConnectionCallbacks and OnConnectionFailedListener, so a client built by
 * initClient(this, this) reports sign-in connection events to onConnected and onConnectionFailed.
 */
public class RaveGplusConnectPlugin extends RaveConnectPluginBase implements ConnectionCallbacks, OnConnectionFailedListener {

    private static final String TAG = "RaveGplusConnectPlugin";
    private static final String DISPLAY_NAME = "Google+";
    public static final String TOKEN_KEY = "Gplus";

    public static final String TYPE = "Google+";


    /**
     * Request code for sign-in resolution and recoverable-auth screens. onActivityResult treats
     * only this code as part of the sign-in flow, and share request codes start one above it.
     */
    private static final int OUR_REQUEST_CODE = 49404;

    /**
     * Default OAuth scopes. initClient adds them to the client, and initGplusAuth joins them into
     * the token scope string.
     */
    private static final String[] DEFAULT_SCOPES = new String[] { "https://www.googleapis.com/auth/plus.login", "https://www.googleapis.com/auth/userinfo.email" };
    private static final Api[] DEFAULT_APIS = new Api[] { Plus.API };
    private GoogleApiClient client;
    /**
     * Replaced through setScopes. The client reads these only when it is first built, while
     * initGplusAuth reads them on every token fetch.
     */
    private String[] scopes = DEFAULT_SCOPES;
    private Api[] apis = DEFAULT_APIS;
    private boolean isPlayServicesUnavailable;
    /**
     * Pending token request. It is set in doGetNewTokenAfterPermissionCheck, then completed at
     * most once and cleared by onConnected, onActivityResult or startResolution.
     */
    private RaveCompletionListener newTokenListener;
    private boolean isRegistering = false;

    /**
     * True only while a token request is in progress: it is set before connecting and cleared in
     * onConnected. It decides whether onConnectionFailed opens a resolution screen or only records
     * the result.
     */
    private boolean mResolveOnFail = false;
    /**
     * Pending share and post listeners keyed by request code as a decimal string. All access
     * synchronizes on the map itself.
     */
    private HashMap<String, RaveConnectPluginShareRequestsListener> shareListeners;

    /**
     * Static, so all instances share it; it starts at 49405. Allocation reuses this code while it
     * is free, advances only past codes already pending, and onActivityResult moves it back to a
     * code it has just freed.
     */
    private static int nextRequestCode = OUR_REQUEST_CODE + 1;
    /**
     * Last failed connection result. doGetNewTokenAfterPermissionCheck resolves it directly
     * instead of reconnecting; onActivityResult and startResolution clear it.
     */
    private ConnectionResult mConnectionResult;

    private static final String SHARED_PREF_DEEP_LINK = "co.midalor.login.GplusLoginProvider.DeepLinkId";
    private static final String SHARED_PREF_DEEP_LINK_KEY = "DeepLinkId";
    private static final String SHARED_PREF_KEY_GUID = "co.midalor.login.GplusLoginProvider.guid";
    /**
     * Set in initialize. The preference helpers, the token flow and post all read it, so
     * initialize must run before them.
     */
    private Context context;

    public RaveGplusConnectPlugin() {
        isRegistering = false;
        shareListeners = new HashMap<>();
    }

    public String[] getScopes() {
        return scopes;
    }

    /**
     * Reaches the client only if no client has been built yet; see initClient.
     */
    public void setScopes(String... scopes) {
        this.scopes = scopes;
    }

    public Api[] getApis() {
        return apis;
    }

    public void setApis(Api... apis) {
        this.apis = apis;
    }

    @Override
    public void initialize(Context newContext) {
        super.initialize(newContext);
        // The context is stored before migrateV2TokenStorage runs for TOKEN_KEY, so the later
        // token and preference calls have it.
        this.context = newContext;
        migrateV2TokenStorage(TOKEN_KEY);
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        RaveLog.v(TAG, "ConnectionFailed " + connectionResult.toString());

        // A resolution is opened only during a token request; otherwise the failure is just
        // stored. The proxy activity sends the result back under OUR_REQUEST_CODE.
        if (connectionResult.hasResolution() && mResolveOnFail) {
            RaveLog.i(TAG, "Requires resolution");
            try {
                connectionResult.startResolutionForResult(new RaveConnectPluginProxyActivity(this, MidaLor.getManager().getCurrentActivity()), OUR_REQUEST_CODE);
            } catch (SendIntentException e) {
                // If the resolution intent cannot be sent, a plain reconnect is tried instead.
                clientConnect();
            }
        }

        // Stored in every case, so a later token request can call startResolution on it.
        mConnectionResult = connectionResult;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        RaveLog.v(TAG, "Connected. Yay!");
        // Clearing this first means a later connection failure outside a token request is only
        // recorded.
        mResolveOnFail = false;

        Context context = MidaLor.getManager().getCurrentActivity().getApplicationContext();
        Person currentPerson = Plus.PeopleApi.getCurrentPerson(client);
        // A null person leaves the stored Google+ user id unchanged; otherwise the person's id
        // replaces it.
        if (currentPerson == null) {
            RaveLog.e(TAG, "Current Person is null!  Cannot get GUID!");
        } else {
            String guid = currentPerson.getId();
            onGplusUserIdRetrieved(guid);
        }
        // Both branches pass the outcome to the pending newTokenListener and clear it, so each
        // request completes once; with no pending request the result is dropped. A
        // user-recoverable auth error never calls this listener, and the request stays pending
        // until onActivityResult.
        initGplusAuth(context, new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException error) {
                if (error != null) {
                    if (newTokenListener != null) {
                        callSafely(TAG, newTokenListener, error);
                        newTokenListener = null;
                    }
                } else {
                    if (newTokenListener != null) {
                        callSafely(TAG, newTokenListener, null);
                        newTokenListener = null;
                    }
                }
            }
        });
    }

    private void initGplusAuth(final Context context, final RaveCompletionListener listener) {
        // GoogleAuthUtil.getToken blocks, so the fetch runs off the main thread. The listener is
        // therefore called from the background thread.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // With the default scopes this is "oauth2:" followed by the two scope URLs, joined
                // by one space.
                String scope = "oauth2:" + TextUtils.join(" ", scopes);
                try {
                    String token = GoogleAuthUtil.getToken(context, Plus.AccountApi.getAccountName(client), scope);
                    // Goes through cacheToken(String), which also clears the stored user id when
                    // the token changes.
                    cacheToken(token);
                    listener.onComplete(null);
                } catch (UserRecoverableAuthException e) {
                    RaveLog.i(TAG, "Auth requires user intervention");
                    // Opens Google's consent screen without calling the listener. The result
                    // returns to onActivityResult under OUR_REQUEST_CODE, which retries through
                    // connect or onConnected.
                    startActivityForResult(e.getIntent(), OUR_REQUEST_CODE);
                } catch (IOException e) {
                    RaveLog.e(TAG, "IOException getting G+ Token", e);
                    listener.onComplete(new RaveException(e));
                } catch (GoogleAuthException e) {
                    RaveLog.e(TAG, "GoogleAuthException getting G+ Token", e);
                    listener.onComplete(new RaveException(e));
                }
                return null;
            }
        };
        task.execute();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        RaveLog.v(TAG, "Connection Suspended. Bye!");
    }

    @Override
    public void getNewToken(RaveCompletionListener listener) {
        // Any result other than SUCCESS, including update-required, fails the request with a
        // configuration error and marks the service unavailable.
        int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (isAvailable != ConnectionResult.SUCCESS) {
            isPlayServicesUnavailable = true;
            callSafely(TAG, listener, new RavePluginConfigurationException("Google Play services are unavailable or out of date. Please install or update and try again."));
        } else {
            isPlayServicesUnavailable = false;
            // GET_ACCOUNTS must be held before connecting. If it is missing, the request goes on
            // only once the user grants it.
            if (!RavePermissionManager.checkPermission(context, android.Manifest.permission.GET_ACCOUNTS)) {
                RavePermissionManager.requestPermission(MidaLor.getManager().getCurrentActivity(),
                        android.Manifest.permission.GET_ACCOUNTS,
                        "Google+ requires access to your basic Google account info to sign-in. This permission will be called Contacts.",
                        new PermissionRequestCallback() {
                            @Override
                            public void onRequestCompleted(String[] permissions, int[] grantResults) {
                                // An empty result array counts as a denial.
                                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                    doGetNewTokenAfterPermissionCheck(listener);
                                } else {
                                    callSafely(TAG, listener, new RaveCanceledException("Permission denied"));
                                }
                            }
                        });
            } else {
                doGetNewTokenAfterPermissionCheck(listener);
            }
        }
    }

    private void doGetNewTokenAfterPermissionCheck(RaveCompletionListener listener) {
        // Builds the client with this plugin's callbacks only if none exists yet.
        initClient(this, this);
        RaveLog.v(TAG, "Tapped sign in");
        if (!isClientConnected()) {
            RaveLog.i(TAG, "Attempting to connect");
            // Arming resolution lets onConnectionFailed open the resolution screen for this
            // request.
            mResolveOnFail = true;
            newTokenListener = listener;
            // A failure stored from an earlier attempt is resolved at once, instead of connecting
            // again just to hit it again.
            if (mConnectionResult != null) {
                startResolution();
            } else {
                clientConnect();
            }
        } else {
            RaveLog.i(TAG, "Attemping Gplus Auth");
            // The client is already connected, so onConnected is called directly to fetch a token.
            newTokenListener = listener;
            onConnected(null);
        }
    }

    private void initClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failListener) {
        // Built once and then reused. Later calls ignore their callback arguments until logout or
        // disconnectGplus sets client to null. The proxy activity used as context wraps whichever
        // activity is current at build time.
        if (client == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(new RaveConnectPluginProxyActivity(this, MidaLor.getManager().getCurrentActivity()), callbacks, failListener);
            for (String scopeUri : scopes) {
                builder.addScope(new Scope(scopeUri));
            }
            for (Api api : apis) {
                builder.addApi(api);
            }
            client = builder.build();
        }
    }

    @Override
    public void logOut() {
        onGplusUserIdRetrieved(null);
        cacheToken(null);
        // Local state is cleared before any client step, so it is gone even if the Google+
        // disconnect below fails.
        GGServiceManager manager = GGServiceManager.getInstance();
        manager.removeScheduledAction(-101);
        try {
            // An unconnected client is dropped first, so a fresh one is built with these logout
            // callbacks. A connected client keeps this plugin's own callbacks and is disconnected
            // directly.
            if (client != null && !isClientConnected()) {
                client = null;
            }
            initClient(new ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    RaveLog.d(TAG, "Connected (for logout)");
                    disconnectGplus();
                }

                @Override
                public void onConnectionSuspended(int i) {
                    RaveLog.d(TAG, "Connection suspended (for logout)");
                    client = null;
                }
            }, new OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    RaveLog.d(TAG, "Connection failed (for logout)");
                    client = null;
                }
            });
            // A connected client clears the default account and disconnects now. Otherwise the
            // logout client connects, and its onConnected does the same; a failure or suspension
            // only drops the client.
            if (client != null) {
                if (!isClientConnected()) {
                    clientConnect();
                } else {
                    disconnectGplus();
                }
            }
        } catch (Throwable t) {
            // Any error here is only logged, so super.logOut always runs.
            RaveLog.w(TAG, "Error logging out of G+", t);
        }
        super.logOut();
    }

    private void disconnectGplus() {
        RaveLog.d(TAG, "disconnecting Gplus");
        // The default account is cleared while the client is still connected, before the
        // disconnect.
        Plus.AccountApi.clearDefaultAccount(client);
        if (isClientConnected()) {
            clientDisconnect();
        }
        // Nulling the client makes the next initClient build a new one with this plugin's own
        // callbacks.
        client = null;
    }

    @Override
    public void onStart(Activity activity) {
        // A deep link id in the current activity's launch intent is stored, so getShareInstallId
        // can return it later.
        String deepLinkId = PlusShare.getDeepLinkId(MidaLor.getManager().getCurrentActivity().getIntent());
        if (deepLinkId != null) {
            Log.i(TAG, "Deep link id: " + deepLinkId);
            saveDeepLinkId(activity, deepLinkId);
        }

        int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Only the invalid, disabled and missing states mark the service unavailable here. An
        // update-required state leaves it available, unlike getNewToken, which rejects every
        // result other than SUCCESS.
        if (ConnectionResult.SERVICE_INVALID == availability || ConnectionResult.SERVICE_DISABLED == availability
                || ConnectionResult.SERVICE_MISSING == availability) {
            isPlayServicesUnavailable = true;
        } else {
            isPlayServicesUnavailable = false;
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int responseCode, Intent data) {
        RaveLog.v(TAG, "ActivityResult: " + requestCode);
        boolean eventConsumed = true;
        // Every activity result drops the stored failure, so the next token request connects
        // afresh instead of replaying an old resolution.
        mConnectionResult = null;
        // Only OUR_REQUEST_CODE results drive the sign-in flow. A successful resolution re-arms
        // mResolveOnFail and reconnects, or calls onConnected directly when already connected, so
        // onConnected finishes the pending token request. A
        // cancel or error completes newTokenListener once and clears it.
        if (requestCode == OUR_REQUEST_CODE && responseCode == Activity.RESULT_OK) {
            mResolveOnFail = true;
            if (isClientConnected()) {
                onConnected(null);
            } else {
                clientConnect();
            }
        } else if (requestCode == OUR_REQUEST_CODE && responseCode != Activity.RESULT_OK) {
            if (responseCode == Activity.RESULT_CANCELED) {
                if (newTokenListener != null) {
                    callSafely(TAG, newTokenListener, new RaveCanceledException("Canceled"));
                    newTokenListener = null;
                }
            } else {
                if (newTokenListener != null) {
                    callSafely(TAG, newTokenListener, new RaveException("Error Connecting to Google+"));
                    newTokenListener = null;
                }
            }
        } else {
            // Share and post results: the listener for this code is removed before it is called,
            // and its code becomes the next one tried. For example, with 49405 and 49406 pending
            // and 49405 returning, the next share reuses 49405.
            synchronized (shareListeners) {
                String reqCodeString = String.valueOf(requestCode);
                if (shareListeners.containsKey(reqCodeString)) {
                    RaveConnectPluginShareRequestsListener listener = shareListeners.remove(reqCodeString);
                    nextRequestCode = requestCode;
                    if (responseCode == Activity.RESULT_OK) {
                        listener.onComplete(null, null, null);
                    } else {
                        listener.onComplete(null, null, new RaveException("Gplus Error - " + responseCode));
                    }
                }
                // False is returned for every result that is not OUR_REQUEST_CODE, whether or not
                // a share listener matched.
                eventConsumed = false;
            }
        }
        return eventConsumed;
    }

    /**
     * Called only when mConnectionResult is non-null.
     */
    private void startResolution() {
        RaveLog.i(TAG, "Starting connection resolution");
        // Opens the stored failure's resolution screen; its outcome arrives in onActivityResult
        // under OUR_REQUEST_CODE.
        if (mConnectionResult.hasResolution()) {
            try {
                mConnectionResult.startResolutionForResult(new RaveConnectPluginProxyActivity(this, MidaLor.getManager()
                        .getCurrentActivity()), OUR_REQUEST_CODE);
            } catch (SendIntentException e) {
                // When the intent cannot be sent, the client is reconnected and the pending
                // request fails.
                clientDisconnect();
                clientConnect();
                if (newTokenListener != null) {
                    callSafely(TAG, newTokenListener, new RaveException(e));
                    newTokenListener = null;
                }
            }
        } else {
            // A failure without a resolution is dropped, so the next request connects from
            // scratch.
            mConnectionResult = null;
            if (newTokenListener != null) {
                callSafely(TAG, newTokenListener, new RaveException("Unable to login to Google+"));
                newTokenListener = null;
            }
        }
    }

    @Override
    public String getKeyName() {
        return TYPE;
    }

    @Override
    public void syncFriends(final RaveCompletionListener listener) {
        // A missing token is reported, and the contacts post is then skipped.
        if (getCurrentToken() == null) {
            callSafely(TAG, listener, new RaveException("No token available"));
            return;
        }
        // The callback is set before postContacts, so the result of that post reaches it. On
        // success the friends sync date is saved before the listener is told.
        MidaLor.getManager().getMeManager().setOperationCallback(new IOperationCallback() {
            @Override
            public void publishResult(int operationCode, Object resultObj) {
                saveLastFriendsSyncDate();
                RaveLog.i(TAG, "Added G+ Friends");
                callSafely(TAG, listener, null);
            }

            @Override
            public void error(int errorCode, String errorMessage) {
                RaveLog.e(TAG, "Error adding G+ Friends");
                callSafely(TAG, listener, RaveException.exception(errorCode, errorMessage));
            }
        });
        // Only the contacts source is given; the other two arguments are null.
        MidaLor.getManager().getMeManager().postContacts(ContactsSource.GPLUS, null, null);
    }

    private void onGplusUserIdRetrieved(String guid) {
        // Stored in the app's default preferences. putString with null removes the key, so
        // getCachedGplusUserId then returns null.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(SHARED_PREF_KEY_GUID, guid).commit();
    }

    private String getCachedGplusUserId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(SHARED_PREF_KEY_GUID, null);
    }

    @Override
    public void fetchExternalContacts(final RaveContactsListener listener) {
        // Makes sure a client exists, because the reflective helpers below need a non-null client.
        initClient(this, this);
        if (!isClientConnected()) {
            // These one-shot callbacks unregister themselves on their first event: a connect loads
            // people, and a suspension fails the request. A failed connect reaches only this
            // plugin's onConnectionFailed.
            clientRegisterConnectionCallbacks(new ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    clientUnregisterConnectionCallbacks(this);
                    loadPeople(listener);
                }

                @Override
                public void onConnectionSuspended(int i) {
                    clientUnregisterConnectionCallbacks(this);
                    callSafely(TAG, listener, null, new RaveException("G+ Connection Failed"));
                }
            });
            clientConnect();
        } else {
            loadPeople(listener);
        }
    }

    private void loadPeople(final RaveContactsListener listener) {
        try {
            // Loads people visible to the user, with a null page token, so the listing starts from
            // the first page.
            Plus.PeopleApi.loadVisible(client, null).setResultCallback(new ResultCallback<LoadPeopleResult>() {
                @Override
                public void onResult(LoadPeopleResult loadPeopleResult) {
                    if (loadPeopleResult.getStatus().isSuccess()) {
                        ArrayList<RaveContact> contacts = new ArrayList<RaveContact>();
                        PersonBuffer personBuffer = loadPeopleResult.getPersonBuffer();
                        // Each person becomes a contact keyed by TYPE, with the person's id,
                        // display name and image URL, or a null URL when the person has no image.
                        for (int i = 0; i < personBuffer.getCount(); i++) {
                            Person person = personBuffer.get(i);
                            String imageURL = null;
                            if (person.getImage() != null) {
                                imageURL = person.getImage().getUrl();
                            }
                            contacts.add(new RaveContactImpl(getKeyName(), person.getId(), person.getDisplayName(), imageURL));
                        }
                        // Fields are copied into contacts first, and then the buffer is closed.
                        personBuffer.close();
                        callSafely(TAG, listener, contacts, null);
                    } else {
                        callSafely(TAG, listener, null, new RaveException(loadPeopleResult.getStatus().toString()));
                    }
                }
            });
        } catch (Exception e) {
            // Errors thrown while starting the request are reported through the same listener.
            callSafely(TAG, listener, null, new RaveException(e));
        }
    }

    @Override
    public boolean supportsExternalContacts() {
        return true;
    }

    @Override
    public boolean supportsShare() {
        return true;
    }

    @Override
    public void post(String subject, String message, String picture, final RaveCompletionListener listener) {
        Uri imageUri = null;

        try {
            // A null path makes the File constructor throw, and the catch below reports that as an
            // invalid image.
            File checkImg = new File(picture);
            if (!checkImg.exists()) {
                listener.onComplete(new RaveException("Image file does not exist."));
                return;
            }

            // Creates DCIM/Camera on external storage if it is absent, before the image is
            // inserted.
            File mediaPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/DCIM/Camera");
            if (!mediaPath.exists()) {
                mediaPath.mkdirs();
            }
            // insertImage copies the file into the media store and returns its content URI string,
            // or null on failure. The share intent streams that copy.
            String imagePath = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    picture, null, null);
            if (imagePath == null) {
                listener.onComplete(new RaveException("There was an error preparing the image"));
                return;
            }
            imageUri = Uri.parse(imagePath);
        } catch (Exception e) {
            listener.onComplete(new RaveException("Image file not found or invalid."));
            return;
        }

        final Uri imagePath = imageUri;

        final Builder b = new PlusShare.Builder(MidaLor.getManager().getCurrentActivity())
                .setText(message).setType("text/plain").setStream(imagePath);

        Intent shareIntent = b.getIntent();

        // Takes the first request code, counting from nextRequestCode, that is not already
        // pending; see the reuse rule in onActivityResult.
        int requestCode = nextRequestCode;
        synchronized (shareListeners) {
            while (shareListeners.get(Integer.toString(requestCode)) != null) {
                requestCode = ++nextRequestCode;
            }
            // The listener reports the outcome and then deletes the media store copy, whether the
            // share succeeded or not.
            shareListeners.put(Integer.toString(requestCode), new RaveConnectPluginShareRequestsListener() {
                @Override
                public void onComplete(List<String> requestIds, List<String> userIds, RaveException error) {
                    listener.onComplete(error);
                    // Once the Gplus post has completed, then delete the image
                    // from the device
                    context.getContentResolver().delete(imagePath, null, null);
                }
            });
        }

        startActivityForResult(shareIntent, requestCode);
    }

    @Override
    public void share(final List<String> contacts, String subject, String message, final RaveConnectPluginShareRequestsListener listener) {
        SecureRandom random = new SecureRandom();
        // A random 64-bit value in lowercase hex without leading zeros, so it has at most 16
        // characters. It serves as the call-to-action and content deep link id, and it is reported
        // as the request id.
        final String linkId = new BigInteger(64, random).toString(16);
        String contentURL = RaveSettings.get("RaveGplusShareContentURL");
        // Without the RaveGplusShareContentURL setting, the Play Store listing for this app's
        // package is used.
        if (contentURL == null) {
            contentURL = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        }
        Uri contentURI = Uri.parse(contentURL);

        final Builder b = new PlusShare.Builder(MidaLor.getManager().getCurrentActivity())
                .setText(subject).setType("text/plain").addCallToAction("INSTALL_APP", contentURI, linkId).setContentUrl(contentURI)
                .setContentDeepLinkId(linkId);

        final RaveConnectPluginShareRequestsListener proxyListener = new RaveConnectPluginShareRequestsListener() {
            @Override
            public void onComplete(List<String> requestIds, List<String> userIds, RaveException error) {
                // Success reports the generated link id as the single request id and passes the
                // caller's contacts through as user ids. Failure reports empty lists with the
                // error.
                if (error == null) {
                    List<String> theIds = new ArrayList<String>();
                    theIds.add(linkId);
                    listener.onComplete(theIds, contacts, error);
                } else {
                    listener.onComplete(new ArrayList<String>(), new ArrayList<String>(), error);
                }
            }
        };

        // Without contacts, share without preset recipients
        if (contacts != null && contacts.size() > 0) {
            // Resolves the contact ids to people through the existing client, then presets them as
            // recipients of the current person.
            Plus.PeopleApi.load(client, contacts).setResultCallback(new ResultCallback<LoadPeopleResult>() {
                @Override
                public void onResult(LoadPeopleResult result) {
                    Status status = result.getStatus();
                    if (status.isSuccess()) {
                        PersonBuffer personBuffer = result.getPersonBuffer();

                        List<Person> recipientList = new ArrayList<Person>();

                        for (int i = 0; i < personBuffer.getCount(); i++) {
                            Person person = personBuffer.get(i);
                            recipientList.add(person);
                        }

                        // The Person objects taken from the buffer are passed to setRecipients,
                        // and the buffer is closed after that.
                        b.setRecipients(Plus.PeopleApi.getCurrentPerson(client), recipientList);
                        personBuffer.close();

                        Intent shareIntent = b.getIntent();
                        // Request codes are allocated here the same way as in post.
                        int requestCode = nextRequestCode;
                        synchronized (shareListeners) {
                            while (shareListeners.get(Integer.toString(requestCode)) != null) {
                                requestCode = ++nextRequestCode;
                            }
                            shareListeners.put(Integer.toString(requestCode), proxyListener);
                        }
                        startActivityForResult(shareIntent, requestCode);
                    } else {
                        // A failed lookup calls the caller's listener directly with null lists,
                        // skipping proxyListener.
                        listener.onComplete(null, null, new RaveException("Google Plus Error - " + status.getStatusCode()));
                    }
                }
            });
        } else {
            Intent shareIntent = b.getIntent();
            int requestCode = nextRequestCode;
            synchronized (shareListeners) {
                while (shareListeners.get(Integer.toString(requestCode)) != null) {
                    requestCode = ++nextRequestCode;
                }
                shareListeners.put(Integer.toString(requestCode), proxyListener);
            }
            startActivityForResult(shareIntent, requestCode);
        }
    }

    @Override
    public String getShareInstallId() {
        // Read once: a stored deep link id is returned and then cleared, so the next call returns
        // null until onStart stores a new one.
        String shareInstallId = getDeepLinkId(MidaLor.getManager().getCurrentActivity());
        if (shareInstallId != null) {
            clearShareInstallId();
        }
        return shareInstallId;
    }

    private void clearShareInstallId() {
        Activity currentActivity = MidaLor.getManager().getCurrentActivity();
        String externalId = getDeepLinkId(currentActivity);
        if (externalId != null) {
            saveDeepLinkId(currentActivity, null);
        }
    }

    private void saveDeepLinkId(Activity currentActivity, String requestId) {
        SharedPreferences preferences = currentActivity.getSharedPreferences(SHARED_PREF_DEEP_LINK,
                Activity.MODE_PRIVATE);
        preferences.edit().putString(SHARED_PREF_DEEP_LINK_KEY, requestId).commit();
    }

    private String getDeepLinkId(Activity currentActivity) {
        SharedPreferences preferences = currentActivity.getSharedPreferences(SHARED_PREF_DEEP_LINK,
                Activity.MODE_PRIVATE);
        return preferences.getString(SHARED_PREF_DEEP_LINK_KEY, null);
    }

    public void cacheToken(String token) {
        String lastToken = getCurrentToken(RaveTokenType.ACCESS);
        // The cached user id is cleared when a stored token is cleared or replaced by a different
        // one. For example, stored "a" with new "b" clears it; stored null with new "b" keeps it;
        // stored "a" with new "a" keeps it.
        if ((token == null && lastToken != null) || (lastToken != null && !lastToken.equals(token))) {
            onGplusUserIdRetrieved(null);
        }
        cacheToken(RaveGplusConnectPlugin.TOKEN_KEY, token);
    }

    @Override
    public String getCurrentToken(RaveTokenType type) {
        // The type is ignored: the single token cached under TOKEN_KEY is returned for every type.
        return getCachedToken(RaveGplusConnectPlugin.TOKEN_KEY);
    }

    @Override
    public boolean isServiceAvailable() {
        // True until onStart or getNewToken finds Play services unusable; the most recent check
        // wins.
        return !isPlayServicesUnavailable;
    }

    @Override
    public String getConnectedId(RaveUser user) {
        return user.getGooglePlusId();
    }

    @Override
    public Map<String, ?> getRaveAuthDictionary() {
        // The auth payload holds only the current token, under the key "token".
        Map<String, String> authDict = new HashMap<String, String>();
        authDict.put("token", getCurrentToken());
        return authDict;
    }

    @Override
    public String getRaveAuthKey() {
        return "gplus";
    }

    @Override
    public ConnectState mapConnectResponse(JSONObject response) throws JSONException {
        ConnectState cs = new ConnectState();
        // A missing "gplus" or "user" object throws JSONException. A missing "gplus_uid" gives an
        // empty string.
        cs.isConnected = response.getJSONObject("gplus").getBoolean("connected");

        cs.userId = response.getJSONObject("user").optString("gplus_uid");
        return cs;
    }

    @Override
    protected void checkTokenUidMatchesRaveId(UIDMatchListener listener) {
        // Prefers the stored Google+ user id. Only when none is stored and a user is signed in
        // does it ask the live client.
        String gpUid = getCachedGplusUserId();

        RaveUser user = MidaLor.getCurrentUser();
        if (gpUid == null && user != null) {
            initClient(this, this);
            // A freshly built client is not connected yet, so this branch needs a client already
            // connected by sign-in. It stores the person's id and compares it with the user's
            // Google+ id.
            if (client != null && isClientConnected() && Plus.PeopleApi.getCurrentPerson(client) != null) {
                gpUid = Plus.PeopleApi.getCurrentPerson(client).getId();
                this.onGplusUserIdRetrieved(gpUid);
                listener.onCompletion(gpUid.equals(user.getGooglePlusId()), null);
            } else {
                listener.onCompletion(false, new RaveException("Invalid Google+ Token"));
            }
        } else if (user != null && gpUid != null) {
            listener.onCompletion(gpUid.equals(user.getGooglePlusId()), null);
        } else {
            // Reached whenever there is no current user, whatever the stored id.
            listener.onCompletion(false, new RaveException("No GooglePlusUID or no user available to check"));
        }
    }

    @Override
    public String getCurrentUid() {
        return getCachedGplusUserId();
    }

    /**
     * This and the following helpers call GoogleApiClient methods by name through reflection,
     * logging and swallowing reflective failures. Each requires a non-null client.
     */
    private void clientConnect() {
        try {
            Method connectMethod = client.getClass().getMethod("connect");
            connectMethod.invoke(client);
        } catch (NoSuchMethodException e) {
            RaveLog.e(TAG, "No such method GoogleApiclientConnect()!");
        } catch (InvocationTargetException e) {
            RaveLog.e(TAG, "Error calling GoogleApiclientConnect()", e);
        } catch (IllegalAccessException e) {
            RaveLog.e(TAG, "Error calling GoogleApiclientConnect()", e);
        }
    }

    private void clientDisconnect() {
        try {
            Method disconnectMethod = client.getClass().getMethod("disconnect");
            disconnectMethod.invoke(client);
        } catch (NoSuchMethodException e) {
            RaveLog.e(TAG, "No such method GoogleApiclientDisconnect()!");
        } catch (InvocationTargetException e) {
            RaveLog.e(TAG, "Error calling GoogleApiclientDisconnect()", e);
        } catch (IllegalAccessException e) {
            RaveLog.e(TAG, "Error calling GoogleApiclientDisconnect()", e);
        }
    }

    private void clientRegisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        try {
            Method registerCallbacksMethod = client.getClass().getMethod("registerConnectionCallbacks", ConnectionCallbacks.class);
            registerCallbacksMethod.invoke(client, callbacks);
        } catch (NoSuchMethodException e) {
            RaveLog.e(TAG, "No such method GoogleApiClient.registerConnectionCallbacks()!");
        } catch (InvocationTargetException e) {
            RaveLog.e(TAG, "Error calling GoogleApiClient.registerConnectionCallbacks()", e);
        } catch (IllegalAccessException e) {
            RaveLog.e(TAG, "Error calling GoogleApiClient.registerConnectionCallbacks()", e);
        }
    }

    private void clientUnregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        try {
            Method unregisterCallbacksMethod = client.getClass().getMethod("unregisterConnectionCallbacks", ConnectionCallbacks.class);
            unregisterCallbacksMethod.invoke(client, callbacks);
        } catch (NoSuchMethodException e) {
            RaveLog.e(TAG, "No such method GoogleApiClient.unregisterConnectionCallbacks()!");
        } catch (InvocationTargetException e) {
            RaveLog.e(TAG, "Error calling GoogleApiClient.unregisterConnectionCallbacks()", e);
        } catch (IllegalAccessException e) {
            RaveLog.e(TAG, "Error calling GoogleApiClient.unregisterConnectionCallbacks()", e);
        }
    }

    private boolean isClientConnected() {
        // Stays false when the reflective call fails, as well as when the client is disconnected.
        boolean isConnected = false;
        try {
            Method isConnectedMethod = client.getClass().getMethod("isConnected");
            isConnected = (Boolean) isConnectedMethod.invoke(client);
        } catch (NoSuchMethodException e) {
            RaveLog.e(TAG, "No such method GoogleApiClient.isConnected()!");
        } catch (InvocationTargetException e) {
            RaveLog.e(TAG, "Error calling GoogleApiClient.isConnected()", e);
        } catch (IllegalAccessException e) {
            RaveLog.e(TAG, "Error calling GoogleApiClient.isConnected()", e);
        }
        return isConnected;
    }

}
