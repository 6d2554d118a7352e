/*
 * Serves the signed-in user's "me" data (profile, achievements, leaderboards, contacts, friends,
 * gifts, activity feeds, social posts and identities). Each public method either forwards a
 * request to the MeApiController supplied by the session mediator, or, when offline or for a
 * *FromCache variant, builds a response container from RaveMeCache and publishes it at once.
 * Server replies come back through the inner MyResponseProcessor, which for many fetches writes
 * the data into that same cache before publishing it, so later cache reads return the last
 * successful fetch. Results are published with operation id -1 and errors through publishError.
 * Both delete methods clear the cache entry before sending the request.
 */
package co.midalor.sdk.internal;

import android.os.Bundle;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.dao.LeaderboardView;
import co.midalor.sdk.internal.dao.Score;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.enums.FeedType;
import co.midalor.sdk.internal.net.action.v2.me.GetFriendsForApplication;
import co.midalor.sdk.internal.net.action.v2.me.IMeApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.me.MeApiController;
import co.midalor.sdk.internal.net.action.v2.me.PutMe;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ContainerForGetContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ContainerForGetFacebookContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ContainerForGetGiftRequestResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ContainerForGetGiftsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ContainerGetMeGameRecommendationsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookErrorEntity;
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
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The generic arguments tie the base manager to the Me response-processor interface and to
 * MeApiController, which both getApiController and getResponseProcessor below return.
 */
public class RaveMeManager extends RaveBaseManager<IMeApiResponseProcessor, MeApiController>
{
   private static final String TAG = RaveMeManager.class.getSimpleName();
   /**
    * Operation id passed with every result this class publishes; no call here uses any other id.
    */
   private static final int DEF_OP_ID = -1;

   /**
    * Created once in the constructor and shared by both sides: request methods read it for offline
    * and cache variants and delete from it, while MyResponseProcessor writes fetched data into it.
    */
   private RaveMeCache cache;

   /**
    * Returns the same instance held in the field; deleteContact also goes through this getter.
    */
   public RaveMeCache getCache()
   {
      return cache;
   }

   public RaveMeManager(final RaveSessionMediator mediator)
   {
      super(mediator);
      // The cache gets the same mediator as the base manager.
      cache = new RaveMeCache(mediator);
   }

   /**
    * Copies the profile fields of the given User into a request builder; the reply arrives in
    * PutMe, which publishes the returned User without caching it.
    */
   public void putMe(User user)
   {
      PutMe.PutMeRequestEntityBuilder builder = new PutMe.PutMeRequestEntityBuilder();
      // An empty gender is sent as null, so "" and null both reach the builder as null, while any
      // other value passes through unchanged.
      builder.setBirthdate(user.getBirthdate()).setDisplayName(user.getDisplayName()).setRealName(user.getName()).setUserName(user.getUsername()).setEmail(user.getEmail()).setGender("".equals(user.getGender()) ? null : user.getGender());

      mMediator.getApiController(MeApiController.class).putMe(builder);
   }

   public void getAchievements()
   {
      mMediator.getApiController(MeApiController.class).getAchievements();
   }

   /**
    * The cache entry is removed before the request is sent, so cached reads stop returning it
    * while the call is still pending; the Error callback only publishes the error and does not put
    * it back.
    */
   public void deleteAchievement(String achievementUuid)
   {
      cache.deleteAchievement(achievementUuid);
      mMediator.getApiController(MeApiController.class).deleteAchievement(achievementUuid);
   }

   public void getLeaderboards()
   {
      mMediator.getApiController(MeApiController.class).getLeaderboards();
   }

   /**
    * Resolves cached scores in three lookups: the leaderboard by key, then the view matching every
    * paging and filter argument, then that view's scores by its id. Returns null when the
    * leaderboard is not cached or no view matches; otherwise returns whatever list the cache holds
    * for that view.
    */
   private List<Score> getCachedScores(String leaderboardKey, int page, int itemsPerPage, String type, int score, int adjacent, boolean friendsOnly)
   {
      List<Score> scores = null;
      Leaderboard lb = cache.loadLeaderboardByKey(leaderboardKey);
      if (lb != null)
      {
         LeaderboardView lv = cache.loadLeaderboardView(leaderboardKey, page, itemsPerPage, type, score, adjacent, friendsOnly);
         if (lv != null)
         {
            scores = cache.loadScoresByLeaderboardViewId(lv.getId());
         }
      }
      return scores;
   }

