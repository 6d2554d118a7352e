/*
 * Shared base for the core managers. It holds the Android Context and turns operation and
 * server-gateway callbacks into listener calls that log and swallow listener exceptions. It
 * converts source names and dates between client and server forms, checks inputs by reporting
 * errors through the listener, and parses server user JSON into a User while recording which
 * public keys changed. saveToCurrentUser ties these together: it diffs the new user against the
 * cached current user, saves it as the active user, tells the authentication manager, then fires
 * the change set through the users manager. The static helpers reach the global MidaLor manager on
 * each call, so that manager must already be started.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;
import android.text.format.Time;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveSharingManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.RaveSystemManager;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.internal.net.action.v2.enums.UserKind;
import co.midalor.util.logger.RaveLog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Commonly used methods, in exception handling or data conversion
 *
*/
public abstract class RaveCoreSupport implements RaveCoreManager {
    /**
     * Log tag used by urlEncode, parseIntoCurrentUser and the validate methods; the callSafely
     * overloads log under the tag their caller passes instead.
     */
    private static final String TAG = "RaveCoreSupport";

    // Map from client-defined source name to server-defined source name
    private static HashMap<String, String> clientToServerSources;
    static {
        // Every source added here needs a matching entry in the reverse map below, e.g. "Google+"
        // -> "gplus" here and "gplus" -> "Google+" there; otherwise one direction of conversion
        // returns null.
        clientToServerSources = new HashMap<String, String>();
        clientToServerSources.put("Facebook", "facebook");
        clientToServerSources.put("Google+", "gplus");
    }

    // Map from server-defined source name to client-defined source name
    private static HashMap<String, String> serverToClientSources;
    static {
        serverToClientSources = new HashMap<String, String>();
        serverToClientSources.put("facebook", "Facebook");
        serverToClientSources.put("gplus", "Google+");
    }

    /**
     * Replaced by setContext, so getContext always returns the most recently supplied Context, not
     * necessarily the one given to the constructor.
     */
    private Context context;

