/*
 * Sends Rave requests for achievements, leaderboards, game recommendations and gift types, and
 * serves their locally stored results. The base constructor registers a MyResponseProcessor with
 * the CommonApiController, and the request methods only start calls. Responses arrive later in
 * that processor, which writes achievements and leaderboards to their DAO tables and
 * recommendations to the cache. It then hands the data to the operation callback under DEF_OP_ID.
 * The list and cursor readers query only the local database, so they return only what earlier
 * responses stored.
 */
package co.midalor.sdk.internal;

import android.database.Cursor;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.cache.RaveCommonCache;
import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.dao.AchievementDao;
import co.midalor.sdk.internal.dao.Application;
import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.dao.LeaderboardDao;
import co.midalor.sdk.internal.net.action.v2.CommonApiController;
import co.midalor.sdk.internal.net.action.v2.ICommonApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetMeGameRecommendationsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.DeleteGiftContentResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.GetGiftContentResponseEntity;
import co.midalor.util.logger.RaveLog;

import java.util.List;

/**
 * RaveCommonManager class, listens for CommonApiController responses and publishes the result via {@link IOperationCallback}.
 * RaveCommonManager is returning cached achievements, leaderboards and recommended games.
 */
public class RaveCommonManager extends RaveBaseManager<ICommonApiResponseProcessor, CommonApiController> {
    /**
     * Assigned in the constructor after super returns; the response processor reaches it through
     * getCache when a recommendations response is handled, not at registration.
     */
    private RaveCommonCache cache;

    public RaveCommonCache getCache() {
        return cache;
    }

    /** The Constant TAG. */
    private static final String TAG = RaveCommonManager.class.getSimpleName();

    /** Default Operation id. */
    private static final int DEF_OP_ID = -1;

    /**
     * Constructor with {@link RaveSessionMediator} argument
     * 
     * @param mediator
     */
    public RaveCommonManager(RaveSessionMediator mediator) {
        // The base constructor registers the response processor here, before the cache field below
        // has been assigned.
        super(mediator);
        cache = new RaveCommonCache(mediator);
    }

    private AchievementDao getAchievementDao() {
        return mMediator.getDaoSession().getAchievementDao();
    }

    private LeaderboardDao getLeaderboardDao() {
        return mMediator.getDaoSession().getLeaderboardDao();
    }

    public List<Achievement> getAchiewementsList(boolean unlocked) {

        // Passing true returns the unlocked achievements and false the locked ones; both come only
        // from locally stored rows.
        return getAchievementDao().queryBuilder().where(AchievementDao.Properties.Unlocked.eq(unlocked)).build().list();
    }

    public Achievement getAchievementByKey(String key) {

        List<Achievement> achList = getAchievementDao().queryBuilder().where(AchievementDao.Properties.Key.eq(key)).list();
        // Returns null when nothing matches; if several rows share the key, the first row of the
        // query result is returned.
        return achList == null || achList.size() < 1 ? null : achList.get(0);

    }

    public List<Leaderboard> getLeaderboardsList() {
        return getLeaderboardDao().loadAll();
    }

    public Cursor getLeaderboardsCursor() {
        // Selects every column and row of the LEADERBOARD table; the returned Cursor belongs to
        // the caller, who must close it.
        return getLeaderboardDao().getDatabase().query("LEADERBOARD", null, null, null, null, null, null);
    }

    /**
     * Get achievements method for Rave
     */
    public void getAchievements() {
        // Only starts the request; the data comes back through MyResponseProcessor.GetAchievements
        // and the operation callback.
        mMediator.getApiController(CommonApiController.class).getAchievements(RaveSettings.get("RaveApplicationID"));
    }

    /**
     * Get leaderboards method for Rave
     */
    public void getLeaderboards() {
        mMediator.getApiController(CommonApiController.class).getLeaderboards(RaveSettings.get("RaveApplicationID"));
    }