   public void getLeaderboard(String leaderboardKey)
   {
      mMediator.getApiController(MeApiController.class).getLeaderboard(leaderboardKey);
   }

   /**
    * This and the following score queries only forward their arguments; each reply is handled by
    * GetLeaderboardScores, which caches it as a leaderboard view.
    */
   public void getLeaderboardScores(String leaderboardKey, int page, int itemsPerPage, boolean friendsOnly)
   {
      mMediator.getApiController(MeApiController.class).getLeaderboardScores(leaderboardKey, page, itemsPerPage, friendsOnly);
   }

   public void getLeaderboardScoresForUser(String leaderboardKey, String userUuid, int itemsPerPage, boolean friendsOnly)
   {
      mMediator.getApiController(MeApiController.class).getLeaderboardScoresForUser(leaderboardKey, userUuid, itemsPerPage, friendsOnly);
   }

   public void getLeaderboardScoresForUserAdjacent(String leaderboardKey, String userUuid, int adjacent, boolean friendsOnly)
   {
      mMediator.getApiController(MeApiController.class).getLeaderboardScoresForUserAdjacent(leaderboardKey, userUuid, adjacent, friendsOnly);
   }

   public void getLeaderboardScoresForScore(String leaderboardKey, int score, int itemsPerPage)
   {
      mMediator.getApiController(MeApiController.class).getLeaderboardScoresForScore(leaderboardKey, score, itemsPerPage);
   }

   public void getLeaderboardScoresForScoreAdjacent(final String leaderboardKey, final int score, final int adjacent)
   {
      mMediator.getApiController(MeApiController.class).getLeaderboardScoresForScoreAdjacent(leaderboardKey, score, adjacent);
   }

   /**
    * The reply is published as the whole FacebookResponseEntity by PostFacebookToken.
    */
   public void setFacebookToken(String fbAccessToken)
   {
      mMediator.getApiController(MeApiController.class).postFacebookToken(fbAccessToken);
   }

   public void getNextAchievement()
   {
      mMediator.getApiController(MeApiController.class).getNextAchievement();
   }

   /**
    * The count reply is published but never cached.
    */
   public void getGiftsCount()
   {
      mMediator.getApiController(MeApiController.class).getGiftsCount();
   }

   public void getActivityByQuery(FeedType feedType, MeApiController.GetFeedsRequestBuilder feedsRequestBuilder)
   {
      mMediator.getApiController(MeApiController.class).getFeedsByQuery(feedType, feedsRequestBuilder);
   }

   /**
    * The reply handler reads appUuid back from the request action, so cached friends end up stored
    * under the same app id that getFriendsForApplicationFromCache looks up.
    */
   public void getFriendsForApplication(String appUuid)
   {
      mMediator.getApiController(MeApiController.class).getFriendsListForApplication(appUuid);
   }

   /**
    * Publishes synchronously from the cache, wrapping the friends in a contacts container with
    * operation id -1; no request is made.
    */
   public void getFriendsForApplicationFromCache(String appUuid)
   {
      ContainerForGetContactsResponseEntity data = new ContainerForGetContactsResponseEntity();
      data.setUsers(cache.loadFriends(appUuid));
      publishOperationResult(DEF_OP_ID, data);
   }

   public void getAchievementNextContacts()
   {
      mMediator.getApiController(MeApiController.class).getAchievementNextContacts();
   }

   public void postFbBrag(String message)
   {
      // The Facebook token is read from the authentication manager at call time, not stored.
      final String fbToken = MidaLor.authenticationManager.getCurrentTokenFrom("Facebook");
      mMediator.getApiController(MeApiController.class).postFbBrag(fbToken, message);
   }

   public void postActivityBrags(String activityUuid, List<String> recipients)
   {
      mMediator.getApiController(MeApiController.class).postActivityBrags(activityUuid, recipients);
   }

   public void postContacts(ContactsSource source, ContactsPostField field, List<String> users)
   {
      // Must run before the request, because it attaches the current Facebook or Google+ token to
      // the source value that postContacts sends.
      prepareContactsSource(source);
      mMediator.getApiController(MeApiController.class).postContacts(RaveSettings.get(RaveSettings.General.ApplicationID), source, field, users);
   }

