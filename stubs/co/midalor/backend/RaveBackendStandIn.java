/*
 * stand-in for the social SDK's backend server, which is not here.
 *
 * A small HTTP server on 127.0.0.1 (a free port) that keeps applications, users, their devices and
 * sessions in memory and answers the calls the SDK makes from that state. The SDK reaches it through
 * its ServerURL setting (RaveSettings.General.ServerURL), set to the URL start() returns.
 *
 * Every answer the SDK can parse is HTTP 200 with {"data":{...}} or {"error":{"code","message"}}
 * (RaveServerGateway and AbsServer read that envelope). Calls are looked up in a route table keyed by
 * method and path pattern under /v5; a call with no route gets HTTP 404. A JSON body is parsed; a
 * multipart body (a picture upload) is split into its parts.
 */
package co.midalor.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RaveBackendStandIn {

    static final String API_PREFIX = "/v5";

    // Error codes the SDK reacts to (RaveServerGateway.handleLogicalError, RaveLoginSystem,
    // RaveAuthRESTAPI.registerDeviceId).
    static final int ERROR_INVALID_SID = 205;
    static final int ERROR_UNKNOWN_USER = 401;
    static final int ERROR_UNKNOWN_DEVICE = 403;
    static final int ERROR_DEVICE_REGISTERED = 449;
    // Not read by the SDK: a register call naming the uuid of a user who is no longer a guest.
    static final int ERROR_UUID_TAKEN = 409;

    final List<Route> routes = new ArrayList<Route>();
    final Map<String, ApplicationRecord> applications = new HashMap<String, ApplicationRecord>();
    final Map<String, UserRecord> users = new LinkedHashMap<String, UserRecord>();
    // sid -> user uuid
    final Map<String, String> sessions = new HashMap<String, String>();
    // path (under the server root) -> content, served as is to a GET
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    // the state of the account calls, set by AccountRoutes.register
    AccountRoutes accounts;
    // the state of the data calls, set by DataRoutes.register
    DataRoutes data;
    HttpServer server;
    private final List<String> requests = new ArrayList<String>();

    public RaveBackendStandIn() {
        route("GET", "/applications/{app}/config", this::getConfig);
        route("POST", "/auth/register", this::register);
        route("POST", "/auth/sessions", this::createSession);
        route("DELETE", "/auth/sessions", this::deleteSession);
        route("GET", "/me", this::getMe);
        route("PUT", "/me", this::putMe);
        route("POST", "/me/device", this::registerDevice);
        // the account and data calls, kept beside this file
        AccountRoutes.register(this);
        DataRoutes.register(this);
    }

    /**
     * Starts listening on 127.0.0.1 at a free port and returns the base URL (no path, no trailing
     * slash) to put into the SDK's ServerURL setting.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // calls //////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /**
     * RaveConfigManager.fetchConfigBundleMetadata: GET /applications/{app}/config?app_version=V.
     * An application is known from its first call on; no skin bundle has been uploaded for it, so
     * the bundle fields are empty (an empty url means no skin download).
     */
    JSONObject getConfig(Call call) throws JSONException {
        ApplicationRecord app = application(call.params.get("app"));

        JSONObject control = new JSONObject();
        control.put("enabled", true);
        control.put("suspend_checks", 0L);

        JSONObject configBundle = new JSONObject(app.configBundle);

        return new JSONObject().put("control", control).put("config_bundle", configBundle);
    }

    /**
     * RaveAuthRESTAPI.registerAnonymous: {"app":{"uuid"},"user":{"uuid"?},"device":{"identifier","name"}}.
     * Creates a guest under the given uuid (or a new one) and registers the device with it. A guest
     * registering again under its uuid gets the same user back, with this device added. The
     * answer carries the user fields at the top level of data.
     */
    JSONObject register(Call call) throws JSONException, ApiError {
        String uuid = call.body.getJSONObject("user").optString("uuid", null);
        JSONObject device = call.body.getJSONObject("device");

        UserRecord user = uuid != null ? users.get(uuid) : null;
        if (user == null) {
            user = new UserRecord(uuid != null ? uuid : newId(), "anonymous");
            users.put(user.uuid, user);
        } else if (!"anonymous".equals(user.state)) {
            throw new ApiError(ERROR_UUID_TAKEN, "User " + uuid + " already exists");
        }
        user.devices.put(device.getString("identifier"), device.optString("name", null));
        user.applications.add(call.body.getJSONObject("app").getString("uuid"));
        return user.toJson();
    }

    /**
     * RaveAuthRESTAPI.createSession: {"app":{"uuid"},"user":{"uuid"}|{"username"},"device":{"identifier"}}.
     * The user must exist (401 otherwise) and the device must be registered with it (403
     * otherwise, which makes the SDK retry with its old device id).
     */
    JSONObject createSession(Call call) throws JSONException, ApiError {
        JSONObject userJson = call.body.getJSONObject("user");
        String deviceId = call.body.getJSONObject("device").optString("identifier", null);

        UserRecord user = null;
        if (userJson.has("uuid")) {
            user = users.get(userJson.getString("uuid"));
        } else {
            String username = userJson.optString("username", null);
            for (UserRecord candidate : users.values()) {
                if (username != null && username.equals(candidate.username)) {
                    user = candidate;
                }
            }
        }
        if (user == null) {
            throw new ApiError(ERROR_UNKNOWN_USER, "Unknown user " + userJson);
        }
        if (!user.devices.containsKey(deviceId)) {
            throw new ApiError(ERROR_UNKNOWN_DEVICE, "Device " + deviceId + " is not registered for user " + user.uuid);
        }

        return openSession(user, call);
    }

    /** A new session of the user for the application the call names: {"sid"}. */
    JSONObject openSession(UserRecord user, Call call) throws JSONException {
        String sid = newId();
        sessions.put(sid, user.uuid);
        user.applications.add(call.body.getJSONObject("app").getString("uuid"));
        return new JSONObject().put("sid", sid);
    }

    /**
     * RaveAuthRESTAPI.deleteSession: ends the session named by the Sid header, if there is one.
     * The SDK ignores the answer.
     */
    JSONObject deleteSession(Call call) {
        String sid = call.sid();
        if (sid != null) {
            sessions.remove(sid);
        }
        return new JSONObject();
    }

    /**
     * RaveUsersManagerImpl.updateMe: GET /me answers {"user":{User}} for the session's user.
     */
    JSONObject getMe(Call call) throws JSONException, ApiError {
        return new JSONObject().put("user", currentUser(call).toJson());
    }

    /**
     * RaveUsersManagerImpl.pushUserChanges (Volley) and RaveMeManager.putMe (Jackson action PutMe):
     * {"user":{"display_name","name","email","gender","birthdate","username"?}}. Fields that are
     * absent or JSON null are left as they are; the birthdate is kept as sent. Answers the updated
     * {"user":{User}}.
     */
    JSONObject putMe(Call call) throws JSONException, ApiError {
        UserRecord user = currentUser(call);
        JSONObject changes = call.body.getJSONObject("user");

        if (!changes.isNull("username")) {
            user.username = changes.getString("username");
        }
        if (!changes.isNull("display_name")) {
            user.displayName = changes.getString("display_name");
        }
        if (!changes.isNull("name")) {
            user.name = changes.getString("name");
        }
        if (!changes.isNull("email")) {
            user.email = changes.getString("email");
        }
        if (!changes.isNull("gender")) {
            user.gender = changes.getString("gender");
        }
        if (!changes.isNull("birthdate")) {
            user.birthdate = changes.getString("birthdate");
        }
        user.updatedAt = new Date();

        return new JSONObject().put("user", user.toJson());
    }

    /**
     * RaveAuthRESTAPI.registerDeviceId: {"device":{"identifier","name"}} adds the device to the
     * session's user; a device the user already has gets 449 (which the SDK counts as success).
     */
    JSONObject registerDevice(Call call) throws JSONException, ApiError {
        UserRecord user = currentUser(call);
        JSONObject device = call.body.getJSONObject("device");
        String identifier = device.getString("identifier");

        if (user.devices.containsKey(identifier)) {
            throw new ApiError(ERROR_DEVICE_REGISTERED, "Device " + identifier + " is already registered");
        }
        user.devices.put(identifier, device.optString("name", null));
        return new JSONObject().put("device", device);
    }

    /**
     * The user of the session named by the Sid header; 205 (invalid session) when there is none,
     * which makes the SDK create a new session.
     */
    UserRecord currentUser(Call call) throws ApiError {
        String sid = call.sid();
        String uuid = sid != null ? sessions.get(sid) : null;
        if (uuid == null) {
            throw new ApiError(ERROR_INVALID_SID, "Invalid session");
        }
        return users.get(uuid);
    }

    /** For a test: the uuid of the user whose session the sid names, or null when there is none. */
    public String userOfSession(String sid) {
        return sid != null ? sessions.get(sid) : null;
    }

    /** For a test: the user as the server answers it, or null when there is no such user. */
    public JSONObject user(String uuid) throws JSONException {
        UserRecord user = users.get(uuid);
        return user != null ? user.toJson() : null;
    }

    /** For a test: the identifiers of the devices registered for the user. */
    public Set<String> devicesOf(String uuid) {
        return new LinkedHashSet<String>(users.get(uuid).devices.keySet());
    }

    ApplicationRecord application(String uuid) {
        return applications.computeIfAbsent(uuid, k -> new ApplicationRecord());
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    ///////////////////////////////////////////////////////////////////////
    // state //////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    static class ApplicationRecord {
        // The fields of config_bundle that RaveApplicationConfiguration reads, in one place.
        final Map<String, String> configBundle = new LinkedHashMap<String, String>();

        ApplicationRecord() {
            for (String field : new String[] {"uuid", "name", "version", "md5", "size", "url", "app_min_version", "app_max_version", "uploaded_at"}) {
                configBundle.put(field, "");
            }
        }
    }

    static class UserRecord {
        final String uuid;
        String state;
        String username;
        String displayName;
        String email;
        String name;
        String gender;
        String birthdate;
        String pictureUrl;
        final Date createdAt = new Date();
        Date updatedAt = createdAt;
        // identifier -> name
        final Map<String, String> devices = new LinkedHashMap<String, String>();
        // source ("facebook", "gplus" or a third-party source such as "telvator") -> the user's id there
        final Map<String, String> externalIds = new LinkedHashMap<String, String>();
        // uuids of the applications the user has used
        final Set<String> applications = new LinkedHashSet<String>();
        // the users merged into this one
        final List<UserRecord> merged = new ArrayList<UserRecord>();

        UserRecord(String uuid, String state) {
            this.uuid = uuid;
            this.state = state;
        }

        /**
         * The user JSON read by RaveCoreSupport.parseUser and by Jackson through
         * RaveJsonMixInRegistry.UserMixIn.
         */
        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("uuid", uuid);
            json.put("state", state);
            json.put("username", orNull(username));
            json.put("display_name", orNull(displayName));
            json.put("email", orNull(email));
            json.put("name", orNull(name));
            json.put("gender", orNull(gender));
            json.put("birthdate", orNull(birthdate));
            json.put("profile_image_url", orNull(pictureUrl));
            json.put("fb_uid", orNull(externalIds.get("facebook")));
            json.put("gplus_uid", orNull(externalIds.get("gplus")));
            json.put("third_party_id", orNull(thirdPartyId()));
            json.put("created_at", toServerDate(createdAt));
            json.put("updated_at", toServerDate(updatedAt));
            return json;
        }

        /** The id at the third-party source (one other than Facebook and Google+), if any. */
        String thirdPartyId() {
            for (Map.Entry<String, String> id : externalIds.entrySet()) {
                if (!id.getKey().equals("facebook") && !id.getKey().equals("gplus")) {
                    return id.getValue();
                }
            }
            return null;
        }
    }

    static Object orNull(String value) {
        return value != null ? value : JSONObject.NULL;
    }

    /** RFC 3339 in UTC, as android.text.format.Time.parse3339 reads it. */
    static String toServerDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    ///////////////////////////////////////////////////////////////////////
    // routing ////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /**
     * Answers a call with the object to send as "data" (a JSONObject, or a JSONArray for the list
     * calls of the Jackson actions), or throws ApiError for an "error".
     */
    interface Handler {
        Object handle(Call call) throws JSONException, ApiError;
    }

    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> names, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.handler = handler;
        }
    }

    static class Call {
        final HttpExchange exchange;
        final Map<String, String> params;
        final Map<String, String> query;
        final JSONObject body;
        // the parts of a multipart call by name (its body is then empty)
        final Map<String, byte[]> parts;

        Call(HttpExchange exchange, Map<String, String> params, Map<String, String> query, JSONObject body, Map<String, byte[]> parts) {
            this.exchange = exchange;
            this.params = params;
            this.query = query;
            this.body = body;
            this.parts = parts;
        }

        /** The session id header the SDK sends once it has a session. */
        String sid() {
            String sid = exchange.getRequestHeaders().getFirst("Sid");
            return sid == null || sid.isEmpty() ? null : sid;
        }
    }

    /**
     * Adds a route: method plus a path under /v5 in which "{name}" matches one path segment,
     * available to the handler as call.params.get("name").
     */
    void route(String method, String path, Handler handler) {
        List<String> names = new ArrayList<String>();
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(path.substring(last)));
        routes.add(new Route(method, Pattern.compile(Pattern.quote(API_PREFIX) + regex), names, handler));
    }

    /** "METHOD path" of every request so far, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    void serve(HttpExchange exchange) throws IOException {
        synchronized (requests) {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
        }
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();

            // plain files, such as a skin bundle that a config_bundle url names
            byte[] file = files.get(path);
            if (file != null && "GET".equals(method)) {
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, file.length);
                exchange.getResponseBody().write(file);
                return;
            }

            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (route.method.equals(method) && m.matches()) {
                    Map<String, String> params = new HashMap<String, String>();
                    for (int i = 0; i < route.names.size(); i++) {
                        params.put(route.names.get(i), decode(m.group(i + 1)));
                    }
                    byte[] raw = exchange.getRequestBody().readAllBytes();
                    String type = exchange.getRequestHeaders().getFirst("Content-Type");
                    Map<String, byte[]> parts = new HashMap<String, byte[]>();
                    JSONObject body = new JSONObject();
                    if (type != null && type.startsWith("multipart/")) {
                        parts = parseMultipart(raw, type);
                    } else {
                        String text = new String(raw, StandardCharsets.UTF_8);
                        body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
                    }
                    Call call = new Call(exchange, params, parseQuery(exchange.getRequestURI().getRawQuery()), body, parts);

                    // The default executor runs calls one at a time, so the state needs no locking.
                    JSONObject answer;
                    try {
                        answer = new JSONObject().put("data", route.handler.handle(call));
                    } catch (ApiError e) {
                        answer = error(e.code, e.getMessage());
                    }
                    send(exchange, 200, answer);
                    return;
                }
            }
            send(exchange, 404, error(404, "No route for " + method + " " + path));
        } catch (JSONException e) {
            send(exchange, 400, errorQuietly(400, String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    static JSONObject errorQuietly(int code, String message) {
        try {
            return error(code, message);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static void send(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The parts of a multipart/form-data body by their names. */
    static Map<String, byte[]> parseMultipart(byte[] raw, String contentType) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!b.find()) {
            return parts;
        }
        // ISO-8859-1 keeps every byte as one char, so the content goes back unchanged
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + b.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
                continue;
            }
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    query.put(decode(pair), "");
                } else {
                    query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return query;
    }

    static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }
}
