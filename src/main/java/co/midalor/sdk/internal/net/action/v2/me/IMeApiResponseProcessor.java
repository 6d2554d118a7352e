/*
 * Receives the parsed result of each request MeApiController can issue, one callback per action
 * type, on top of the callbacks inherited from IBaseResponseProcessor. Callback names match the
 * action classes the controller builds, not the controller's method names. Callbacks typed with
 * BaseResponseEntity get only that common response type, with no endpoint-specific entity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import android.os.Bundle;

import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementNextContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetActivitiesByQueryResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetFacebookContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetFriendsForApplicationResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftRequestsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftsCountResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetIdentitiesResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardScoresResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetMeGameRecommendationsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetNextAchievementResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetUsersByAppUuidResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostMeFacebookContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PutMeResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.RequestGiftResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftExternalResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.IBaseResponseProcessor;

public interface IMeApiResponseProcessor extends IBaseResponseProcessor {
    /**
     * PutMe and PostMeProfileImageUpload both receive a PutMeResponseEntity, so code handling the
     * updated user can serve both.
     */
    void PutMe(final PutMeResponseEntity resp);

    void GetAchievements(GetAchievementsResponseEntity resp);

    void DeleteAchievement(BaseResponseEntity resp);

    void GetLeaderboards(final GetLeaderboardsResponseEntity resp);

    void GetLeaderboard(GetLeaderboardResponseEntity resp);

    /**
     * Only this callback and GetFriendsForApplication also receive a Bundle extra alongside the
     * entity.
     */
    void GetLeaderboardScores(GetLeaderboardScoresResponseEntity resp, Bundle extra);

    void GetNextAchievement(GetNextAchievementResponseEntity resp);

    void PostFacebookToken(FacebookResponseEntity resp);

    void GetAchievementNextContacts(GetAchievementNextContactsResponseEntity resp);

    void GetFriendsForApplication(GetFriendsForApplicationResponseEntity resp, Bundle extra);

    void PostFbBrag(BaseResponseEntity resp);

    void PostActivityBrags(BaseResponseEntity resp);

    /**
     * Named after the GetActivities action that MeApiController.getFeedsByQuery builds, whatever
     * FeedType was requested.
     */
    void GetActivities(GetActivitiesByQueryResponseEntity responseEntity);

    void GetContacts(GetContactsResponseEntity getContacts);

    /**
     * Result of getFacebookContacts. The result of posting a Facebook token for contacts comes
     * separately through PostMeFacebookContacts.
     */
    void GetFacebookContacts(GetFacebookContactsResponseEntity resp);

    void GetMeGameRecommendations(GetMeGameRecommendationsResponseEntity resp);

    void GetGifts(GetGiftsResponseEntity resp);

    void GetGiftRequests(GetGiftRequestsResponseEntity getGiftRequestsResponseEntity);

    void GetGiftsCount(GetGiftsCountResponseEntity getGiftsCountResponseEntity);

    void SendGift(SendGiftResponseEntity resp);

    void RequestGift(RequestGiftResponseEntity resp);

    void PostFacebookMessageWithMedia(BaseResponseEntity resp);

    void PostMeFacebookContacts(PostMeFacebookContactsResponseEntity resp);

    void PostTwitterMessageWithMedia(BaseResponseEntity resp);

    void PostTwitterMessage(BaseResponseEntity resp);

    void PostContacts(BaseResponseEntity resp);

    void PostMeProfileImageUpload(PutMeResponseEntity resp);

    /**
     * Result of getRandomUsersForApplication, named after its GetMeUsersByAppUuid action.
     */
    void GetMeUsersByAppUuid(GetUsersByAppUuidResponseEntity resp);

    void DeleteContact(BaseResponseEntity resp);

    void SendGiftExternal(SendGiftExternalResponseEntity resp);

    /**
     * Result of attachGiftTypeForExternalIdsWithKey, named after its PostGiftContent action.
     */
    void PostGiftContent(BaseResponseEntity resp);

    /**
     * GetIdentities and GetApplicationIdentities share one entity type. The controller builds the
     * same GetIdentities action, with false for fetchIdentities and true for
     * fetchIdentitiesForApplication.
     */
    void GetIdentities(GetIdentitiesResponseEntity resp);

    void GetApplicationIdentities(GetIdentitiesResponseEntity resp);
}