   /**
    * Offline, the apps come from the cache and are published at once. Online, the controller
    * receives limit before offset, the reverse of the cache call, so both branches get the same
    * values in their own order.
    */
   public void getGameRecommendations(int offset, int limit)
   {
      if (MidaLor.isOfflineMode())
      {
         ContainerGetMeGameRecommendationsResponseEntity data = new ContainerGetMeGameRecommendationsResponseEntity();
         data.setApplications(cache.loadApps(offset, limit));
         publishOperationResult(DEF_OP_ID, data);
      }
      else
      {
         mMediator.getApiController(MeApiController.class).getMeGameRecommendations(RaveSettings.get(RaveSettings.General.ApplicationID), limit, offset);
      }
   }

   /**
    * Offline, this is the same as getGiftsFromCache; online, the reply is cached by GetGifts.
    */
   public void getGifts()
   {
      if (MidaLor.isOfflineMode())
      {
         getGiftsFromCache();
      }
      else
      {
         mMediator.getApiController(MeApiController.class).getGifts();
      }
   }

   public void getGiftsFromCache()
   {
      ContainerForGetGiftsResponseEntity data = new ContainerForGetGiftsResponseEntity();
      data.setGifts(cache.loadGifts());
      publishOperationResult(DEF_OP_ID, data);
   }

   /**
    * Exactly one of id and key is non-null here: the id variant passes a null key and
    * sendGiftByKey passes a null id.
    */
   public void sendGiftById(String id, List<String> users)
   {
      mMediator.getApiController(MeApiController.class).sendGift(id, null, users);
   }

   public void sendGiftByKey(String key, List<String> users)
   {
      mMediator.getApiController(MeApiController.class).sendGift(null, key, users);
   }
   
   /**
    * Splits contacts by their external ids. For example, A with only a Facebook id, B with
    * Facebook and Google+ ids, and C with neither give fbUids [A's id, B's id] and gpUids [B's
    * id]. C is dropped, and both lists are sent even when empty.
    */
   public void sendGiftExternalByKey(String key, List<RaveContact> contacts)
   {
      List<String> fbUids = new ArrayList<String>();
      List<String> gpUids = new ArrayList<String>();
      for (RaveContact contact : contacts)
      {
         String fbUid = contact.getExternalIds().get("Facebook");
         String gpUid = contact.getExternalIds().get("Google+");
         if (fbUid != null)
         {
            fbUids.add(fbUid);
         }
         if (gpUid != null)
         {
            gpUids.add(gpUid);
         }
      }
      mMediator.getApiController(MeApiController.class).sendGiftToExternalContacts(key, fbUids, gpUids);
   }

   /**
    * Unlike getGifts, this always goes to the network; the cached copy is only read by
    * getGiftRequestsFromCache.
    */
   public void getGiftRequests()
   {
      mMediator.getApiController(MeApiController.class).getGiftRequests();
   }

   public void getGiftRequestsFromCache()
   {
      ContainerForGetGiftRequestResponseEntity data = new ContainerForGetGiftRequestResponseEntity();
      data.setRequests(cache.loadGiftRequests());
      publishOperationResult(DEF_OP_ID, data);
   }

   public void requestGiftById(String id, List<String> users)
   {
      mMediator.getApiController(MeApiController.class).requestGift(id, null, users);
   }

   public void requestGiftByKey(String key, List<String> users)
   {
      mMediator.getApiController(MeApiController.class).requestGift(null, key, users);
   }

   public void postFacebookMessageWithImage(final String message, final String mediaUrl)
   {
      // The Facebook token is read at call time and passed with the message and media URL.
      mMediator.getApiController(MeApiController.class).postFacebookMessageWithMedia(MidaLor.authenticationManager.getCurrentTokenFrom("Facebook"), message, mediaUrl);
   }

   public void postTwitterMessageWithImage(final String message, final String mediaUrl)
   {
      // Twitter needs two tokens, the access token and the secret, and both are fetched from the
      // connected plugin before each post.
      final String accessToken = MidaLor.authenticationManager.getCurrentTokenFrom("Twitter", RaveConnectPlugin.RaveTokenType.ACCESS);
      final String secretToken = MidaLor.authenticationManager.getCurrentTokenFrom("Twitter", RaveConnectPlugin.RaveTokenType.SECRET);
      mMediator.getApiController(MeApiController.class).postTwitterMessageWithMedia(accessToken, secretToken, message, mediaUrl);
   }

   public void postTwitterMessage(final String message)
   {
      final String accessToken = MidaLor.authenticationManager.getCurrentTokenFrom("Twitter", RaveConnectPlugin.RaveTokenType.ACCESS);
      final String secretToken = MidaLor.authenticationManager.getCurrentTokenFrom("Twitter", RaveConnectPlugin.RaveTokenType.SECRET);
      mMediator.getApiController(MeApiController.class).postTwitterMessage(accessToken, secretToken, message);
   }