    public RaveCoreSupport(Context context) {
        this.context = context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * The default does nothing and never calls the listener, so a subclass that overrides it is
     * responsible for completing the listener.
     */
    @Override
    public void onRaveInit(final RaveCompletionListener listener) {
        // Override to provide initialization work.
    }

    /**
     * Any published result completes the listener with a null exception, whatever the operation
     * code or result object. An error wraps the code and message through RaveException.exception.
     */
    protected IOperationManager.IOperationCallback createCompletionCallback(final String tag, final RaveCompletionListener listener) {
        return new IOperationManager.IOperationCallback() {
            @Override
            public void publishResult(int operationCode, Object resultObj) {
                callSafely(tag, listener, null);
            }

            @Override
            public void error(int errorCode, String message) {
                callSafely(tag, listener, RaveException.exception(errorCode, message));
            }
        };
    }

    /**
     * A null listener is skipped. Any Throwable from onComplete is logged under the caller's tag
     * instead of being rethrown, so a faulty listener cannot break the operation that reports to
     * it.
     */
    protected void callSafely(String tag, RaveCompletionListener listener, RaveException exception) {
        try {
            if (listener != null) {
                listener.onComplete(exception);
            }
        } catch (Throwable t) {
            RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
        }
    }

    /**
     * Same guard for user-list listeners; the users list and the exception are passed through
     * unchanged.
     */
    protected void callSafely(String tag, RaveUsersManager.RaveUsersListener listener, List<RaveUser> users, RaveException exception) {
        try {
            if (listener != null) {
                listener.onComplete(users, exception);
            }
        } catch (Throwable t) {
            RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
        }
    }

    /**
     * Same guard for share-request listeners; note this overload takes the list before the
     * listener, the reverse of the users overload.
     */
    protected void callSafely(String tag, List<RaveSharingManager.RaveShareRequest> requests, RaveSharingManager.RaveShareRequestsListener listener, RaveException exception) {
        try {
            if (listener != null) {
                listener.onComplete(requests, exception);
            }
        } catch (Throwable t) {
            RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
        }
    }

    /**
     * The request is queued before it is returned. The response data is discarded, and the
     * listener receives only the error value the gateway hands back.
     */
    protected JsonObjectRequest queueSimpleJSONRequest(int requestMethod, String servicePath, JSONObject requestJson, final String TAG,
                                          final RaveCompletionListener listener) {
        JsonObjectRequest req = getServerGateway().createJSONRequest(requestMethod, servicePath, requestJson, new RaveServerGateway.RaveServerJSONResponseHandler() {
                @Override
                public void onResponse(JSONObject data, RaveException error) {
                    callSafely(TAG, listener, error);
                }
            });
        getServerGateway().queueRequest(req);
        return req;
    }

    /**
     * Converts a source name as used in the client (i.e. "Facebook") to the name used on the server (e.g. "facebook")
     */
    protected static String toServerSource(String clientSource) {
        // Lookup is exact and case-sensitive, so "facebook" or any unlisted name such as "Twitter"
        // returns null.
        return clientToServerSources.get(clientSource);
    }

    /**
     * Converts a source name as used on the server (e.g. "facebook") to the name used in the client (i.e. "Facebook")
     */
    protected static String fromServerSource(String serverSource) {
        // Returns null for anything not in the map, including the client spelling "Facebook".
        return serverToClientSources.get(serverSource);
    }

    protected static RaveServerGateway getServerGateway() {
        return MidaLor.getManager().getServerGateway();
    }

    /**
     * Returns the error rather than throwing it, and returns null when the value is acceptable; a
     * null string always passes. Bounds are inclusive: with min 3 and max 5, "ab" is too short,
     * "abc" and "abcde" pass, and "abcdef" is too long.
     */
    protected static RaveException validateStringLength(String fieldName, String s, int minLength, int maxLength) {
        if (s != null) {
            if (s.length() < minLength) {
                return new RaveException(fieldName + " is too short - must be between " + minLength + " and " + maxLength);
            } else if (s.length() > maxLength) {
                return new RaveException(fieldName + " is too long - must be between " + minLength + " and " + maxLength);
            }
        }
        return null;
    }

    /**
     * Moves the instant into UTC before formatting; passing false to format3339 keeps the time of
     * day rather than producing a date-only string. A null Date fails on d.getTime().
     */
    protected static String toServerDate(Date d) {
        Time time = new Time();
        time.set(d.getTime());
        time.switchTimezone("UTC");
        //RFC3339 format
        return time.format3339(false);
    }

    /**
     * Both a null string and the literal "1900-01-01" produce a null Date. When parse3339 returns
     * true the fields are moved into the device's default zone before toMillis; otherwise they are
     * converted as parsed.
     */
    protected static Date fromServerDate(String serverDate) {
        Date date = null;
        if (serverDate != null && !serverDate.equals("1900-01-01")) {
            Time time = new Time();
            if(time.parse3339(serverDate)){
                time.switchTimezone(TimeZone.getDefault().getID());
            }
            date = new Date(time.toMillis(false));
        }
        return date;
    }

    /**
     * Saves the user as the current user and notifies listeners of the keys
     * that differ from the previously cached current user.
     */
    protected void saveToCurrentUser(User user, Collection<String> changeSet, boolean didHaveThirdPartyId) {
        // With no meta user, raveId is null, the uuid comparison below fails and the change set is
        // recomputed with oldUser left null.
        RaveMetaUser metaUser = ((RaveCoreAuthentication) MidaLor.authenticationManager).getMetaUser();
        User oldUser = null;
        String raveId = metaUser != null ? metaUser.getRaveId() : null;
        // A caller-supplied change set is used only when the saved user is the current meta user;
        // otherwise it is recomputed. Example: saving a different account with a change set
        // recomputes it against the previous current user, so "raveId" is reported. When changeSet
        // is non-null, user must have a non-null uuid for this equals call.
        if (changeSet == null || !(user.getUuid().equals(raveId))) {
            if (raveId != null) {
                oldUser = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(raveId);
                if (oldUser != null){
                    //we need fresh data
                    oldUser.refresh();
                }
            }
            // if oldUser is null, then we'll just be comparing with nothings
            changeSet = getChangedUserKeys(oldUser, user, didHaveThirdPartyId);
        }
        // The save comes before both notifications, so the authentication manager and the users
        // listeners are called after the cache already holds the new user.
        MidaLor.getManager().getMeManager().getCache().saveUser(UserKind.ACTIVE, user);
        ((RaveCoreAuthentication) MidaLor.authenticationManager).onUserUpdated(user, null);
        // An empty set means nothing differed, and no change event is fired.
        if (changeSet.size() > 0) {
            ((RaveCoreUsers) MidaLor.usersManager).fireUserDataChanged(changeSet);
        }
    }

    /**
     * Produces the public key names that differ, e.g. "facebookId" for the fbUid field. With
     * oldUser null, every non-null field of the new user counts as changed. Example: no old user
     * and new state "anonymous" adds both "accountState" and "isGuest".
     */
    private Collection<String> getChangedUserKeys(User oldUser, User newUser, boolean didHaveThirdPartyId) {
        Collection<String> changeSet;
        changeSet = new HashSet<String>();
        addKeyIfNotEqual("username",
                changeSet,
                oldUser != null ? oldUser.getUsername() : null,
                        newUser.getUsername());

        addKeyIfNotEqual("displayName",
                changeSet,
                oldUser != null ? oldUser.getDisplayName() : null,
                        newUser.getDisplayName());

        addKeyIfNotEqual("email",
                changeSet,
                oldUser != null ? oldUser.getEmail() : null,
                        newUser.getEmail());

        addKeyIfNotEqual("raveId",
                changeSet,
                oldUser != null ? oldUser.getUuid() : null,
                        newUser.getUuid());

        addKeyIfNotEqual("realName",
                changeSet,
                oldUser != null ? oldUser.getName() : null,
                        newUser.getName());

        addKeyIfNotEqual("facebookId",
                changeSet,
                oldUser != null ? oldUser.getFbUid() : null,
                        newUser.getFbUid());

        addKeyIfNotEqual("googlePlusId",
                changeSet,
                oldUser != null ? oldUser.getGplusUid() : null,
                        newUser.getGplusUid());

        // Without this flag, a thirdPartyId difference is never reported from this method.
        if (didHaveThirdPartyId) {
            addKeyIfNotEqual("thirdPartyId",
                    changeSet,
                    oldUser != null ? oldUser.getThirdPartyId() : null,
                    newUser.getThirdPartyId());
        }

        addKeyIfNotEqual("accountState",
                changeSet,
                oldUser != null ? oldUser.getState() : null,
                        newUser.getState());

        addKeyIfNotEqual("gender",
                changeSet,
                oldUser != null ? oldUser.getGender() : null,
                        newUser.getGender());

        addKeyIfNotEqual("pictureURL",
                changeSet,
                oldUser != null ? oldUser.getPImageUrl() : null,
                        newUser.getPImageUrl());

        // The guest flag is derived from the state. The booleans are autoboxed, so
        // addKeyIfNotEqual compares them by value; an old state of "anonymous" and any other new
        // state adds "isGuest".
        addKeyIfNotEqual("isGuest",
                changeSet,
                oldUser != null ? "anonymous".equals(oldUser.getState()) : false,
                        "anonymous".equals(newUser.getState()));

        addKeyIfNotEqual("birthdate",
                changeSet,
                oldUser != null ? oldUser.getBirthdate() : null,
                        newUser.getBirthdate());
        return changeSet;
    }

    /**
     * Throws an unchecked exception unless the manager exists and the system reports itself
     * initialized.
     */
    protected static void assertInitialized() {
        if (MidaLor.getManager() == null
                || !RaveSystemManager.isInitializedInternal()) {
            throw new RuntimeException(
                    "Rave is not initialized.  You must call MidaLor.initializeRave() first.  Check for errors if you already attempted initialization.");
        }
    }

    /**
     * Passes whenever getManager returns without throwing, even if it returns null; only a
     * RuntimeException from getManager is turned into the "not yet started" error.
     */
    protected static void assertSystemStarted() {
        try {
            MidaLor.getManager();
        } catch (RuntimeException e) {
            throw new RuntimeException(
                    "Rave has not yet been started.  You must call MidaLor.initializeRave() first.  Check for errors if you already attempted initialization.");
        }
    }

    protected String getJSONString(JSONObject obj, String key) throws JSONException {
        // isNull is true both for a missing key and for a JSON null, so both give null and
        // getString is reached only for a key that is present.
        return obj.isNull(key) ? null : obj.getString(key);
    }

    protected RetryPolicy getPersistentRetryPolicy() {
        // Volley's policy here allows a 2500 ms first timeout and up to 10 retries. With
        // multiplier 1.0 each retry adds the current timeout to itself, giving 2500, 5000, 10000
        // ms and so on.
        return new DefaultRetryPolicy(2500, 10000, 1.0f);
    }

    protected String urlEncode(String input) {
        try {
            // Form encoding: spaces become '+' and reserved characters are percent-escaped, e.g.
            // "a b&c" becomes "a+b%26c". If the charset is rejected, the input is returned
            // unencoded after logging.
            return URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RaveLog.e(TAG, "UnsupportedEncodingException", e);
        }
        return input;
    }

    /**
     * Both branches return a RaveException, so callers can test for RaveNoNetworkException with
     * instanceof to tell a lost connection apart from other errors.
     */
    public static RaveException createException(int errCode, String errMsg) {
        // error code 3 signals a missing network connection
        return errCode == 3 ? new RaveNoNetworkException(errMsg) : RaveException
                .exception(errCode, errMsg);
    }

    protected UserParseResult parseIntoCurrentUser(JSONObject userData) throws JSONException {
        // Parsing starts from the cached copy of this user so that parseUser diffs against the
        // stored values. An unknown uuid logs a warning and parses into a fresh User, so every
        // field present in the JSON becomes a change.
        String uuid = userData.optString("uuid");
        User user = null;
        if (uuid != null) {
            user = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(uuid);
            if (user == null) {
                RaveLog.w(TAG, "Unexpected UUID to parse: " + uuid);
                user = new User();
            }
        } else {
            user = new User();
        }
        return parseUser(user, userData);
    }

    /**
     * Reads the nullable string, records compareKey when it differs from oldValue, and returns the
     * new value for the caller's setter.
     */
    private String parseUserStringWithCompare(String oldValue, JSONObject userData, String jsonKey, String compareKey, Collection<String> changeSet) throws JSONException {
        String newString = getJSONString(userData, jsonKey);
        addKeyIfNotEqual(compareKey, changeSet, oldValue, newString);
        return newString;
    }

    /**
     * Mutates and returns the given user. Only keys present in the JSON are touched, so absent
     * keys leave fields unchanged and unreported; a present JSON null clears a string field and
     * reports it if the old value was set. created_at, is_confirmed, the source ids, updated_at,
     * tw_uid and username_state are updated but never added to the change set.
     */
    protected UserParseResult parseUser(User user, JSONObject userData) throws JSONException {
        Collection<String> changeSet = new HashSet<String>();
        if (userData.has("birthdate")) {
            Date birthdate = fromServerDate(getJSONString(userData, "birthdate"));
            addKeyIfNotEqual("birthdate", changeSet, user.getBirthdate(), birthdate);
            user.setBirthdate(birthdate);
        }
        if (userData.has("created_at")) {
            user.setCreateAt(fromServerDate(getJSONString(userData, "created_at")));
        }
        if (userData.has("display_name")) {
            user.setDisplayName(parseUserStringWithCompare(user.getDisplayName(), userData, "display_name", "displayName", changeSet));
        }
        if (userData.has("email")) {
            user.setEmail(parseUserStringWithCompare(user.getEmail(), userData, "email", "email", changeSet));
        }
        if (userData.has("fb_uid")) {
            user.setFbUid(parseUserStringWithCompare(user.getFbUid(), userData, "fb_uid", "facebookId", changeSet));
        }
        if (userData.has("gender")) {
            user.setGender(parseUserStringWithCompare(user.getGender(), userData, "gender", "gender", changeSet));
        }
        if (userData.has("gplus_uid")) {
            user.setGplusUid(parseUserStringWithCompare(user.getGplusUid(), userData, "gplus_uid", "googlePlusId", changeSet));
        }
        if (userData.has("is_confirmed")) {
            user.setIsConfirmed(userData.getBoolean("is_confirmed"));
        }
        if (userData.has("name")) {
            user.setName(parseUserStringWithCompare(user.getName(), userData, "name", "realName", changeSet));
        }
        if (userData.has("profile_image_url")) {
            user.setPImageUrl(parseUserStringWithCompare(user.getPImageUrl(), userData, "profile_image_url", "pictureURL", changeSet));
        }
        if (userData.has("source_game_id")) {
            user.setSourceGameId(getJSONString(userData, "source_game_id"));
        }
        if (userData.has("source_publisher_id")) {
            user.setSourcePublisherId(getJSONString(userData, "source_publisher_id"));
        }
        if (userData.has("state")) {
            // The guest check reads the old state, so it must run before setState. Old null and
            // any non-null new state add "isGuest"; old "anonymous" and any other new state add
            // it; an old non-guest state changing to "anonymous" adds only "accountState".
            String newState = parseUserStringWithCompare(user.getState(), userData, "state", "accountState", changeSet);
            if (user.getState() == null && newState != null) {
                changeSet.add("isGuest");
            }
            else if ((user.getState() == null || user.getState().equals("anonymous")) && !newState.equals("anonymous")) {
                changeSet.add("isGuest");
            }
            user.setState(newState);
        }
        if (userData.has("updated_at")) {
            user.setUpdateAt(fromServerDate(getJSONString(userData, "updated_at")));
        }
        if (userData.has("third_party_id")) {
            user.setThirdPartyId(parseUserStringWithCompare(user.getThirdPartyId(), userData, "third_party_id", "thirdPartyId", changeSet));
        }
        if (userData.has("tw_uid")) {
            user.setTwUid(getJSONString(userData, "tw_uid"));
        }
        if (userData.has("username")) {
            user.setUsername(parseUserStringWithCompare(user.getUsername(), userData, "username", "username", changeSet));
        }
        if (userData.has("username_state")) {
            user.setUsernameState(getJSONString(userData, "username_state"));
        }
        if (userData.has("uuid")) {
            user.setUuid(parseUserStringWithCompare(user.getUuid(), userData, "uuid", "raveId", changeSet));
        }
        // The result carries the same User instance that was passed in, now updated, together with
        // the keys that changed.
        UserParseResult result = new UserParseResult();
        result.changeSet = changeSet;
        result.user = user;
        return result;
    }

    /**
     * Inner (non-static) class, so each instance keeps a reference to the manager that created it;
     * the protected constructor limits creation to this class and its subclasses.
     */
    public class UserParseResult {
        public User user;
        public Collection<String> changeSet;
        protected UserParseResult() {

        }
    }

    /**
     * Two nulls count as equal, and exactly one null counts as a change; otherwise equals decides.
     * Example: an empty string against null is a change, and "a" against "a" is not.
     */
    protected void addKeyIfNotEqual(String key, Collection<String> keySet, Object oldData, Object newData) {
        if (oldData == null && newData == null) {
            return;
        } else if (newData == null || oldData == null) {
            keySet.add(key);
        } else if (!oldData.equals(newData)) {
            keySet.add(key);
        }
    }

    /**
     * A null id is accepted. The id is lowercased before matching, so uppercase hex passes; a
     * 31-character id or one containing 'g' fails. On failure, error code 700 goes to the listener
     * and false is returned, so the caller should stop.
     */
    protected boolean validateRaveId(String fieldName, String raveId, RaveCompletionListener listener) {
        boolean isValid = true;
        if (raveId != null) {
            raveId = raveId.toLowerCase();
            if (!raveId.matches("[a-f0-9]{32}")) {
                RaveException exception = new RaveException(700, new String[]{fieldName + " must be 32 character hex"});
                callSafely(TAG, listener, exception);
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * A null string is reported by validateNotNull as "may not be null", so the listener is called
     * at most once whichever check fails.
     */
    protected boolean validateNotNullOrEmpty(String fieldName, String s, RaveCompletionListener listener) {
        boolean isValid = true;
        if (validateNotNull(fieldName, s, listener)) {
            if ("".equals(s)) {
                RaveException exception = new RaveException(700, new String[]{fieldName + " may not be empty"});
                callSafely(TAG, listener, exception);
                isValid = false;
            }
        } else {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Reports error code 700 to the listener only when the value is null; returns true otherwise
     * without calling the listener.
     */
    protected boolean validateNotNull(String fieldName, Object toValidate, RaveCompletionListener listener) {
        boolean isValid = false;
        if (toValidate == null) {
            RaveException exception = new RaveException(700, new String[]{fieldName + " may not be null"});
            callSafely(TAG, listener, exception);
        } else {
            isValid = true;
        }
        return isValid;
    }
}
