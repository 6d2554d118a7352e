/*
 * Tracks the signed-in user and answers user lookups for the SDK. A cached RaveUserImpl wraps the
 * DAO User and is refreshed from three places: the me-manager cache, the "/me" server endpoint,
 * and results published through an operation manager callback. Most async calls first install a
 * callback on a shared operation manager and then start the operation, so results arrive through
 * that callback. Server responses for "/me" go through handleMeResponse, which merges the data
 * into currentUser and passes it to saveToCurrentUser. Observers registered here are told which
 * fields changed through fireUserDataChanged.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.AccessTokenListener;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.RaveAccessTokenManager;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.util.logger.RaveLog;

import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the RaveUsersManager interface
 */
public class RaveUsersManagerImpl extends RaveCoreSupport implements RaveUsersManager, RaveCoreUsers {
    /**
     * Log tag, also passed into every callSafely call so listener failures are logged under this
     * class.
     */
    protected static final String TAG = RaveUsersManagerImpl.class.getName();
    /**
     * Cached wrapper for the signed-in user. getCurrent clears it when no one is signed in or a
     * different user is signed in. The update paths change it in place when it exists, so
     * references already handed out see the new data.
     */
    protected RaveUserImpl currentUser;
    /**
     * A set, so adding the same observer twice registers it once.
     */
    protected Set<RaveCurrentUserObserver> userObservers = new HashSet<RaveCurrentUserObserver>();

    public RaveUsersManagerImpl(Context context) {
        super(context);
    }

    /**
     * Finds the signed-in id from the auth manager's meta user and rebuilds or refreshes
     * currentUser from the local cache only, with no network call. For example, if the cached user
     * has id "a" and the meta user now says "b", the cache is dropped and rebuilt from the DAO
     * entry for "b", or stays null if "b" is not cached. If the cache has no entry for an id that
     * matches the cached user, the existing object is kept and returned unchanged.
     */
    @Override
    public RaveUserImpl getCurrent() {
        assertInitialized();
        // The cast throws ClassCastException if the authentication manager does not also implement
        // RaveCoreAuthentication.
        RaveMetaUser metaUser = ((RaveCoreAuthentication) MidaLor.authenticationManager).getMetaUser();
        String uuid = null;
        if (metaUser != null) {
            uuid = metaUser.getRaveId();
        }

        if (uuid == null) {
            // We're not signed in.
            RaveLog.d(TAG, "uuid is null");
            currentUser = null;
        }
        
        if (uuid != null) {
            // Get the cached user and send the info across.
            if (this.currentUser != null && !uuid.equals(currentUser.getRaveId())) {
                // The current user is a different person than what was
                // cached.
                this.currentUser = null;
            }

            User daoUser = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(uuid);
            if (daoUser == null) {
                RaveLog.i(TAG, "No cached user for uuid [" + uuid + "]");
            }

            if (daoUser != null) {
                if (this.currentUser == null) {
                    this.currentUser = new RaveUserImpl(daoUser);
                } else {
                    // Updating in place rather than replacing keeps existing references to the
                    // current user valid.
                    this.currentUser.setUserData(daoUser);
                }
            }
        }

        return currentUser;
    }

    /**
     * Adapts me-manager results into a completion listener for pushCurrent and pushProfilePicture.
     * A result that is not a User produces no listener call at all, and a User result is merged
     * into currentUser exactly as handleMeResponse does, but with no change set.
     */
    private void setUpdateCurrentUserListener(final RaveCompletionListener listener) {
        // Update our current user.
        MidaLor.getManager().getMeManager().setOperationCallback(new IOperationManager.IOperationCallback() {
            @Override
            public void publishResult(int op, Object result) {
                if (result instanceof User) {
                    User changed = (User) result;
                    
                    if (currentUser != null) {
                        currentUser.setUserData(changed);
                    } else {
                        currentUser = new RaveUserImpl(changed);
                    }

                    saveToCurrentUser(changed, null, false);

                    callSafely(TAG, listener, null);
                }
            }

            @Override
            public void error(int op, String message) {
                RaveException exception = createException(op, message);
                callSafely(TAG, listener, exception);
            }

        });
    }