   public void postProfileImage(final String mediaUrl)
   {
      mMediator.getApiController(MeApiController.class).postProfileImage(mediaUrl);
   }

   /**
    * Returns the int that fetchIdentities gives back; the identities themselves arrive later in
    * GetIdentities as merged identities.
    */
   public int getIdentities()
   {
      return mMediator.getApiController(MeApiController.class).fetchIdentities();
   }

   public int getIdentitiesForApplication()
   {
      return mMediator.getApiController(MeApiController.class).fetchIdentitiesForApplication();
   }

   /**
    * The public overloads all funnel into the private boxed version. The no-arg and String forms
    * leave limit and offset null, while the int forms always box both.
    */
   public void getContacts()
   {
      getContacts(null, null, null);
   }

   public void getContacts(final String lastModifiedTime)
   {
      getContacts(lastModifiedTime, null, null);
   }

   /**
    * Uses a default limit of 10, so getContacts(20) requests limit 10 from offset 20.
    */
   public void getContacts(final int offset)
   {
      getContacts(10, offset);
   }

   public void getContacts(final int limit, final int offset)
   {
      getContacts(null, Integer.valueOf(limit), Integer.valueOf(offset));
   }

   public void getContacts(final String lastModifiedTime, final int limit, final int offset)
   {
      getContacts(lastModifiedTime, Integer.valueOf(limit), Integer.valueOf(offset));
   }

   /**
    * Offline, contacts come from the cache and lastModifiedTime is ignored. Online, the short
    * controller call is chosen only when limit and offset are both null, which only the no-arg and
    * String overloads produce.
    */
   private void getContacts(final String lastModifiedTime, final Integer limit, final Integer offset)
   {
      if (MidaLor.isOfflineMode())
      {
         getContactsFromCache(limit, offset);
      }
      else
      {
         if (limit == null && offset == null)
         {
            mMediator.getApiController(MeApiController.class).getContacts(lastModifiedTime);
         }
         else
         {
            mMediator.getApiController(MeApiController.class).getContacts(lastModifiedTime, limit, offset);
         }
      }
   }

   /**
    * Unlike the brag and post methods, this takes the Facebook token from the caller instead of
    * the authentication manager.
    */
   public void postFacebookContacts(String fbAccessToken)
   {
      mMediator.getApiController(MeApiController.class).postFacebookContacts(fbAccessToken);
   }

   public void getFacebookContacts()
   {
      mMediator.getApiController(MeApiController.class).getFacebookContacts();
   }

   public void getContactsFromCache()
   {
      getContactsFromCache(null, null);
   }

   /**
    * Uses the same default limit of 10 as getContacts(int).
    */
   public void getContactsFromCache(final int offset)
   {
      getContactsFromCache(Integer.valueOf(10), Integer.valueOf(offset));
   }

   public void getContactsFromCache(final int limit, final int offset)
   {
      getContactsFromCache(Integer.valueOf(limit), Integer.valueOf(offset));
   }

   /**
    * Both null loads every cached contact; otherwise the paged cache query is used. Either way,
    * the result is published at once with operation id -1.
    */
   private void getContactsFromCache(final Integer limit, final Integer offset)
   {
      ContainerForGetContactsResponseEntity data = new ContainerForGetContactsResponseEntity();
      if (limit == null && offset == null)
      {
         data.setUsers(cache.loadContacts());
      }
      else
      {
         data.setUsers(cache.loadContacts(limit, offset));
      }
      publishOperationResult(DEF_OP_ID, data);
   }

   /**
    * Publishes cached Facebook contacts synchronously, in a container separate from the general
    * contacts one.
    */
   private void getFacebookContactsFromCache()
   {
      ContainerForGetFacebookContactsResponseEntity data = new ContainerForGetFacebookContactsResponseEntity();
      data.setUsers(cache.loadFacebookContacts());
      publishOperationResult(DEF_OP_ID, data);
   }

   /**
    * As with deleteAchievement, the cached contact is removed first, so it disappears from cached
    * reads before the server confirms.
    */
   public void deleteContact(final String contactUserUuid)
   {
      getCache().deleteContact(contactUserUuid);
      mMediator.getApiController(MeApiController.class).deleteContact(contactUserUuid);
   }

   public void getRandomUsersForApplication(String appUuid, boolean getUsersWithoutContacts, int numberOfUsers)
   {
      mMediator.getApiController(MeApiController.class).getRandomUsersForApplication(appUuid, getUsersWithoutContacts, numberOfUsers);
   }

