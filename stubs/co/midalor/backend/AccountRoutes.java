/*
 * stand-in for the social SDK's backend server, which is not here: the account calls
 * (login and register with a connect plugin, connecting and disconnecting Facebook, Google+ and the
 * third-party source, merges, the profile picture, other users, identities, the access token and
 * the third-party e-mail check).
 *
 * The real server asks Facebook, Google+ or the third-party service which account a token stands
 * for. Here the sign-in stand-in that issues a token tells it through addSignIn. Users registered
 * elsewhere are put in with addUser; both are reached with AccountRoutes.of(server). The users
 * themselves are RaveBackendStandIn's.
 */
package co.midalor.backend;

import co.midalor.backend.RaveBackendStandIn.ApiError;
import co.midalor.backend.RaveBackendStandIn.Call;
import co.midalor.backend.RaveBackendStandIn.UserRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRoutes {

    // Error codes the SDK reacts to (RaveFacebookConnectPlugin, RaveAuthenticationManagerImpl,
    // RaveLoginSystem.mergeWithFallback).
    static final int ERROR_INVALID_TOKEN = 302;
    static final int ERROR_NOT_CONNECTED = 432;
    static final int ERROR_ALREADY_ASSOCIATED = 442;
    static final int ERROR_ACCOUNT_IN_USE = 445;
    static final int ERROR_DEVICE_NOT_OF_USER = 453;
    static final int ERROR_ALREADY_MERGED = 459;
    // Not read by the SDK.
    static final int ERROR_NOT_FOUND = 404;

    /** The auth keys of the paths; "third_party" names its source in the call. */
    private static final String[] AUTH_KEYS = {"facebook", "gplus", "third_party"};

    final RaveBackendStandIn server;
    // source -> token -> the id there of the account the token was issued for
    final Map<String, Map<String, String>> signIns = new HashMap<String, Map<String, String>>();
    // user uuid -> access token
    final Map<String, String> accessTokens = new HashMap<String, String>();
    private int pictures;

    AccountRoutes(RaveBackendStandIn server) {
        this.server = server;
    }

    static void register(RaveBackendStandIn server) {
        server.accounts = new AccountRoutes(server);
        server.accounts.addRoutes();
    }

    /** The account state of a stand-in, for a test to fill. */
    public static AccountRoutes of(RaveBackendStandIn server) {
        return server.accounts;
    }

    ///////////////////////////////////////////////////////////////////////
    // what the real server gets from elsewhere ////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /**
     * Facebook ("facebook"), Google+ ("gplus") or a third-party source issued the token for its
     * account with the given id.
     */
    public void addSignIn(String source, String token, String externalId) {
        signIns.computeIfAbsent(source, k -> new HashMap<String, String>()).put(token, externalId);
    }

    /**
     * A user who registered on another device with the account of the source and has used the
     * given applications. Returns the uuid.
     */
    public String addUser(String displayName, String email, String source, String externalId, String... applications) {
        UserRecord user = new UserRecord(RaveBackendStandIn.newId(), "authenticated");
        user.displayName = displayName;
        user.email = email;
        user.externalIds.put(source, externalId);
        Collections.addAll(user.applications, applications);
        server.users.put(user.uuid, user);
        return user.uuid;
    }

    ///////////////////////////////////////////////////////////////////////
    // routes /////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    private void addRoutes() {
        for (final String key : AUTH_KEYS) {
            // RaveAuthRESTAPI: register, session, connect, connect state and disconnect
            server.route("POST", "/auth/register/" + key, call -> registerWith(call, key));
            server.route("POST", "/auth/sessions/" + key, call -> createSessionWith(call, key));
            server.route("POST", "/me/" + key, call -> connect(call, key));
            server.route("GET", "/me/" + key, call -> {
                UserRecord me = server.currentUser(call);
                String source = sourceOf(call, key);
                return connectState(me, source);
            });
            server.route("DELETE", "/me/" + key, call -> disconnect(call, key));
        }
        server.route("POST", "/me/merge", this::merge);
        server.route("POST", "/users/external_auth", this::externalUser);
        server.route("GET", "/{source}/email/verify", this::verifyEmail);
        server.route("GET", "/me/access_token", this::accessToken);

        // Jackson actions: MeApiController and UserApiController
        server.route("POST", "/me/profile_image/upload", this::uploadPicture);
        server.route("GET", "/me/applications/{app}/users", this::usersOfApplication);
        server.route("GET", "/me/identities", call -> identities(call, null));
        server.route("GET", "/me/application/identities", call -> identities(call, DataRoutes.app(call)));
        server.route("GET", "/users/{uuid}", call -> {
            UserRecord user = server.users.get(call.params.get("uuid"));
            if (user == null) {
                throw new ApiError(ERROR_NOT_FOUND, "Unknown user " + call.params.get("uuid"));
            }
            return new JSONObject().put("user", user.toJson());
        });
        server.route("GET", "/users", this::findUsers);
    }

    ///////////////////////////////////////////////////////////////////////
    // login with a plugin ////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /**
     * POST /auth/register/{key}: {"app":{"uuid"},"source"?,"<key>":{token...},"device":{...}}
     * registers a user with the account the token stands for; answers {"user":{User}}.
     */
    JSONObject registerWith(Call call, String key) throws JSONException, ApiError {
        String source = sourceOf(call, key);
        String id = externalId(call, source);
        if (linkedTo(source, id) != null) {
            throw new ApiError(ERROR_ALREADY_ASSOCIATED, "The " + source + " account " + id + " has a user already");
        }
        UserRecord user = new UserRecord(RaveBackendStandIn.newId(), "authenticated");
        link(user, source, id, call);
        server.users.put(user.uuid, user);
        JSONObject device = call.body.getJSONObject("device");
        user.devices.put(device.getString("identifier"), device.optString("name", null));
        user.applications.add(call.body.getJSONObject("app").getString("uuid"));
        return new JSONObject().put("user", user.toJson());
    }

    /**
     * POST /auth/sessions/{key}: a session of the user who has the account the token stands for
     * (401 when nobody has it); the token proves the user, so the device is added to them.
     */
    JSONObject createSessionWith(Call call, String key) throws JSONException, ApiError {
        String source = sourceOf(call, key);
        String id = externalId(call, source);
        UserRecord user = linkedTo(source, id);
        if (user == null) {
            throw new ApiError(RaveBackendStandIn.ERROR_UNKNOWN_USER, "No user has the " + source + " account " + id);
        }
        JSONObject device = call.body.getJSONObject("device");
        user.devices.put(device.getString("identifier"), device.optString("name", null));
        return server.openSession(user, call);
    }

    ///////////////////////////////////////////////////////////////////////
    // connect, disconnect, merge /////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /**
     * POST /me/{key} {"<key>":{token...},"force":bool,"source"?}: links the account the token
     * stands for to the session's user, who is no longer a guest then. Without force, an account
     * of another user gives 442 and a second account of the same source 445; with force the
     * account is taken from the other user and replaces the user's own.
     */
    JSONObject connect(Call call, String key) throws JSONException, ApiError {
        UserRecord me = server.currentUser(call);
        String source = sourceOf(call, key);
        String id = externalId(call, source);
        boolean force = call.body.optBoolean("force");

        UserRecord owner = linkedTo(source, id);
        if (owner != null && owner != me) {
            if (!force) {
                throw new ApiError(ERROR_ALREADY_ASSOCIATED, "The " + source + " account " + id + " belongs to another user");
            }
            owner.externalIds.remove(source);
        }
        String own = me.externalIds.get(source);
        if (own != null && !own.equals(id) && !force) {
            throw new ApiError(ERROR_ACCOUNT_IN_USE, "The user has another " + source + " account");
        }
        link(me, source, id, call);
        if ("anonymous".equals(me.state)) {
            me.state = "authenticated";
        }
        return connectState(me, source);
    }

    /** DELETE /me/{key}[?source=S]: unlinks the account of the source; 432 when there is none. */
    JSONObject disconnect(Call call, String key) throws JSONException, ApiError {
        UserRecord me = server.currentUser(call);
        String source = sourceOf(call, key);
        if (me.externalIds.remove(source) == null) {
            throw new ApiError(ERROR_NOT_CONNECTED, "No " + source + " account is connected");
        }
        return connectState(me, source);
    }

    /**
     * POST /me/merge: the session's user is merged into another one, who takes over the devices,
     * applications and accounts; the merged user and their sessions are gone. The other one is the
     * user with the plugin account of {"<key>":{token...}}, or {"rave":{"user":{"uuid"},
     * "device":{"identifier"}}} for a device of that user (453 for another device). Answers
     * {"user":{"uuid"}}; merging into oneself gives 459.
     */
    JSONObject merge(Call call) throws JSONException, ApiError {
        UserRecord me = server.currentUser(call);
        UserRecord into;
        JSONObject rave = call.body.optJSONObject("rave");
        if (rave != null) {
            into = server.users.get(rave.getJSONObject("user").getString("uuid"));
            if (into != null && !into.devices.containsKey(rave.getJSONObject("device").getString("identifier"))) {
                throw new ApiError(ERROR_DEVICE_NOT_OF_USER, "The device is not one of the user's");
            }
        } else {
            String source = call.body.keys().next();
            into = linkedTo(source, externalId(call, source));
        }
        if (into == null) {
            throw new ApiError(RaveBackendStandIn.ERROR_UNKNOWN_USER, "Unknown user to merge into");
        }
        if (into == me) {
            throw new ApiError(ERROR_ALREADY_MERGED, "The user is merged already");
        }

        into.devices.putAll(me.devices);
        into.applications.addAll(me.applications);
        for (Map.Entry<String, String> id : me.externalIds.entrySet()) {
            if (!into.externalIds.containsKey(id.getKey())) {
                into.externalIds.put(id.getKey(), id.getValue());
            }
        }
        into.merged.add(me);
        server.users.remove(me.uuid);
        server.sessions.values().removeAll(Collections.singleton(me.uuid));
        return new JSONObject().put("user", new JSONObject().put("uuid", into.uuid));
    }

    /** POST /users/external_auth {"app","<key>":{token...}}: the user who has that account. */
    JSONObject externalUser(Call call) throws JSONException, ApiError {
        String source = null;
        for (Iterator<String> keys = call.body.keys(); keys.hasNext(); ) {
            String k = keys.next();
            if (!k.equals("app")) {
                source = k;
            }
        }
        String id = externalId(call, source);
        UserRecord owner = linkedTo(source, id);
        if (owner == null) {
            throw new ApiError(ERROR_NOT_FOUND, "No user has the " + source + " account " + id);
        }
        return new JSONObject().put("user", owner.toJson());
    }

    /** {"user":{User},"<source>":{"connected":bool}}, as mapConnectResponse reads it. */
    JSONObject connectState(UserRecord user, String source) throws JSONException {
        return new JSONObject().put("user", user.toJson())
                .put(source, new JSONObject().put("connected", user.externalIds.containsKey(source)));
    }

    ///////////////////////////////////////////////////////////////////////
    // profile, other users, identities ///////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /** POST /me/profile_image/upload (multipart, part "picture"): served at the user's picture url. */
    JSONObject uploadPicture(Call call) throws JSONException, ApiError {
        UserRecord me = server.currentUser(call);
        byte[] picture = call.parts.get("picture");
        if (picture == null || picture.length == 0) {
            throw new ApiError(ERROR_NOT_FOUND, "No picture");
        }
        String path = "/pictures/" + me.uuid + "-" + (++pictures);
        server.files.put(path, picture);
        me.pictureUrl = "http://127.0.0.1:" + server.server.getAddress().getPort() + path;
        return new JSONObject().put("user", me.toJson());
    }

    /**
     * GET /me/applications/{app}/users[?exclude_contacts=bool&limit=n]: other users of the
     * application in a random order, the session user's contacts left out when asked.
     */
    JSONObject usersOfApplication(Call call) throws JSONException, ApiError {
        UserRecord me = server.currentUser(call);
        Set<String> contacts = null;
        if ("true".equals(call.query.get("exclude_contacts"))) {
            contacts = DataRoutes.of(server).contactsOf(me.uuid).keySet();
        }
        List<UserRecord> found = new ArrayList<UserRecord>();
        for (UserRecord user : server.users.values()) {
            if (user != me && user.applications.contains(call.params.get("app"))
                    && (contacts == null || !contacts.contains(user.uuid))) {
                found.add(user);
            }
        }
        Collections.shuffle(found);
        int limit = call.query.containsKey("limit") ? Integer.parseInt(call.query.get("limit")) : found.size();
        return new JSONObject().put("users", toJson(found.subList(0, Math.min(limit, found.size()))));
    }

    /** {"merged_identities":[uuid..]}: the users merged into the session's user (of the application, if given). */
    JSONObject identities(Call call, String app) throws JSONException, ApiError {
        JSONArray uuids = new JSONArray();
        for (UserRecord merged : server.currentUser(call).merged) {
            if (app == null || merged.applications.contains(app)) {
                uuids.put(merged.uuid);
            }
        }
        return new JSONObject().put("merged_identities", uuids);
    }

    /** GET /users?uuid=|username=|email=: {"users":[User]} with that value. */
    JSONObject findUsers(Call call) throws JSONException {
        List<UserRecord> found = new ArrayList<UserRecord>();
        for (UserRecord user : server.users.values()) {
            if (matches(call.query.get("uuid"), user.uuid) || matches(call.query.get("username"), user.username)
                    || matches(call.query.get("email"), user.email)) {
                found.add(user);
            }
        }
        return new JSONObject().put("users", toJson(found));
    }

    /**
     * GET /{source}/email/verify?email=E: whether a user with that e-mail has an account of the
     * third-party source; those accounts are made with a password at the source.
     */
    JSONObject verifyEmail(Call call) throws JSONException {
        boolean exists = false;
        for (UserRecord user : server.users.values()) {
            if (user.externalIds.containsKey(call.params.get("source")) && matches(call.query.get("email"), user.email)) {
                exists = true;
            }
        }
        return new JSONObject().put("exists", exists).put("has_password", exists);
    }

    /** GET /me/access_token: {"access_token"}, the same one for the user each time. */
    JSONObject accessToken(Call call) throws JSONException, ApiError {
        UserRecord me = server.currentUser(call);
        String token = accessTokens.computeIfAbsent(me.uuid, k -> RaveBackendStandIn.newId());
        return new JSONObject().put("access_token", token);
    }

    ///////////////////////////////////////////////////////////////////////
    // state //////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /** The source a path key stands for: the key itself, or the call's "source" for "third_party". */
    static String sourceOf(Call call, String key) throws JSONException {
        if (!key.equals("third_party")) {
            return key;
        }
        return call.body.has("source") ? call.body.getString("source") : call.query.get("source");
    }

    /**
     * The id of the account that the call's token of the source stands for ("token", or
     * "usertoken" of the third-party e-mail sign-in); an unknown token gives 302.
     */
    String externalId(Call call, String source) throws JSONException, ApiError {
        JSONObject dict = call.body.getJSONObject(source);
        String token = dict.has("token") ? dict.optString("token", null) : dict.optString("usertoken", null);
        Map<String, String> tokens = signIns.get(source);
        String id = tokens != null && token != null ? tokens.get(token) : null;
        if (id == null) {
            throw new ApiError(ERROR_INVALID_TOKEN, "Invalid " + source + " token");
        }
        return id;
    }

    /** Links the account to the user; the third-party sign-in also gives the e-mail. */
    static void link(UserRecord user, String source, String id, Call call) throws JSONException {
        user.externalIds.put(source, id);
        String email = call.body.getJSONObject(source).optString("email", null);
        if (user.email == null && email != null) {
            user.email = email;
        }
    }

    UserRecord linkedTo(String source, String id) {
        for (UserRecord user : server.users.values()) {
            if (id.equals(user.externalIds.get(source))) {
                return user;
            }
        }
        return null;
    }

    static boolean matches(String wanted, String value) {
        return wanted != null && wanted.equalsIgnoreCase(value);
    }

    static JSONArray toJson(List<UserRecord> users) throws JSONException {
        JSONArray list = new JSONArray();
        for (UserRecord user : users) {
            list.put(user.toJson());
        }
        return list;
    }
}