    // update our current user.
    @Override
    public void updateCurrent(final RaveCompletionListener listener) {
        assertInitialized();

        // A null or empty third-party source goes straight to "/me". Otherwise the third-party
        // info is fetched first, and "/me" is requested only if that fetch reports no exception. A
        // failure is passed to the listener and "/me" is skipped.
        final String source = RaveSettings.get(RaveSettings.General.ThirdPartySource);
        if (source == null || "".equals(source)) {
            updateMe(listener);
        } else {
            // Call out to the sdk so that the AuthManager will go and
            // update the third party info
            MidaLor.authenticationManager.fetchThirdPartyInfo(source, new RaveAuthenticationManager.RaveConnectStateListener() {
                @Override
                public void onComplete(boolean isConnected, String userId,
                                       RaveException exception) {
                    if (exception != null) {
                        callSafely(TAG, listener, exception);
                    } else {
                        updateMe(listener);
                    }
                }
            });
        }
    }
    
    /**
     * Queues a GET for "/me" with no body. The listener is called later from handleMeResponse, not
     * before this method returns.
     */
    private void updateMe(final RaveCompletionListener listener) {
        JsonObjectRequest req = getServerGateway().createJSONGETRequest("/me", null,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject jsonObj, RaveException exception) {
                        handleMeResponse(jsonObj, exception, listener);
                    }
                });

        getServerGateway().queueRequest(req);
    }
    
    /**
     * Shared by updateMe and pushUserChanges. A transport exception is passed straight through. A
     * response without a "user" object throws JSONException, which reaches the listener wrapped in
     * a RaveException, and currentUser is left untouched.
     */
    private void handleMeResponse(JSONObject jsonObj, RaveException exception, RaveCompletionListener listener) {
        if (exception != null) {
            callSafely(TAG, listener, exception);
        } else {
            try {
                JSONObject user = jsonObj.getJSONObject("user");
                // The parse result carries both the merged DAO user and the set of changed fields,
                // which saveToCurrentUser receives.
                UserParseResult result = parseIntoCurrentUser(user);
                User changed = result.user;
                
                // We have a list of changed properties in our temp user object.
                // To keep from losing data from those objects not referenced
                // by existing RaveUser objects, there are two steps here
                // (1) we transfer the non-null data from changed to the
                // existing
                // (2) we store the updated data in history for later retrieval.

                if (this.currentUser != null) {
                    this.currentUser.setUserData(changed);
                } else {
                    this.currentUser = new RaveUserImpl(changed);
                }

                saveToCurrentUser(changed, result.changeSet, false);

                // The exception is null on this branch, so the listener sees success.
                callSafely(TAG, listener, exception);
            } catch (org.json.JSONException e) {
                callSafely(TAG, listener, new RaveException(e));
            }
        }
    }
    
    
    /**
     * Pushes the local user to the server through the me-manager. If nothing is cached, it first
     * tries getCurrent, and reports an error when no user can be found. The callback must be
     * installed before putMe starts, or the operation's result would not reach this listener.
     */
    @Override
    public void pushCurrent(RaveCompletionListener listener) {
        assertInitialized();

        RaveUserImpl user = (currentUser != null) ? currentUser : getCurrent();
        if (user == null) {
            callSafely(TAG, listener, new RaveException("No current user to push"));
            return;
        }

        // Update our current user.
        setUpdateCurrentUserListener(listener);

        // And update the sdk source of truth (the DAO user)
        MidaLor.getManager().getMeManager().putMe(user.getDaoUser());
    }

    /**
     * Builds {"user": {...}} from the changes. putOpt skips null values, so only the fields that
     * were set are sent. For example, with only displayName set, the body is
     * {"user":{"display_name":...}}. The PUT response is then merged into currentUser through
     * handleMeResponse.
     */
    @Override
    public void pushUserChanges(RaveUserChanges changes, final RaveCompletionListener listener) {
        JSONObject payloadJson = new JSONObject();
        JSONObject userJson = new JSONObject();
        
        
        try {
            userJson.putOpt("display_name", changes.displayName);
            userJson.putOpt("name", changes.realName);
            userJson.putOpt("email", changes.email);
            userJson.putOpt("gender", changes.gender);
            // The birthdate is converted to the server's date form only when present; a null
            // birthdate is omitted like the other fields.
            userJson.putOpt("birthdate", (changes.birthdate == null ? null : toServerDate(changes.birthdate)));
            
            payloadJson.put("user", userJson);
        } catch (JSONException e) {
            // A JSON failure here stops the request from being sent.
            callSafely(TAG, listener, new RaveException(e));
            return;
        }
        
        JsonObjectRequest req = getServerGateway().createJSONPUTRequest("/me", payloadJson,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject jsonObj, RaveException exception) {
                        handleMeResponse(jsonObj, exception, listener);
                    }
                });

        getServerGateway().queueRequest(req);
    }

    /**
     * Uploads the image at the given path through the me-manager. The resulting User, if
     * published, updates currentUser through the same callback that pushCurrent uses.
     */
    @Override
    public void pushProfilePicture(String path, RaveCompletionListener listener) {
        assertInitialized();

        // Update our current user.
        setUpdateCurrentUserListener(listener);

        // And update the sdk source of truth (the DAO user)
        MidaLor.getManager().getMeManager().postProfileImage(path);
    }

    ///////////////////////////////////////////////////////////////////////
    // implementation that uses operation manager /////////////////////////
    ///////////////////////////////////////////////////////////////////////
    
    protected IOperationManager.IOperationCallback createUsersListenerCallbackAdapter(final RaveUsersListener listener) {
        // Only an empty list, or one whose first element is a User, is converted and delivered.
        // Only the first element is type-checked, so a mixed list would fail in convertUsers. Any
        // other result, or a null listener, produces no call.
        return new IOperationManager.IOperationCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void publishResult(int op, Object result) {
                if (listener != null && result instanceof List) {
                    List<?> resultList = (List<?>) result;
                    if (resultList.size() == 0 || resultList.get(0) instanceof User) {
                        List<User> daoUsers = (List<User>) result;
                        List<RaveUser> users = convertUsers(daoUsers);
                        callSafely(TAG, listener, users, null);
                    }
                }
            }
            
            public void error(int code, String message) {
                if (listener != null) {
                    RaveException exception = RaveCoreSupport.createException(code, message);
                    callSafely(TAG, listener, null, exception);
                }
            }
        };
    }
    
    /**
     * All three overloads install the same users adapter on the me-manager and differ only in the
     * arguments passed to getRandomUsersForApplication.
     */
    @Override
    public void fetchRandomUsersForApplication(RaveUsersListener listener) {
        assertInitialized();

        MidaLor.getManager().getMeManager().setOperationCallback(
                createUsersListenerCallbackAdapter(listener));
        MidaLor.getManager().getMeManager().getRandomUsersForApplication();
    }

    @Override
    public void fetchRandomUsersForApplication(String applicationUuid, RaveUsersListener listener) {
        assertInitialized();

        MidaLor.getManager().getMeManager().setOperationCallback(
                createUsersListenerCallbackAdapter(listener));
        MidaLor.getManager().getMeManager().getRandomUsersForApplication(applicationUuid);
    }

    @Override
    public void fetchRandomUsersForApplication(String applicationUuid, boolean excludePhoneContacts,
            int limit, RaveUsersListener listener) {
        assertInitialized();
        
        MidaLor.getManager().getMeManager().setOperationCallback(
                createUsersListenerCallbackAdapter(listener));
        // Passes the application id, the contacts-exclusion flag and the result limit through
        // unchanged.
        MidaLor.getManager().getMeManager().getRandomUsersForApplication(applicationUuid, excludePhoneContacts, limit);
    }

    /**
     * Reads from the local cache only and returns null when the id is not cached. Each call makes
     * a new wrapper, so the result is never the same object as currentUser.
     */
    @Override
    public RaveUser getUserById(String raveId) {
        assertInitialized();

        User daoUser = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(raveId);
        return (daoUser == null) ? null : new RaveUserImpl(daoUser);
    }

    /**
     * Uses the users manager, not the me-manager, and reports only completion or failure through
     * the completion callback. The refreshed data is not returned to the caller here.
     */
    @Override
    public void updateUserById(String raveId, RaveCompletionListener listener) {
        assertInitialized();

        MidaLor.getManager().getUsersManager().setOperationCallback(createCompletionCallback(TAG, listener));
        MidaLor.getManager().getUsersManager().getUsersByUuid(raveId);
    }

    @Override
    public void fetchAccessToken(AccessTokenListener listener) {
        assertInitialized();

        // Delegates to the token manager with this instance's Android context.
        RaveAccessTokenManager.fetchAccessToken(getContext(), listener);
    }

    /**
     * Identity results arrive through the identities adapter, which accepts only a list of
     * strings.
     */
    @Override
    public void fetchIdentities(RaveIdentitiesListener listener) {
        assertInitialized();
        
        MidaLor.getManager().getMeManager().setOperationCallback(createIdentitiesListenerCallbackAdapter(listener));
        MidaLor.getManager().getMeManager().getIdentities();
    }

    @Override
    public void fetchIdentitiesForApplication(RaveIdentitiesListener listener) {
        assertInitialized();
        
        MidaLor.getManager().getMeManager().setOperationCallback(createIdentitiesListenerCallbackAdapter(listener));
        MidaLor.getManager().getMeManager().getIdentitiesForApplication();
    }

    @Override
    public void checkThirdPartyAccountExists(String email, final RaveAccountExistsListener listener) {
        assertInitialized();
        
        if (email == null)
        {
            callSafely(TAG, listener, false, false, new RaveException("email parameter must not be null"));
        }
        else
        {
            String source = RaveSettings.get(RaveSettings.General.ThirdPartySource);
            if (source == null) {
                callSafely(TAG, listener, false, false, new RaveException("No RaveThirdPartySource set"));
            } else {
                String restPath = "/" + source + "/email/verify?email=";
                try
                {
                    restPath += URLEncoder.encode(email, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    callSafely(TAG, listener, false, false, new RaveException(e));
                    return;
                }
                
                JsonObjectRequest req = getServerGateway().createJSONGETRequest(
                        restPath, null,
                        new RaveServerGateway.RaveServerJSONResponseHandler() {
                            @Override
                            public void onResponse(JSONObject jsonObj,
                                    RaveException exception) {
                                if (exception != null) {
                                    callSafely(TAG, listener,  false, false, exception);
                                } else {
                                    try {
                                        // Both keys are required. If either is missing, the
                                        // JSONException path reports false/false with the error.
                                        boolean exists = jsonObj.getBoolean("exists");
                                        boolean hasPassword = jsonObj.getBoolean("has_password");
                                        callSafely(TAG, listener, exists, hasPassword, exception);
                                    } catch (org.json.JSONException e) {
                                        callSafely(TAG, listener, false, false, new RaveException(e));
                                    }
                                }
                            }
                        });
                getServerGateway().queueRequest(req);
            }
        }
    }

    /**
     * Counts as existing when the users manager publishes a non-empty list for the email. The
     * second flag, hasPassword, is always false on this path. An empty list or a result that is
     * not a list reports false without an error.
     */
    @Override
    public void checkAccountExists(String email, final RaveAccountExistsListener listener)
    {
        assertInitialized();

        if (email == null)
        {
            callSafely(TAG, listener, false, false, new RaveException("email parameter must not be null"));
        }
        else
        {
            MidaLor.getManager().getUsersManager().setOperationCallback(new IOperationManager.IOperationCallback()
            {
                @Override
                public void publishResult(int operation, Object result)
                {
                    if (result instanceof List)
                    {
                        List<?> list = (List<?>) result;
                        if (list.size() > 0)
                        {
                            callSafely(TAG, listener, true, false, null);
                            return;
                        }
                    }
                    callSafely(TAG, listener, false, false, null);
                }

                @Override
                public void error(int operation, String status)
                {
                    callSafely(TAG, listener, false, false, RaveCoreSupport.createException(operation, status));
                }
            });

            MidaLor.getManager().getUsersManager().checkUser(email);
        }
    }

    /**
     * Observers are notified only through fireUserDataChanged.
     */
    @Override
    public void addCurrentUserObserver(RaveCurrentUserObserver observer) {
        userObservers.add(observer);
    }

    @Override
    public void removeCurrentUserObserver(RaveCurrentUserObserver observer) {
        userObservers.remove(observer);
    }
    
    /**
     * Iterates over a copy, so an observer that adds or removes observers while it is being
     * notified does not break the loop. A throwing observer is logged, and the remaining observers
     * are still called.
     */
    public void fireUserDataChanged(Collection<String> changedFields) {
        Collection<RaveCurrentUserObserver> observers = new HashSet<RaveCurrentUserObserver>(userObservers);
        for (RaveCurrentUserObserver observer : observers) {
            try {
                observer.userChanged(changedFields);
            } catch (Throwable t) {
                RaveLog.e(TAG, "There was an exception calling RaveUserObserver [" + observer + "]", t);
            }
        }
    }

    /**
     * Keeps the input order and makes one new wrapper per DAO user. An empty input gives an empty
     * list.
     */
    private static List<RaveUser> convertUsers(List<User> daoUsers) {
        ArrayList<RaveUser> users = new ArrayList<RaveUser>(daoUsers.size());
        for (User daoUser : daoUsers) {
            users.add(new RaveUserImpl(daoUser));
        }
        return users;
    }
    
    /**
     * Same shape as the users adapter: an empty list, or one whose first element is a String, is
     * delivered. Other results, or a null listener, are dropped.
     */
    protected IOperationManager.IOperationCallback createIdentitiesListenerCallbackAdapter(
            final RaveIdentitiesListener listener) {
        return new IOperationManager.IOperationCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void publishResult(int op, Object result) {
                if (listener != null && result instanceof List) {
                    List<?> resultList = (List<?>) result;
                    if (resultList.size() == 0 || resultList.get(0) instanceof String) {
                        List<String> identities = (List<String>) result;
                        callSafely(TAG, listener, identities, null);
                    }
                }
            }
            
            public void error(int code, String message) {
                if (listener != null) {
                    RaveException exception = RaveCoreSupport.createException(code, message);
                    callSafely(TAG, listener, null, exception);
                }
            }
        };
    }
    
    /**
     * A null listener is skipped, and anything the listener throws is logged rather than passed to
     * the code that invoked the callback.
     */
    protected void callSafely(String tag, RaveIdentitiesListener listener, List<String> identities,
            RaveException exception) {
        if (listener != null) {
            try {
                listener.onComplete(identities, exception);
            } catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }
    
    /**
     * result1 is the exists flag and result2 the has-password flag, in the order the
     * account-exists listener receives them. Listener failures are logged, not rethrown.
     */
    private void callSafely(String TAG, RaveAccountExistsListener listener, boolean result1, boolean result2, RaveException exception)
    {
        if (listener != null)
        {
            try
            {
                listener.onComplete(result1, result2, exception);
            }
            catch (Throwable t)
            {
                RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }
}