   /**
    * Defaults to not requesting users without contacts and to a count of 5.
    */
   public void getRandomUsersForApplication(String appUuid)
   {
      mMediator.getApiController(MeApiController.class).getRandomUsersForApplication(appUuid, false, 5);
   }

   public void getRandomUsersForApplication()
   {
      // Reads the application id setting by its string key and uses the two defaults above.
      getRandomUsersForApplication(RaveSettings.get("RaveApplicationID"));
   }

   public void attachGiftTypeForExternalIdsWithKey(String key, String externalIds, int startSequenceNumber, String sequenceNumberIncrementBy)
   {
      mMediator.getApiController(MeApiController.class).attachGiftTypeForExternalIdsWithKey(key, externalIds, startSequenceNumber, sequenceNumberIncrementBy);
   }

   @Override
   public Class<MeApiController> getApiController()
   {
      return MeApiController.class;
   }

   /**
    * Returns a new processor on every call; as an inner class, each instance shares this manager's
    * cache and publish methods.
    */
   @Override
   public IMeApiResponseProcessor getResponseProcessor()
   {
      return new MyResponseProcessor();
   }

   /**
    * Only FACEBOOK and GPLUS get the current token as extra data; other sources pass through
    * unchanged. ContactsSource values are enum constants, so the token set here stays on that
    * constant after the call.
    */
   private void prepareContactsSource(ContactsSource source)
   {
      switch(source) {
         case FACEBOOK:
            source.setExtraData(MidaLor.authenticationManager.getCurrentTokenFrom("Facebook"));
            break;
         case GPLUS:
            source.setExtraData(MidaLor.authenticationManager.getCurrentTokenFrom("Google+"));
            break;
         default:
            break;
      }
   }

   /**
    * Each method is a callback named after the request it answers. Each one publishes with
    * operation id -1, and several first save the payload to the shared cache.
    */
   public class MyResponseProcessor implements IMeApiResponseProcessor
   {
      /**
       * Facebook errors are handled first, which may log the user out of Facebook; every error,
       * Facebook or not, is then published with its code and message.
       */
      public void Error(ErrorEntity result)
      {
         if (result instanceof FacebookErrorEntity)
         {
            handleFacebookError(result);
         }
         publishError(result.getError().getCode(), result.getError().getMessage());
      }

      public void PutMe(PutMeResponseEntity result)
      {
         User u = result.getData().getUser();
         publishOperationResult(DEF_OP_ID, u);
      }

      public void GetAchievements(GetAchievementsResponseEntity result)
      {
         // Saves the full list with flag true, unlike GetNextAchievement, which saves a single
         // entry with false.
         cache.saveAchievements(result.getData(), true);
         publishOperationResult(DEF_OP_ID, result.getData());
      }

      /**
       * Publishes the whole entity; the cache was already updated when the delete was requested.
       */
      public void DeleteAchievement(BaseResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result);
      }

      public void GetLeaderboards(GetLeaderboardsResponseEntity result)
      {
         cache.saveLeaderboards(result.getData());
         publishOperationResult(DEF_OP_ID, result.getData());
      }

      public void GetLeaderboard(GetLeaderboardResponseEntity result)
      {
         // Caches and publishes the leaderboard object inside the data, not the whole data
         // wrapper.
         cache.saveLeaderboard(result.getData().getLeaderboard());
         publishOperationResult(DEF_OP_ID, result.getData().getLeaderboard());
      }

      public void GetLeaderboardScores(GetLeaderboardScoresResponseEntity result, Bundle extra)
      {
         // The request action travels in the extras bundle under "ACTION_PARAM"; the cache uses it
         // to record which query produced this view, and only the score list is published.
         final Object action = extra.get("ACTION_PARAM");
         cache.saveLeaderboardView(result, action);
         publishOperationResult(DEF_OP_ID, result.getData().getScores());
      }

