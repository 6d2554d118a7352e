/*
 * Turns each IMeApiController call into a network action object, configures it and hands it to
 * initAction, inherited from AbsApiController; each method returns initAction's int result.
 * Configuration takes one of three forms: setters on the action, a query map passed to
 * prepareAction, or a request entity builder passed to initEntity. The class keeps no mutable
 * state of its own; the constructor only passes the Handler, the action controller and the "me"
 * path segment to the base class. getScheduledActionId separately maps contact uploads to fixed
 * negative IDs, chosen by the source stored on the PostContacts action.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import android.os.Handler;
import android.text.TextUtils;

import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.enums.FeedType;
import co.midalor.sdk.internal.net.action.v2.enums.OrderType;
import co.midalor.sdk.internal.net.action.v2.me.pojo.DeleteContactRequestEntity;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeApiController extends AbsApiController<IMeApiResponseProcessor> implements IMeApiController {
    /**
     * Fixed IDs returned by getScheduledActionId for PostContacts actions, one per contact source.
     * All are negative and distinct from each other and from NOT_SPECIFIED.
     */
    public static final int FACEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID = -100;
    public static final int GPLUS_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID = -101;
    public static final int PHONEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID = -102;
    private static final String PATH_SEGMENT = "me";
    /**
     * Sentinel for an absent int argument or ID. addIntValueToMapProcedure drops any value equal
     * to it, and getScheduledActionId returns it when no scheduled ID applies.
     */
    private static final int NOT_SPECIFIED = -1;

    public MeApiController(Handler handler, IActionController controller) {
        super(handler, controller, PATH_SEGMENT);
    }

    public int putMe(PutMe.PutMeRequestEntityBuilder requestBuilder) {
        PutMe action = new PutMe();

        action.initEntity(requestBuilder);

        return initAction(action);
    }

    public int getAchievements() {
        return initAction(new GetAchievements());
    }

    public int deleteAchievement(String uuid) {
        DeleteAchievement action = new DeleteAchievement();

        action.setAchievementUuid(uuid);

        return initAction(action);
    }

    public int getLeaderboards() {
        return initAction(new GetLeaderboards());
    }

    /**
     * Adds value as a decimal string under key unless the map is null, the key is null or empty,
     * or the value is -1. For example, page 3 becomes "page" -> "3", while 0 is still sent as "0".
     */
    private void addIntValueToMapProcedure(Map<String, String> map, String key, int value) {
        if (map != null) {
            if (value != NOT_SPECIFIED && !TextUtils.isEmpty(key)) {
                map.put(key, Integer.toString(value));
            }
        }
    }

    public int getLeaderboard(String key) {
        GetLeaderboard action = new GetLeaderboard();

        action.setKey(key);

        return initAction(action);
    }

    /**
     * Shared body of the five public leaderboard-score methods. Each optional int becomes a query
     * value only when it isn't -1, and uuid only when it is non-empty. For
     * getLeaderboardScoresForUserAdjacent("k", "u1", 5, true) the map ends up as user_uuid=u1 and
     * adjacent=5, with page, page_size and score left out.
     */
    private int getLeaderboardScores(String key, int page, int posPerPage, String uuid, int score, int adjacent,
            boolean contactsOnly) {
        GetLeaderboardScores action = new GetLeaderboardScores();

        // The leaderboard key and the contactsOnly flag are set on the action itself, not in the
        // query map.
        action.setLeaderboardKey(key);
        action.setContactsOnly(contactsOnly);

        Map<String, String> map = new HashMap<String, String>();

        addIntValueToMapProcedure(map, "page", page);
        addIntValueToMapProcedure(map, "page_size", posPerPage);

        if (!TextUtils.isEmpty(uuid)) {
            map.put("user_uuid", uuid);
        }

        addIntValueToMapProcedure(map, "score", score);
        addIntValueToMapProcedure(map, "adjacent", adjacent);

        action.prepareAction(map);

        return initAction(action);
    }

    /**
     * Paged form: no user, score or adjacent count is sent.
     */
    public int getLeaderboardScores(String key, int page, int posPerPage, boolean contactsOnly) {
        return getLeaderboardScores(key, page, posPerPage, null, NOT_SPECIFIED, NOT_SPECIFIED, contactsOnly);
    }

    public int getLeaderboardScoresForUser(String key, String uuid, int posPerPage, boolean contactsOnly) {
        return getLeaderboardScores(key, NOT_SPECIFIED, posPerPage, uuid, NOT_SPECIFIED, NOT_SPECIFIED, contactsOnly);
    }

    public int getLeaderboardScoresForUserAdjacent(String key, String uuid, int count, boolean contactsOnly) {
        return getLeaderboardScores(key, NOT_SPECIFIED, NOT_SPECIFIED, uuid, NOT_SPECIFIED, count, contactsOnly);
    }

    /**
     * Score-based lookups always query the full leaderboard, passing contactsOnly as false.
     */
    public int getLeaderboardScoresForScore(String key, int score, int posPerPage) {
        return getLeaderboardScores(key, NOT_SPECIFIED, posPerPage, null, score, NOT_SPECIFIED, false);
    }

    public int getLeaderboardScoresForScoreAdjacent(String key, int score, int count) {
        return getLeaderboardScores(key, NOT_SPECIFIED, NOT_SPECIFIED, null, score, count, false);
    }

    /**
     * Wraps the token in a request entity builder; postFacebookContacts reuses the same builder
     * type.
     */
    public int postFacebookToken(String token) {
        PostFacebookToken action = new PostFacebookToken();
        PostFacebookToken.PostFacebookTokenRequestEntityBuilder entity =
                new PostFacebookToken.PostFacebookTokenRequestEntityBuilder();

        entity.setFacebookToken(token);

        action.initEntity(entity);

        return initAction(action);
    }

    public int getNextAchievement() {
        return initAction(new GetNextAchievement());
    }

    /**
     * Query values come from the builder's getQueryMap, so only options set on it are sent, and
     * builder must not be null.
     */
    public int getFeedsByQuery(FeedType feedType, GetFeedsRequestBuilder builder) {
        GetActivities action = new GetActivities();

        action.setFeedType(feedType);
        action.prepareAction(builder.getQueryMap());

        return initAction(action);
    }

    public int getAchievementNextContacts() {
        return initAction(new GetAchievementNextContacts());
    }

    public int getFriendsListForApplication(String appUuid) {
        GetFriendsForApplication action = new GetFriendsForApplication();

        action.setAppUuid(appUuid);

        return initAction(action);
    }

    public int postFbBrag(String fbToken, String message) {
        PostFbBrag action = new PostFbBrag();
        PostFbBrag.PostFbBragRequestEntityBuilder entity = new PostFbBrag.PostFbBragRequestEntityBuilder();

        entity.setFbToken(fbToken).setMessage(message);
        action.initEntity(entity);

        return initAction(action);
    }

    public int postActivityBrags(String messageType, List<String> recipientsList) {
        PostActivityBrags action = new PostActivityBrags();
        PostActivityBrags.PostActivityBragEntityBuilder builder = new PostActivityBrags.PostActivityBragEntityBuilder();
        builder.setMessageType(messageType).setRecipientsList(recipientsList);
        action.initEntity(builder);
        return initAction(action);
    }

    /**
     * The rawtypes and unchecked warnings come from holding the different builder types in one raw
     * IAction.RequestEntityBuilder variable.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public int postContacts(String appUUID, ContactsSource source, ContactsPostField fieldName, List<String> contacts) {
        PostContacts action = null;
        IAction.RequestEntityBuilder entityBuilder = null;
        // Each branch sets the source on the action before initAction, because
        // getScheduledActionId later reads it to pick a schedule ID.
        switch (source) {
            case CONTACTS:
            case GG:
                action = new PostContacts();

                entityBuilder = new PostContacts.PostContactsRequestEntityBuilder();

                // For CONTACTS and GG, the field decides which list setter receives contacts. Each
                // of these cases returns at once, so the shared tail after the outer switch is
                // never reached from here.
                switch (fieldName) {
                    case EMAILS:
                        ((PostContacts.PostContactsRequestEntityBuilder) entityBuilder).setSources(source).setEmails(
                                contacts);

                        action.setSource(source);

                        action.initEntity(entityBuilder);

                        return initAction(action);
                    case USERNAMES:
                        ((PostContacts.PostContactsRequestEntityBuilder) entityBuilder).setSources(source).setUsers(
                                contacts);

                        action.setSource(source);

                        action.initEntity(entityBuilder);

                        return initAction(action);
                    case UUIDS:
                        ((PostContacts.PostContactsRequestEntityBuilder) entityBuilder).setSources(source).setUUIDs(
                                contacts);

                        action.setSource(source);

                        action.initEntity(entityBuilder);

                        return initAction(action);
                    // Any other field sends a builder on which nothing was set, not even the
                    // source.
                    default:
                        action.setSource(source);
                        action.initEntity(entityBuilder);

                        return initAction(action);
                }
            // Facebook uploads take the token from the source's extra data; contacts and appUUID
            // are not used.
            case FACEBOOK:
                action = new PostContacts();
                entityBuilder = new PostContacts.PostFacebookContactsRequestEntityBuilder();
                ((PostContacts.PostFacebookContactsRequestEntityBuilder) entityBuilder)
                        .setFacebookToken(source.getExtraData());

                break;
            // GPLUS uploads also carry appUUID in the body, unlike the Facebook case.
            case GPLUS:
                action = new PostContacts();
                entityBuilder = new PostContacts.PostGplusContactsRequestEntityBuilder();
                ((PostContacts.PostGplusContactsRequestEntityBuilder) entityBuilder)
                        .setGplusToken(source.getExtraData());
                ((PostContacts.PostGplusContactsRequestEntityBuilder) entityBuilder).setAppUUID(appUUID);
                break;
            default:
                break;
        }
        // Reached only from the FACEBOOK, GPLUS and default branches. The source is set before
        // initAction for the same scheduling reason as in the inner cases.
        action.setSource(source);

        action.initEntity(entityBuilder);

        return initAction(action);
    }

    /**
     * Sends with_third_party only when thirdParty is non-null. Otherwise prepareAction is never
     * called, and the action gets no query map from here.
     */
    @Override
    public int getContacts(String thirdParty) {
        GetContacts action = new GetContacts();
        if (thirdParty != null) {
            Map<String, String> queryMap = new HashMap<String, String>(2);
            queryMap.put("with_third_party", thirdParty);
            action.prepareAction(queryMap);
        }
        return initAction(action);
    }

    /**
     * Unlike the one-argument form, offset and limit are always sent and prepareAction is always
     * called, even when thirdParty is null.
     */
    @Override
    public int getContacts(String thirdParty, int limit, int offset) {
        GetContacts action = new GetContacts();
        Map<String, String> queryMap = new HashMap<String, String>(2);
        if (thirdParty != null) {
            queryMap.put("with_third_party", thirdParty);
        }
        queryMap.put("offset", Integer.toString(offset));
        queryMap.put("limit", Integer.toString(limit));
        action.prepareAction(queryMap);
        return initAction(action);
    }

    @Override
    public int getFacebookContacts() {
        GetFacebookContacts action = new GetFacebookContacts();

        return initAction(action);
    }

    /**
     * All three values are always put, with no -1 filtering, so offset -1 is sent as "-1" and a
     * null appUuid is stored as a null value.
     */
    @Override
    public int getMeGameRecommendations(String appUuid, int limit, int offset) {
        GetMeGameRecommendations action = new GetMeGameRecommendations();

        Map<String, String> queryMap = new HashMap<String, String>(2);

        queryMap.put("offset", Integer.toString(offset));
        queryMap.put("limit", Integer.toString(limit));
        queryMap.put("app_uuid", appUuid);

        action.prepareAction(queryMap);
        return initAction(action);
    }

    @Override
    public int getGifts() {
        GetGifts action = new GetGifts();

        return initAction(action);
    }

    @Override
    public int getGiftsCount() {
        GetGiftsCount action = new GetGiftsCount();

        return initAction(action);
    }

    /**
     * The action's constructor receives the gift UUID, type key and recipient UUIDs directly; no
     * builder is used.
     */
    @Override
    public int sendGift(String giftUuid, String giftTypeKey, List<String> giftee_uuids) {
        return initAction(new SendGift(giftUuid, giftTypeKey, giftee_uuids));
    }

    @Override
    public int requestGift(String giftUuid, String giftTypeKey, List<String> requestees_uuids) {
        return initAction(new RequestGift(giftUuid, giftTypeKey, requestees_uuids));
    }

    @Override
    public int getGiftRequests() {
        return initAction(new GetGiftRequests());
    }

    /**
     * The image URL is set on the action, not in the entity builder that carries the message and
     * token.
     */
    @Override
    public int postFacebookMessageWithMedia(String token, String facebookMessage, String imageUrl) {
        PostFacebookMessageWithMedia action = new PostFacebookMessageWithMedia();

        PostFacebookMessageWithMedia.PostFacebookMessageWithMediaEntityBuilder builder =
                new PostFacebookMessageWithMedia.PostFacebookMessageWithMediaEntityBuilder();
        builder.setFacebookMessage(facebookMessage).setToken(token);
        action.setImageUrl(imageUrl);
        action.initEntity(builder);

        return initAction(action);
    }

    /**
     * Only the image URL is given; no request entity is set for this action here.
     */
    @Override
    public int postProfileImage(String imageUrl) {
        PostMeProfileImageUpload action = new PostMeProfileImageUpload();
        action.setImageUrl(imageUrl);
        return initAction(action);
    }

    /**
     * Reuses PostFacebookToken's builder for the body, so this request sends the same token field
     * as postFacebookToken, but through PostMeFacebookContacts.
     */
    public int postFacebookContacts(String facebookToken) {
        PostMeFacebookContacts action = new PostMeFacebookContacts();
        PostFacebookToken.PostFacebookTokenRequestEntityBuilder entity =
                new PostFacebookToken.PostFacebookTokenRequestEntityBuilder();
        entity.setFacebookToken(facebookToken);
        action.initEntity(entity);

        return initAction(action);
    }

    /**
     * As in the Facebook variant, imageUrl goes on the action, while the message, token key and
     * token secret go in the builder.
     */
    @Override
    public int postTwitterMessageWithMedia(String tokenkey, String tokesecret, String twitterMessage, String imageUrl) {
        PostTwitterMessageWithMedia action = new PostTwitterMessageWithMedia();

        PostTwitterMessageWithMedia.PostTwitterMessageWithMediaEntityBuilder builder =
                new PostTwitterMessageWithMedia.PostTwitterMessageWithMediaEntityBuilder();
        builder.setTwitterMessage(twitterMessage).setTokenKey(tokenkey).setTokenSecret(tokesecret);
        action.setImageUrl(imageUrl);
        action.initEntity(builder);

        return initAction(action);
    }

    @Override
    public int postTwitterMessage(String tokenkey, String tokesecret, String twitterMessage) {

        PostTwitterMessage action = new PostTwitterMessage();

        PostTwitterMessage.PostTwitterMessageEntityBuilder builder =
                new PostTwitterMessage.PostTwitterMessageEntityBuilder();
        builder.setTwitterMessage(twitterMessage).setTokenKey(tokenkey).setTokenSecret(tokesecret);
        action.initEntity(builder);

        return initAction(action);
    }

    /**
     * Maps a PostContacts action to its schedule ID by the source set in postContacts: CONTACTS
     * gives -102, GPLUS -101 and FACEBOOK -100. Any other source, such as GG, and any other action
     * type give -1.
     */
    @Override
    public int getScheduledActionId(IAction<?> action) {
        if (action instanceof PostContacts) {
            PostContacts postContactsAction = (PostContacts) action;
            switch (postContactsAction.getSource()) {
            case CONTACTS:
                return PHONEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID;
            case GPLUS:
                return GPLUS_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID;
            case FACEBOOK:
                return FACEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID;
            default:
                break;
            }
        }
        return NOT_SPECIFIED;
    }

    /**
     * Collects optional feed query options, and getQueryMap sends each only when it is set, so a
     * fresh builder yields an empty map. addTimeOffset and addOrder return the builder for
     * chaining; setAnchorUUID does not.
     */
    public static class GetFeedsRequestBuilder {
        private static final String ANCHOR_UUID_QPARAM = "anchorUUID";
        private static final String TIME_OFFSET_QPARAM = "time_offset";
        private static final String ORDER_QPARAM = "order";
        /**
         * Marks the time offset as unset, so an explicit offset of -1 is never sent.
         */
        private static final int DEF_TIMEOFFSET = -1;

        private String anchorUUID;
        private int timeOffset = DEF_TIMEOFFSET;
        private OrderType order;

        int getTimeOffset() {
            return timeOffset;
        }

        public GetFeedsRequestBuilder addTimeOffset(int timeOffset) {
            this.timeOffset = timeOffset;
            return this;
        }

        OrderType getOrder() {
            return order;
        }

        public GetFeedsRequestBuilder addOrder(OrderType order) {
            this.order = order;
            return this;
        }

        String getAnchorUUID() {
            return anchorUUID;
        }

        /**
         * @param anchorUUID - if not empty will be passed to backend
         */
        public void setAnchorUUID(String anchorUUID) {
            this.anchorUUID = anchorUUID;
        }

        /**
         * For example, addTimeOffset(30) with no anchor and no order gives just time_offset=30. An
         * order is sent by its enum constant name.
         */
        public Map<String, String> getQueryMap() {
            Map<String, String> map = new HashMap<String, String>();
            if (!TextUtils.isEmpty(anchorUUID)) {
                map.put(ANCHOR_UUID_QPARAM, anchorUUID);
            }
            if (timeOffset != DEF_TIMEOFFSET) {
                map.put(TIME_OFFSET_QPARAM, Integer.toString(timeOffset));
            }
            if (order != null) {
                map.put(ORDER_QPARAM, order.name());
            }
            return map;
        }

    }

    /**
     * All three options are set on the action; how they reach the request is up to
     * GetMeUsersByAppUuid.
     */
    @Override
    public int getRandomUsersForApplication(String appUuid, boolean excludeContacts, int limit) {
        GetMeUsersByAppUuid action = new GetMeUsersByAppUuid();
        action.setAppUuid(appUuid);
        action.setExcludeContacts(excludeContacts);
        action.setLimit(limit);
        return initAction(action);
    }

    /**
     * Builds the body directly: a User holding only the UUID goes into a
     * DeleteContactRequestEntity.
     */
    @Override
    public int deleteContact(String userUuid) {
        final DeleteContactRequestEntity entity = new DeleteContactRequestEntity();
        User user = new User();
        user.setUuid(userUuid);

        entity.setUser(user);
        DeleteContact action = new DeleteContact();
        // This builder returns the same prebuilt entity every time its init method runs, instead
        // of creating a new one.
        action.initEntity(new IAction.RequestEntityBuilder<DeleteContactRequestEntity>() {

            @Override
            public DeleteContactRequestEntity initRequestEntityBuilder() {
                return entity;
            }

        });
        return initAction(action);
    }

    @Override
    public int sendGiftToExternalContacts(String giftTypeKey, List<String> fbIds, List<String> gplusIds) {
        return initAction(new SendGiftExternal(giftTypeKey, fbIds, gplusIds));
    }

    /**
     * The argument order differs here: the PostGiftContent constructor takes source, count,
     * externalId, then giftTypeKey.
     */
    @Override
    public int attachGiftTypeForExternalIdsWithKey(String giftTypeKey, String externalId, int count, String source) {
        return initAction(new PostGiftContent(source, count, externalId, giftTypeKey));
    }

    /**
     * Both identity methods build the same action, and the boolean picks application scope: false
     * here, true in fetchIdentitiesForApplication.
     */
    @Override
    public int fetchIdentities() {
        return initAction(new GetIdentities(false));
    }

    @Override
    public int fetchIdentitiesForApplication() {
        return initAction(new GetIdentities(true));
    }

}
