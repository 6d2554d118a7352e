/*
 * stand-in for the social SDK's backend server, which is not here: the data calls
 * (contacts and friend sync, gifts and gift requests, gift contents attached to shares,
 * leaderboards and scores, achievements, save keys, posts, recommended applications).
 *
 * The state is kept in memory beside RaveBackendStandIn's users and answered from, so that what
 * one call stores the next call reads. What the real server gets from elsewhere (an application's
 * gift types, leaderboards and achievements, other players, the friends a Facebook or Google+ token
 * stands for) a test puts in through the public methods, reached with DataRoutes.of(server).
 * Users are named by their uuid, the application by the Rave-App-UUID header or the path.
 */
package co.midalor.backend;

import co.midalor.backend.RaveBackendStandIn.ApiError;
import co.midalor.backend.RaveBackendStandIn.Call;
import co.midalor.backend.RaveBackendStandIn.UserRecord;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataRoutes {

    static final int ERROR_NOT_FOUND = 404;
    static final int ERROR_NOT_ALLOWED = 405;

    final RaveBackendStandIn server;

    // owner uuid -> contact uuid -> sources ("gg", "contacts", "facebook", "gplus")
    final Map<String, Map<String, Set<String>>> contacts = new HashMap<String, Map<String, Set<String>>>();
    // source -> token -> external ids of the friends the token stands for
    final Map<String, Map<String, List<String>>> externalFriends = new HashMap<String, Map<String, List<String>>>();

    final Map<String, AppData> apps = new HashMap<String, AppData>();
    // gifts and gift requests by uuid, as long as the receiver has not answered them
    final Map<String, GiftRecord> gifts = new LinkedHashMap<String, GiftRecord>();
    final Map<String, GiftRecord> requests = new LinkedHashMap<String, GiftRecord>();
    // gifts sent to people outside the backend: "source:external id" -> gift type keys
    final Map<String, List<String>> externalGifts = new LinkedHashMap<String, List<String>>();
    // gift contents attached to share requests: "source:ref" -> content
    final Map<String, JSONObject> giftContents = new LinkedHashMap<String, JSONObject>();
    // "user uuid:application uuid" -> save keys
    final Map<String, SaveKeys> saveKeys = new HashMap<String, SaveKeys>();
    // messages posted to Facebook through the backend, as sent
    final List<JSONObject> posts = new ArrayList<JSONObject>();

    DataRoutes(RaveBackendStandIn server) {
        this.server = server;
    }

    static void register(RaveBackendStandIn server) {
        server.data = new DataRoutes(server);
        server.data.addRoutes();
    }

    /** The data state of a stand-in, for a test to fill and read. */
    public static DataRoutes of(RaveBackendStandIn server) {
        return server.data;
    }

    ///////////////////////////////////////////////////////////////////////
    // what the real server gets from elsewhere ////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /** Another player, registered and named, who plays the given applications. Returns the uuid. */
    public String addUser(String username, String displayName, String email, String... appUuids) {
        UserRecord user = new UserRecord(RaveBackendStandIn.newId(), "authenticated");
        user.username = username;
        user.displayName = displayName;
        user.email = email;
        server.users.put(user.uuid, user);
        user.applications.addAll(Arrays.asList(appUuids));
        return user.uuid;
    }

    /**
     * The account's state ("anonymous", "authenticated", "personalized") as changed outside this
     * device, for instance by connecting it to Facebook on another one.
     */
    public void setAccountState(String userUuid, String state) {
        server.users.get(userUuid).state = state;
    }

    /** The user's id on Facebook ("facebook") or Google+ ("gplus"). */
    public void linkExternalId(String userUuid, String source, String externalId) {
        server.users.get(userUuid).externalIds.put(source, externalId);
    }

    /** The friends that a Facebook or Google+ token's owner has there, by their ids there. */
    public void setExternalFriends(String source, String token, String... friendIds) {
        externalFriends.computeIfAbsent(source, k -> new HashMap<String, List<String>>()).put(token, new ArrayList<String>(Arrays.asList(friendIds)));
    }

    public String addGiftType(String appUuid, String key, String name, boolean canGift, boolean canRequest) {
        GiftType type = new GiftType(RaveBackendStandIn.newId(), key, name, canGift, canRequest);
        appData(appUuid).giftTypes.put(key, type);
        return type.uuid;
    }

    /** A gift that one player sends another, as POST me/gifts does for the session's user. */
    public String sendGift(String appUuid, String fromUuid, String toUuid, String giftTypeKey) {
        GiftRecord gift = new GiftRecord(appData(appUuid).giftTypes.get(giftTypeKey), fromUuid, toUuid, "gift");
        gifts.put(gift.uuid, gift);
        return gift.uuid;
    }

    /** A gift request from one player to another, as POST me/requests does for the session's user. */
    public String requestGift(String appUuid, String fromUuid, String toUuid, String giftTypeKey) {
        GiftRecord request = new GiftRecord(appData(appUuid).giftTypes.get(giftTypeKey), fromUuid, toUuid, "request");
        requests.put(request.uuid, request);
        return request.uuid;
    }

    public void addLeaderboard(String appUuid, String key, String name, boolean ascending) {
        Leaderboard lb = new Leaderboard(key, name, ascending, appData(appUuid).leaderboards.size());
        appData(appUuid).leaderboards.put(key, lb);
    }

    /** A score of another player; like a submitted one, only a better score than the kept one stays. */
    public void addScore(String appUuid, String leaderboardKey, String userUuid, int score) {
        appData(appUuid).leaderboards.get(leaderboardKey).submit(userUuid, score);
    }

    public void addAchievement(String appUuid, String key, String name, String description) {
        AppData app = appData(appUuid);
        app.achievements.put(key, new Achievement(RaveBackendStandIn.newId(), key, name, description, app.achievements.size()));
    }

    /** A save key of the user that the server could not decide on (as after two accounts merged). */
    public void addUnresolvedSaveKey(String userUuid, String appUuid, String key) {
        SaveKeys keys = saveKeysOf(userUuid, appUuid);
        keys.unresolved.add(key);
        keys.available.add(key);
    }

    /**
     * Uploads a skin bundle (a zip) for the application: served at /skins/{uuid}.zip and named by
     * the config_bundle of its config. Call it once the server has started, so the url has a port.
     */
    public void uploadSkinBundle(String appUuid, String name, String version, byte[] zip) throws NoSuchAlgorithmException {
        String uuid = RaveBackendStandIn.newId();
        String path = "/skins/" + uuid + ".zip";
        server.files.put(path, zip);

        String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(zip));
        Map<String, String> bundle = server.application(appUuid).configBundle;
        bundle.put("uuid", uuid);
        bundle.put("name", name);
        bundle.put("version", version);
        bundle.put("md5", md5);
        bundle.put("size", Integer.toString(zip.length));
        bundle.put("url", "http://127.0.0.1:" + server.server.getAddress().getPort() + path);
        bundle.put("uploaded_at", RaveBackendStandIn.toServerDate(new Date()));
    }

    /** An application that the backend recommends to the players of other applications. */
    public void addApplication(String uuid, String name, String description) {
        appData(uuid).name = name;
        appData(uuid).description = description;
    }

    ///////////////////////////////////////////////////////////////////////
    // what a test reads back //////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /** The gift type keys of the gifts waiting for the user. */
    public List<String> giftsWaitingFor(String userUuid) {
        return keysWaitingFor(gifts, userUuid);
    }

    /** The gift type keys of the gift requests waiting for the user. */
    public List<String> requestsWaitingFor(String userUuid) {
        return keysWaitingFor(requests, userUuid);
    }

    private static List<String> keysWaitingFor(Map<String, GiftRecord> records, String userUuid) {
        List<String> keys = new ArrayList<String>();
        for (GiftRecord gift : records.values()) {
            if (gift.to.equals(userUuid)) {
                keys.add(gift.type.key);
            }
        }
        return keys;
    }

    /** The gift type keys of the gifts sent to a Facebook or Google+ id. */
    public List<String> externalGiftsFor(String source, String externalId) {
        List<String> keys = externalGifts.get(source + ":" + externalId);
        return keys != null ? new ArrayList<String>(keys) : new ArrayList<String>();
    }

    /** The kept (best) score of the user, or null. */
    public Integer scoreOf(String appUuid, String leaderboardKey, String userUuid) {
        return appData(appUuid).leaderboards.get(leaderboardKey).scores.get(userUuid);
    }

    /** The keys of the achievements the user has unlocked. */
    public Set<String> unlockedBy(String userUuid, String appUuid) {
        Set<String> unlocked = appData(appUuid).unlocked.get(userUuid);
        return unlocked != null ? new LinkedHashSet<String>(unlocked) : new LinkedHashSet<String>();
    }

    /** The messages posted to Facebook, as the bodies sent. */
    public List<JSONObject> posts() {
        return new ArrayList<JSONObject>(posts);
    }

    ///////////////////////////////////////////////////////////////////////
    // routes /////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    private void addRoutes() {
        // contacts (Jackson actions of MeApiController)
        server.route("GET", "/me/contacts", this::getContacts);
        server.route("POST", "/me/contacts", this::addContacts);
        server.route("DELETE", "/me/contacts", this::deleteContact);
        server.route("GET", "/me/contacts/facebook", this::getFacebookContacts);
        server.route("POST", "/me/contacts/{source}", this::syncExternalFriends);
        server.route("GET", "/me/applications/{app}/contacts", this::getContactsPlaying);

        // gift types (ApplicationApiController), gifts and requests (MeApiController and Volley)
        server.route("GET", "/applications/{app}/gifts", this::getGiftTypes);
        server.route("GET", "/me/gifts", call -> new JSONObject().put("gifts", waitingFor(gifts, call)));
        server.route("POST", "/me/gifts", call -> send(gifts, "gift", call));
        server.route("PUT", "/me/gifts/{id}", call -> answer(gifts, call));
        server.route("DELETE", "/me/gifts/{id}", call -> answer(gifts, call));
        server.route("GET", "/me/requests", call -> new JSONObject().put("requests", waitingFor(requests, call)));
        server.route("POST", "/me/requests", call -> send(requests, "request", call));
        server.route("PUT", "/me/requests/{id}", this::grantRequest);
        server.route("DELETE", "/me/requests/{id}", call -> answer(requests, call));

        // gifts to Facebook and Google+ friends, and the contents attached to share requests
        // (MeApiController; the get and delete of CommonApiController leave out the segment)
        server.route("POST", "/me/gifts/external", this::sendExternalGift);
        server.route("POST", "/me/gifts/contents", this::attachGiftContent);
        server.route("GET", "/gifts/contents", call -> giftContent(call.query.get("source"), call.query.get("ref"), false));
        server.route("DELETE", "/gifts/contents", call -> {
            JSONObject content = call.body.getJSONObject("gift_content");
            return giftContent(content.getString("source"), content.getString("ref"), true);
        });

        // leaderboards and scores
        server.route("GET", "/me/application/leaderboards", this::getLeaderboards);
        server.route("GET", "/me/application/leaderboards/{key}", call -> new JSONObject().put("leaderboard", leaderboard(call).toJson(me(call), contactsAndMe(call))));
        server.route("GET", "/me/application/leaderboards/{key}/scores", call -> getScores(call, false));
        server.route("GET", "/me/application/leaderboards/{key}/scores/contacts", call -> getScores(call, true));
        server.route("POST", "/me/application/leaderboards/{key}/scores", this::submitScore);

        // achievements
        server.route("GET", "/me/application/achievements", this::getAchievements);
        server.route("PUT", "/me/application/achievements/{key}", this::unlockAchievement);

        // save keys (RaveAppDataKeysManagerImpl, Volley)
        server.route("GET", "/me/application/save_keys", this::getSaveKeys);
        server.route("GET", "/me/application/save_keys/available", call -> new JSONObject().put("uuids", new JSONArray(saveKeys(call).available)));
        server.route("PUT", "/me/application/save_keys/{key}", this::selectSaveKey);
        server.route("DELETE", "/me/application/save_keys/{key}", this::deactivateSaveKey);

        // posts through the Facebook plugin
        server.route("POST", "/me/activities/brag/fb", this::post);

        server.route("POST", "/me/facebook/message_with_media", this::postWithMedia);

        // recommended applications, for a player (MeApiController) and for anyone (CommonApiController)
        server.route("GET", "/me/applications/recommendations", call -> {
            me(call);
            return recommendations(call.query.get("app_uuid"), call);
        });
        server.route("GET", "/applications/{app}/recommendations", call -> recommendations(call.params.get("app"), call));
    }

    ///////////////////////////////////////////////////////////////////////
    // contacts ///////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /**
     * RaveMeManager.getContacts: {"users":[Contact],"total_users"}; offset and limit page the list.
     */
    JSONObject getContacts(Call call) throws JSONException, ApiError {
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (Map.Entry<String, Set<String>> contact : contactsOf(me(call)).entrySet()) {
            all.add(contactJson(contact.getKey(), contact.getValue()));
        }
        return new JSONObject().put("users", page(all, call)).put("total_users", all.size());
    }

    /**
     * RaveMeManager.postContacts: {"usernames"|"emails"|"uuids":[..],"source":"gg"|"contacts"}.
     * The users found become contacts from that source; names that match nobody are left out.
     */
    JSONObject addContacts(Call call) throws JSONException, ApiError {
        String me = me(call);
        String source = call.body.getString("source");
        JSONArray added = new JSONArray();
        for (String field : new String[] {"usernames", "emails", "uuids"}) {
            JSONArray names = call.body.optJSONArray(field);
            for (int i = 0; names != null && i < names.length(); i++) {
                UserRecord user = findUser(field, names.getString(i));
                if (user != null && !user.uuid.equals(me)) {
                    addContact(me, user.uuid, source);
                    added.put(user.uuid);
                }
            }
        }
        return new JSONObject().put("uuids", added);
    }

    /** RaveMeManager.deleteContact: {"user":{"uuid"}}. */
    JSONObject deleteContact(Call call) throws JSONException, ApiError {
        String uuid = call.body.getJSONObject("user").getString("uuid");
        if (contactsOf(me(call)).remove(uuid) == null) {
            throw new ApiError(ERROR_NOT_FOUND, "User " + uuid + " is not a contact");
        }
        return new JSONObject();
    }

    /** GetFacebookContacts: {"users":[{"source":"facebook","user":{User}}]}. */
    JSONObject getFacebookContacts(Call call) throws JSONException, ApiError {
        JSONArray users = new JSONArray();
        for (Map.Entry<String, Set<String>> contact : contactsOf(me(call)).entrySet()) {
            if (contact.getValue().contains("facebook")) {
                users.put(new JSONObject().put("source", "facebook").put("user", userJson(contact.getKey())));
            }
        }
        return new JSONObject().put("users", users);
    }

    /**
     * Friend sync of the Facebook and Google+ plugins: POST me/contacts/facebook
     * {"facebook":{"token",..}} or me/contacts/gplus {"gplus":{"token"},"app":{"uuid"}}. The token's
     * friends who have an account here become contacts from that source.
     */
    JSONObject syncExternalFriends(Call call) throws JSONException, ApiError {
        String me = me(call);
        String source = call.params.get("source");
        JSONObject auth = call.body.optJSONObject(source);
        String token = auth != null ? auth.optString("token", null) : null;
        List<String> friends = token != null ? externalFriends.computeIfAbsent(source, k -> new HashMap<String, List<String>>()).get(token) : null;
        if (friends == null) {
            throw new ApiError(ERROR_NOT_ALLOWED, "Invalid " + source + " token");
        }
        JSONArray added = new JSONArray();
        for (String friendId : friends) {
            for (UserRecord user : server.users.values()) {
                if (friendId.equals(user.externalIds.get(source))) {
                    addContact(me, user.uuid, source);
                    added.put(user.uuid);
                }
            }
        }
        return new JSONObject().put("uuids", added);
    }

    /** GetFriendsForApplication: the contacts who play the application, {"users":[Contact]}. */
    JSONObject getContactsPlaying(Call call) throws JSONException, ApiError {
        String app = call.params.get("app");
        JSONArray users = new JSONArray();
        for (Map.Entry<String, Set<String>> contact : contactsOf(me(call)).entrySet()) {
            if (server.users.get(contact.getKey()).applications.contains(app)) {
                users.put(contactJson(contact.getKey(), contact.getValue()));
            }
        }
        return new JSONObject().put("users", users);
    }

    void addContact(String owner, String uuid, String source) {
        contactsOf(owner).computeIfAbsent(uuid, k -> new LinkedHashSet<String>()).add(source);
    }

    UserRecord findUser(String field, String value) {
        for (UserRecord user : server.users.values()) {
            if (("usernames".equals(field) && value.equals(user.username))
                    || ("emails".equals(field) && value.equals(user.email))
                    || ("uuids".equals(field) && value.equals(user.uuid))) {
                return user;
            }
        }
        return null;
    }

    JSONObject contactJson(String uuid, Set<String> sources) throws JSONException {
        return new JSONObject().put("source", new JSONArray(sources)).put("user", userJson(uuid));
    }

    JSONObject userJson(String uuid) throws JSONException {
        return server.users.get(uuid).toJson();
    }

    ///////////////////////////////////////////////////////////////////////
    // gifts //////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /** GetGiftTypes: [GiftType] of the application. */
    JSONArray getGiftTypes(Call call) throws JSONException {
        JSONArray types = new JSONArray();
        for (GiftType type : appData(call.params.get("app")).giftTypes.values()) {
            types.put(type.toJson());
        }
        return types;
    }

    /** The gifts or requests waiting for the session's user, in the session's application. */
    JSONArray waitingFor(Map<String, GiftRecord> records, Call call) throws JSONException, ApiError {
        String me = me(call);
        JSONArray list = new JSONArray();
        for (GiftRecord record : records.values()) {
            if (record.to.equals(me) && appData(app(call)).giftTypes.containsValue(record.type)) {
                list.put(record.toJson());
            }
        }
        return list;
    }

    /**
     * SendGift {"gift":{"uuid"?,"key"?,"users"}} and RequestGift {"request":{..}}: one gift (or
     * request) per user; answers {"succeeded":[uuids],"failed":[{"uuid","msg"}]}. A type that is
     * unknown, or may not be sent that way, fails the call.
     */
    JSONObject send(Map<String, GiftRecord> records, String kind, Call call) throws JSONException, ApiError {
        String me = me(call);
        JSONObject body = call.body.getJSONObject(kind);
        GiftType type = null;
        for (GiftType candidate : appData(app(call)).giftTypes.values()) {
            if (candidate.uuid.equals(body.optString("uuid", null)) || candidate.key.equals(body.optString("key", null))) {
                type = candidate;
            }
        }
        if (type == null) {
            throw new ApiError(ERROR_NOT_FOUND, "Unknown gift type " + body.opt("uuid") + "/" + body.opt("key"));
        }
        if ("gift".equals(kind) ? !type.canGift : !type.canRequest) {
            throw new ApiError(ERROR_NOT_ALLOWED, "Gift type " + type.key + " cannot be " + ("gift".equals(kind) ? "gifted" : "requested"));
        }
        JSONArray succeeded = new JSONArray();
        JSONArray failed = new JSONArray();
        JSONArray users = body.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            String to = users.getString(i);
            if (server.users.containsKey(to) && !to.equals(me)) {
                GiftRecord record = new GiftRecord(type, me, to, kind);
                records.put(record.uuid, record);
                succeeded.put(to);
            } else {
                failed.put(new JSONObject().put("uuid", to).put("msg", "Unknown user " + to));
            }
        }
        return new JSONObject().put("succeeded", succeeded).put("failed", failed);
    }

    /** Accept (PUT) or reject (DELETE) a gift, or ignore (DELETE) a request, of the session's user. */
    JSONObject answer(Map<String, GiftRecord> records, Call call) throws JSONException, ApiError {
        GiftRecord record = records.get(call.params.get("id"));
        if (record == null || !record.to.equals(me(call))) {
            throw new ApiError(ERROR_NOT_FOUND, "Unknown id " + call.params.get("id"));
        }
        records.remove(record.uuid);
        return new JSONObject();
    }

    /** PUT /me/requests/{id} {"add_gifts":bool}: grants it; with add_gifts the requester gets the gift. */
    JSONObject grantRequest(Call call) throws JSONException, ApiError {
        GiftRecord request = requests.get(call.params.get("id"));
        answer(requests, call);
        if (call.body.optBoolean("add_gifts")) {
            GiftRecord gift = new GiftRecord(request.type, request.to, request.from, "request");
            gifts.put(gift.uuid, gift);
        }
        return new JSONObject();
    }

    /**
     * SendGiftExternal {"external_gift":{"key","facebook_uids"?,"gplus_uids"?}}: keeps the gifts for
     * the Facebook and Google+ ids and answers {"facebook_uids","gplus_uids"} with the ids sent to.
     */
    JSONObject sendExternalGift(Call call) throws JSONException, ApiError {
        me(call);
        JSONObject body = call.body.getJSONObject("external_gift");
        String key = body.getString("key");
        if (!appData(app(call)).giftTypes.containsKey(key)) {
            throw new ApiError(ERROR_NOT_FOUND, "Unknown gift type " + key);
        }
        JSONObject answer = new JSONObject();
        for (String[] field : new String[][] {{"facebook_uids", "facebook"}, {"gplus_uids", "gplus"}}) {
            JSONArray ids = body.optJSONArray(field[0]);
            JSONArray sent = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                String id = field[1] + ":" + ids.getString(i);
                externalGifts.computeIfAbsent(id, k -> new ArrayList<String>()).add(key);
                sent.put(ids.getString(i));
            }
            answer.put(field[0], sent);
        }
        return answer;
    }

    /** PostGiftContent {"gift_content":{"source","num","ref","key"}}: attaches a gift to a share request. */
    JSONObject attachGiftContent(Call call) throws JSONException, ApiError {
        me(call);
        JSONObject content = call.body.getJSONObject("gift_content");
        giftContents.put(content.getString("source") + ":" + content.getString("ref"), new JSONObject()
                .put("gift_key", content.getString("key"))
                .put("num", content.getInt("num"))
                .put("ref", content.getString("ref"))
                .put("source", content.getString("source")));
        return new JSONObject();
    }

    /** GetGiftContent / DeleteGiftContent: {"gift_key","num","ref","source"} of a share request. */
    JSONObject giftContent(String source, String ref, boolean detach) throws ApiError {
        JSONObject content = detach ? giftContents.remove(source + ":" + ref) : giftContents.get(source + ":" + ref);
        if (content == null) {
            throw new ApiError(ERROR_NOT_FOUND, "No gift attached to " + source + " " + ref);
        }
        return content;
    }

    ///////////////////////////////////////////////////////////////////////
    // leaderboards ///////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /** GetLeaderboards: [Leaderboard] with the session user's high score and positions. */
    JSONArray getLeaderboards(Call call) throws JSONException, ApiError {
        String me = me(call);
        Set<String> circle = contactsAndMe(call);
        JSONArray list = new JSONArray();
        for (Leaderboard lb : appData(app(call)).leaderboards.values()) {
            list.put(lb.toJson(me, circle));
        }
        return list;
    }

    /**
     * GetLeaderboardScores: {"scores":[{"user","score","position"}]}, everyone's or (contacts) the
     * session user's and their contacts'. The query picks the part: page and page_size; the page
     * holding user_uuid's score or where score would stand; or adjacent scores around either.
     */
    JSONObject getScores(Call call, boolean contactsOnly) throws JSONException, ApiError {
        Leaderboard lb = leaderboard(call);
        List<String> ranking = lb.ranking(contactsOnly ? contactsAndMe(call) : null);
        Map<String, String> q = call.query;
        int pageSize = q.containsKey("page_size") ? Integer.parseInt(q.get("page_size")) : 10;

        // index (0-based) that the query centres on: the user's, or where the score would stand
        int index = -1;
        if (q.containsKey("user_uuid")) {
            index = ranking.indexOf(q.get("user_uuid"));
        } else if (q.containsKey("score")) {
            int score = Integer.parseInt(q.get("score"));
            index = 0;
            while (index < ranking.size() && !lb.better(score, lb.scores.get(ranking.get(index)))) {
                index++;
            }
        }

        int from;
        int to;
        if (q.containsKey("adjacent")) {
            int adjacent = Integer.parseInt(q.get("adjacent"));
            // around the user's own score, or around the place where the score would stand
            from = Math.max(0, index - adjacent);
            to = index < 0 ? 0 : Math.min(ranking.size(), index + adjacent + (q.containsKey("user_uuid") ? 1 : 0));
        } else {
            int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : Math.max(index, 0) / pageSize + 1;
            from = (page - 1) * pageSize;
            to = Math.min(ranking.size(), from + pageSize);
        }

        JSONArray scores = new JSONArray();
        for (int i = from; i < to; i++) {
            String uuid = ranking.get(i);
            scores.put(new JSONObject().put("user", userJson(uuid)).put("score", lb.scores.get(uuid)).put("position", i + 1));
        }
        return new JSONObject().put("scores", scores);
    }

    /** POST /me/application/leaderboards/{key}/scores {"leaderboard":{"score","timestamp"}}. */
    JSONObject submitScore(Call call) throws JSONException, ApiError {
        Leaderboard lb = leaderboard(call);
        String me = me(call);
        lb.submit(me, call.body.getJSONObject("leaderboard").getInt("score"));
        return new JSONObject().put("leaderboard", lb.toJson(me, contactsAndMe(call)));
    }

    Leaderboard leaderboard(Call call) throws ApiError {
        Leaderboard lb = appData(app(call)).leaderboards.get(call.params.get("key"));
        if (lb == null) {
            throw new ApiError(ERROR_NOT_FOUND, "Unknown leaderboard " + call.params.get("key"));
        }
        return lb;
    }

    Set<String> contactsAndMe(Call call) throws ApiError {
        String me = me(call);
        Set<String> circle = new LinkedHashSet<String>(contactsOf(me).keySet());
        circle.add(me);
        return circle;
    }

    ///////////////////////////////////////////////////////////////////////
    // achievements ///////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /** GetAchievements: [Achievement], "unlocked" for the session's user. */
    JSONArray getAchievements(Call call) throws JSONException, ApiError {
        AppData app = appData(app(call));
        Set<String> unlocked = app.unlocked.get(me(call));
        JSONArray list = new JSONArray();
        for (Achievement achievement : app.achievements.values()) {
            list.put(achievement.toJson(unlocked != null && unlocked.contains(achievement.key)));
        }
        return list;
    }

    /** PUT /me/application/achievements/{key}: unlocks it for the session's user. */
    JSONObject unlockAchievement(Call call) throws JSONException, ApiError {
        AppData app = appData(app(call));
        String key = call.params.get("key");
        if (!app.achievements.containsKey(key)) {
            throw new ApiError(ERROR_NOT_FOUND, "Unknown achievement " + key);
        }
        String me = me(call);
        app.unlocked.computeIfAbsent(me, k -> new LinkedHashSet<String>()).add(key);
        return new JSONObject().put("achievement", app.achievements.get(key).toJson(true));
    }

    ///////////////////////////////////////////////////////////////////////
    // save keys //////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /** GET /me/application/save_keys: {"selected":key|null,"rejected":[..],"unresolved":[..]}. */
    JSONObject getSaveKeys(Call call) throws JSONException, ApiError {
        SaveKeys keys = saveKeys(call);
        return new JSONObject()
                .put("selected", keys.selected != null ? keys.selected : JSONObject.NULL)
                .put("rejected", new JSONArray(keys.rejected))
                .put("unresolved", new JSONArray(keys.unresolved));
    }

    /** PUT /me/application/save_keys/{key} {"selected":true}: the key is the one used now. */
    JSONObject selectSaveKey(Call call) throws JSONException, ApiError {
        SaveKeys keys = saveKeys(call);
        String key = call.params.get("key");
        if (!call.body.optBoolean("selected")) {
            throw new ApiError(ERROR_NOT_ALLOWED, "Only selecting a key is supported");
        }
        keys.selected = key;
        keys.unresolved.remove(key);
        keys.rejected.remove(key);
        keys.available.add(key);
        return new JSONObject();
    }

    /** DELETE /me/application/save_keys/{key}: the key is no longer used. */
    JSONObject deactivateSaveKey(Call call) throws JSONException, ApiError {
        SaveKeys keys = saveKeys(call);
        String key = call.params.get("key");
        if (!keys.available.contains(key)) {
            throw new ApiError(ERROR_NOT_FOUND, "Unknown save key " + key);
        }
        if (key.equals(keys.selected)) {
            keys.selected = null;
        }
        keys.unresolved.remove(key);
        keys.rejected.add(key);
        return new JSONObject();
    }

    SaveKeys saveKeys(Call call) throws ApiError {
        return saveKeysOf(me(call), app(call));
    }

    SaveKeys saveKeysOf(String userUuid, String appUuid) {
        return saveKeys.computeIfAbsent(userUuid + ":" + appUuid, k -> new SaveKeys());
    }

    ///////////////////////////////////////////////////////////////////////
    // posts and recommendations //////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /** PostFbBrag {"facebook":{"token"},"message"}: kept as posted; a token is needed. */
    JSONObject post(Call call) throws JSONException, ApiError {
        me(call);
        JSONObject facebook = call.body.optJSONObject("facebook");
        if (facebook == null || facebook.optString("token", "").isEmpty()) {
            throw new ApiError(ERROR_NOT_ALLOWED, "No Facebook token");
        }
        posts.add(call.body);
        return new JSONObject();
    }

    /**
     * PostFacebookMessageWithMedia, multipart: "picture" (the image), "token", "message". Kept as
     * {"facebook":{"token"},"message","picture_size"}; a token and a picture are needed.
     */
    JSONObject postWithMedia(Call call) throws JSONException, ApiError {
        me(call);
        byte[] token = call.parts.get("token");
        byte[] picture = call.parts.get("picture");
        if (token == null || token.length == 0 || picture == null) {
            throw new ApiError(ERROR_NOT_ALLOWED, "A Facebook token and a picture are needed");
        }
        posts.add(new JSONObject()
                .put("facebook", new JSONObject().put("token", new String(token, StandardCharsets.UTF_8)))
                .put("message", call.parts.containsKey("message") ? new String(call.parts.get("message"), StandardCharsets.UTF_8) : JSONObject.NULL)
                .put("picture_size", picture.length));
        return new JSONObject();
    }

    /** {"applications":[Application]}: the known applications other than the given one, paged. */
    JSONObject recommendations(String appUuid, Call call) throws JSONException {
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (Map.Entry<String, AppData> app : apps.entrySet()) {
            if (app.getValue().name != null && !app.getKey().equals(appUuid)) {
                all.add(new JSONObject()
                        .put("uuid", app.getKey())
                        .put("name", app.getValue().name)
                        .put("description", app.getValue().description)
                        .put("resources", new JSONObject()));
            }
        }
        return new JSONObject().put("applications", page(all, call));
    }

    /** The part of the list that the call's offset and limit ask for (all of it by default). */
    static JSONArray page(List<JSONObject> all, Call call) {
        int offset = call.query.containsKey("offset") ? Integer.parseInt(call.query.get("offset")) : 0;
        int limit = call.query.containsKey("limit") ? Integer.parseInt(call.query.get("limit")) : all.size();
        JSONArray page = new JSONArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            page.put(all.get(i));
        }
        return page;
    }

    ///////////////////////////////////////////////////////////////////////
    // state //////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /** The session's user (205 without a session). */
    String me(Call call) throws ApiError {
        return server.currentUser(call).uuid;
    }

    static String app(Call call) {
        return call.exchange.getRequestHeaders().getFirst("Rave-App-UUID");
    }

    AppData appData(String uuid) {
        return apps.computeIfAbsent(uuid, k -> new AppData());
    }

    Map<String, Set<String>> contactsOf(String owner) {
        return contacts.computeIfAbsent(owner, k -> new LinkedHashMap<String, Set<String>>());
    }

    static class AppData {
        String name;
        String description;
        final Map<String, GiftType> giftTypes = new LinkedHashMap<String, GiftType>();
        final Map<String, Leaderboard> leaderboards = new LinkedHashMap<String, Leaderboard>();
        final Map<String, Achievement> achievements = new LinkedHashMap<String, Achievement>();
        // user uuid -> keys of the achievements unlocked
        final Map<String, Set<String>> unlocked = new HashMap<String, Set<String>>();
    }

    static class GiftType {
        final String uuid;
        final String key;
        final String name;
        final boolean canGift;
        final boolean canRequest;
        final Date createdAt = new Date();

        GiftType(String uuid, String key, String name, boolean canGift, boolean canRequest) {
            this.uuid = uuid;
            this.key = key;
            this.name = name;
            this.canGift = canGift;
            this.canRequest = canRequest;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("uuid", uuid).put("key", key).put("name", name)
                    .put("can_gift", canGift).put("can_request", canRequest)
                    .put("created_at", RaveBackendStandIn.toServerDate(createdAt));
        }
    }

    /** A gift or a gift request: "source" tells a plain gift from one granted on request. */
    static class GiftRecord {
        final String uuid = RaveBackendStandIn.newId();
        final GiftType type;
        final String from;
        final String to;
        final String source;
        final Date sent = new Date();

        GiftRecord(GiftType type, String from, String to, String source) {
            this.type = type;
            this.from = from;
            this.to = to;
            this.source = source;
        }

        JSONObject toJson() throws JSONException {
            String date = RaveBackendStandIn.toServerDate(sent);
            return new JSONObject().put("uuid", uuid).put("gift_key", type.key).put("type", type.uuid)
                    .put("user", from).put("source", source).put("time_sent", date).put("created_at", date);
        }
    }

    static class Leaderboard {
        final String key;
        final String name;
        final boolean ascending;
        final int sorter;
        // user uuid -> best score
        final Map<String, Integer> scores = new HashMap<String, Integer>();

        Leaderboard(String key, String name, boolean ascending, int sorter) {
            this.key = key;
            this.name = name;
            this.ascending = ascending;
            this.sorter = sorter;
        }

        boolean better(int score, int than) {
            return ascending ? score < than : score > than;
        }

        void submit(String uuid, int score) {
            Integer kept = scores.get(uuid);
            if (kept == null || better(score, kept)) {
                scores.put(uuid, score);
            }
        }

        /** Users by rank, best first; only those in the circle when one is given. */
        List<String> ranking(Set<String> circle) {
            List<String> ranking = new ArrayList<String>();
            for (String uuid : scores.keySet()) {
                if (circle == null || circle.contains(uuid)) {
                    ranking.add(uuid);
                }
            }
            Collections.sort(ranking, (a, b) -> {
                int diff = scores.get(a).compareTo(scores.get(b));
                return ascending ? diff : -diff;
            });
            return ranking;
        }

        JSONObject toJson(String me, Set<String> circle) throws JSONException {
            JSONObject json = new JSONObject().put("key", key).put("name", name).put("description", name)
                    .put("sorter", sorter).put("is_asc", ascending).put("entries", scores.size());
            if (scores.containsKey(me)) {
                json.put("high_score", scores.get(me))
                        .put("global_position", ranking(null).indexOf(me) + 1)
                        .put("contacts_position", ranking(circle).indexOf(me) + 1);
            }
            return json;
        }
    }

    static class Achievement {
        final String uuid;
        final String key;
        final String name;
        final String description;
        final int sorter;

        Achievement(String uuid, String key, String name, String description, int sorter) {
            this.uuid = uuid;
            this.key = key;
            this.name = name;
            this.description = description;
            this.sorter = sorter;
        }

        JSONObject toJson(boolean unlocked) throws JSONException {
            return new JSONObject().put("uuid", uuid).put("key", key).put("name", name)
                    .put("description", description).put("image_url", "").put("sorter", sorter)
                    .put("unlocked", unlocked);
        }
    }

    static class SaveKeys {
        String selected;
        final Set<String> rejected = new LinkedHashSet<String>();
        final Set<String> unresolved = new LinkedHashSet<String>();
        final Set<String> available = new LinkedHashSet<String>();
    }
}