    /**
     * Get a single leaderboard method for Rave
     */
    public void getLeaderboard(String appUuid, String key) {
        // Unlike the other requests, this one uses the caller's application uuid instead of the
        // RaveApplicationID setting.
        mMediator.getApiController(CommonApiController.class).getLeaderboard(appUuid, key);
    }

    /**
     * Get recommended apps.
     */
    public void getGameRecommendations(int offset, int limit) {
        // The controller takes limit before offset, the reverse of this method's parameters;
        // getGameRecommendations(20, 10) sends limit 10 and offset 20.
        mMediator.getApiController(CommonApiController.class).getGameRecommedations(RaveSettings.get("RaveApplicationID"), limit,
                offset);
    }

    @Override
    public Class<CommonApiController> getApiController() {
        return CommonApiController.class;
    }

    public Cursor getGamesRecommendations() {
        // Reads the whole APPLICATION table through a raw query; the caller must close the
        // returned Cursor.
        return mMediator.getDaoSession().getDatabase().query("APPLICATION", null, null, null, null, null, null);
    }

    public List<Application> getGamesRecommendationsList() {
        return mMediator.getDaoSession().getApplicationDao().loadAll();
    }

    /**
     * MyResponseProcessor, class for receiving responses from {@link CommonApiController} and publish operation result to
     * {@link IOperationCallback}
     */
    public class MyResponseProcessor implements ICommonApiResponseProcessor {

        @Override
        public void Error(ErrorEntity error) {
            RaveLog.i(TAG, "error:" + error);
            // publishError also invalidates the session when the code is 205.
            publishError(error.getError().getCode(), error.getError().getMessage());
        }

        @Override
        public void GetAchievements(GetAchievementsResponseEntity result) {

            RaveLog.d(TAG, "GetAchievements:" + result);
            // Rows are written in one transaction and replace existing rows with the same key;
            // stored rows missing from the response stay. Saving before publishing lets a callback
            // that rereads the local list see the new data.
            getAchievementDao().insertOrReplaceInTx(result.getData());

            publishOperationResult(DEF_OP_ID, result.getData());
        }

        @Override
        public void GetLeaderboards(GetLeaderboardsResponseEntity result) {

            RaveLog.d(TAG, "GetLeaderboards:" + result);
            // Same store-then-publish order as achievements, so getLeaderboardsList reflects this
            // response when the callback runs.
            getLeaderboardDao().insertOrReplaceInTx(result.getData());

            publishOperationResult(DEF_OP_ID, result.getData());

        }

        @Override
        public void GetGameRecommendations(GetMeGameRecommendationsResponseEntity result) {
            RaveLog.d(TAG, "GetGameRecommendations:" + result);

            // Recommendations are saved through the cache rather than a DAO, and only the
            // applications list is kept.
            getCache().saveApps(result.getData().getApplications());

            publishOperationResult(DEF_OP_ID, result.getData().getApplications());
        }

        @Override
        public void GetGiftContent(GetGiftContentResponseEntity result) {
            // Gift content is passed to the callback without being stored locally.
            publishOperationResult(DEF_OP_ID, result.getData());
        }

        @Override
        public void DeleteGiftContent(DeleteGiftContentResponseEntity result) {
            publishOperationResult(DEF_OP_ID, result.getData());

        }

    }

    @Override
    public ICommonApiResponseProcessor getResponseProcessor() {
        // The base constructor calls this once, and the instance it returns stays registered with
        // the controller.
        return new MyResponseProcessor();
    }

    public void fetchGiftTypeForExternalId(String externalId, String source) {
        mMediator.getApiController(CommonApiController.class).fetchGiftTypeForExternalId(externalId, source);
    }

    public void detachGiftTypeForExternalId(String externalId, String source) {
        mMediator.getApiController(CommonApiController.class).detachGiftTypeForExternalId(externalId, source);
    }

}