      public void PostFacebookToken(FacebookResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result);
      }

      public void GetNextAchievement(GetNextAchievementResponseEntity result)
      {
         // Wraps the single returned achievement in a one-element list so it can go through the
         // same save method as the full list. The whole entity is published, not just its data.
         cache.saveAchievements(Arrays.asList(new Achievement[]{result.getData()}), false);
         publishOperationResult(DEF_OP_ID, result);
      }

      public void GetActivities(GetActivitiesByQueryResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result.getData());
      }

      public void GetAchievementNextContacts(GetAchievementNextContactsResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result.getData());
      }

      public void GetFriendsForApplication(GetFriendsForApplicationResponseEntity result, Bundle extra)
      {
         Object o = extra.get("ACTION_PARAM");
         // The action is cast to GetFriendsForApplication, so this callback expects extras from
         // that request type.
         GetFriendsForApplication ac = (GetFriendsForApplication) o;
         String appUuid = ac.getAppUuid();

         cache.saveFriends(result.getData().getUsers(), appUuid);
         publishOperationResult(DEF_OP_ID, result.getData());
      }

      public void PostFbBrag(BaseResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result.getData());
      }

      public void PostActivityBrags(BaseResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result.getData());
      }

      public void PostContacts(BaseResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result.getData());
      }

      public void GetContacts(GetContactsResponseEntity entity)
      {
         // Saves the fetched users to the cache and publishes the whole data object.
         cache.saveContacts(entity.getData().getUsers());
         publishOperationResult(DEF_OP_ID, entity.getData());
      }
      
      public void GetFacebookContacts(GetFacebookContactsResponseEntity entity)
      {
         // Facebook contacts go to their own cache store, which getFacebookContactsFromCache
         // reads.
         cache.saveFacebookContacts(entity.getData().getUsers());
         publishOperationResult(DEF_OP_ID, entity.getData());
      }
      
      public void GetMeGameRecommendations(GetMeGameRecommendationsResponseEntity result)
      {
         // Saves the recommended apps, which offline getGameRecommendations later pages through
         // with loadApps.
         cache.saveApps(result.getData().getApplications());
         publishOperationResult(DEF_OP_ID, result.getData());
      }

      public void GetGifts(GetGiftsResponseEntity result)
      {
         // Keeps the cache that offline getGifts and getGiftsFromCache read up to date.
         cache.saveGifts(result.getData().getGifts());
         publishOperationResult(DEF_OP_ID, result.getData());
      }

      public void GetGiftsCount(GetGiftsCountResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result.getData());
      }

      public void SendGift(SendGiftResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result.getData());
      }

      public void RequestGift(RequestGiftResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result.getData());
      }

      public void GetGiftRequests(GetGiftRequestsResponseEntity result)
      {
         // Fills the store that getGiftRequestsFromCache reads.
         cache.saveGiftRequests(result.getData().getRequests());
         publishOperationResult(DEF_OP_ID, result.getData());
      }

      public void PostFacebookMessageWithMedia(BaseResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result.getData());
      }

      public void PostTwitterMessage(BaseResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result.getData());
      }

      public void PostMeFacebookContacts(PostMeFacebookContactsResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result.getData());
      }

      /**
       * The profile image reply has the same shape as PutMe, so the updated User is published the
       * same way.
       */
      public void PostMeProfileImageUpload(PutMeResponseEntity result)
      {
         User u = result.getData().getUser();
         publishOperationResult(DEF_OP_ID, u);
      }

      public void PostTwitterMessageWithMedia(BaseResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result.getData());
      }

      private void handleFacebookError(ErrorEntity result)
      {
         if (result.getError() != null)
         {
            // These error codes log the user out of the Facebook plugin
            switch (result.getError().getCode())
            {
            case 302:
            case 731:
               // The Facebook plugin may not be registered, in which case the lookup gives null
               // and no logout happens; other error codes fall through the switch untouched.
               RaveConnectPlugin fbLoginProvider = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("Facebook");
               if (fbLoginProvider != null)
               {
                  fbLoginProvider.logOut();
               }
               break;
            }

         }
      }

      /**
       * Publishes only the users list, not the data wrapper.
       */
      public void GetMeUsersByAppUuid(GetUsersByAppUuidResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result.getData().getUsers());
      }

      /**
       * Publishes the whole entity; no cache work is needed because deleteContact removed the
       * entry before sending.
       */
      public void DeleteContact(BaseResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result);
      }
      public void SendGiftExternal(SendGiftExternalResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result.getData());
      }

      public void PostGiftContent(BaseResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result);
      }

      /**
       * Publishes only the merged identities; GetApplicationIdentities below does the same for the
       * per-application request.
       */
      public void GetIdentities(GetIdentitiesResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result.getData().getMergedIdentities());
      }

      public void GetApplicationIdentities(GetIdentitiesResponseEntity result)
      {
         publishOperationResult(DEF_OP_ID, result.getData().getMergedIdentities());
      }
   }

}
