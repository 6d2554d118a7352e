/*
 * Declares the requests the client can make about the current user's account: profile,
 * achievements, leaderboards, social posts, contacts, gifts and identities. Each method returns an
 * int. MeApiController's implementation returns whatever initAction gives for the action it
 * builds. Results arrive separately through IMeApiResponseProcessor callbacks.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.enums.FeedType;

import java.util.List;

public interface IMeApiController {
    int putMe(PutMe.PutMeRequestEntityBuilder entity);

    int getAchievements();

    int deleteAchievement(String uuid);

    int getLeaderboards();

    int getLeaderboard(String key);

    /**
     * In the implementation, page and posPerPage go out as the page and page_size query values,
     * and passing -1 for either leaves it out of the request.
     */
    int getLeaderboardScores(String key, int page, int posPerPage, boolean contactsOnly);

    int getLeaderboardScoresForUser(String key, String uuid, int posPerPage, boolean contactsOnly);

    /**
     * count is sent as the adjacent query value alongside user_uuid, and no page or page size is
     * sent.
     */
    int getLeaderboardScoresForUserAdjacent(String key, String uuid, int count, boolean contactsOnly);

    /**
     * The two score-based variants take no contactsOnly flag; the implementation always passes
     * false.
     */
    int getLeaderboardScoresForScore(String key, int score, int posPerPage);

    int getLeaderboardScoresForScoreAdjacent(String key, int score, int count);

    int getNextAchievement();

    int postFacebookToken(String token);

    int getAchievementNextContacts();

    int getFriendsListForApplication(String app_uuid);

    int postFbBrag(String token, String message);

    int postActivityBrags(String msgType, List<String> recipients);

    int getFeedsByQuery(FeedType feedType, MeApiController.GetFeedsRequestBuilder builder);

    int getContacts(String thirdParty);

    int getContacts(String thirdParty, int limit, int offset);

    int getFacebookContacts();

    int getMeGameRecommendations(String appUuid, int limit, int offset);

    int getGifts();

    int getGiftsCount();

    int sendGift(String giftUuid, String giftTypeKey, List<String> users);

    int requestGift(String giftUuid, String giftTypeKey, List<String> users);

    int getGiftRequests();

    int postFacebookMessageWithMedia(String token, String facebookMessage, String imageUrl);

    int postFacebookContacts(String facebookToken);

    int postTwitterMessageWithMedia(String tokenkey, String tokesecret, String twitterMessage, String imageUrl);

    int postTwitterMessage(String tokenkey, String tokesecret, String twitterMessage);

    /**
     * source picks the request body. For CONTACTS and GG, field picks whether argument is sent as
     * emails, usernames or UUIDs. FACEBOOK and GPLUS take their token from the source's extra data
     * and ignore argument.
     */
    int postContacts(String appUUID, ContactsSource source, ContactsPostField field, List<String> argument);

    int postProfileImage(String imageUrl);

    int getRandomUsersForApplication(String appUuid, boolean excludeContacts, int limit);

    int deleteContact(String userUuid);

    int sendGiftToExternalContacts(String giftTypeKey, List<String> fbIds, List<String> gplusIds);

    int attachGiftTypeForExternalIdsWithKey(String giftTypeKey, String externalId, int count, String source);

    /**
     * Get identities of user regardless of application.
     */
    int fetchIdentities();

    /**
     * Get identities of user that is registered for current application.
     */
    int fetchIdentitiesForApplication();
}
