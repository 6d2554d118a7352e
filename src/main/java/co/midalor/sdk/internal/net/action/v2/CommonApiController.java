/*
 * Turns each public call into one network action: the path joins the application uuid and a
 * resource with APP_PATH_FORMAT, any query pairs are set through prepareAction, and the action
 * goes to the base controller's initAction, whose int result is returned to the caller. The two
 * gift methods take no uuid and use the fixed path of their action classes, passing true as the
 * second argument of initAction. Responses reach the ICommonApiResponseProcessor this controller
 * is typed with.
 */
package co.midalor.sdk.internal.net.action.v2;

import android.os.Handler;

import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.me.GetAchievements;
import co.midalor.sdk.internal.net.action.v2.me.GetLeaderboards;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

import java.util.HashMap;
import java.util.Map;

/**
 * Controller for the data of an application that does not depend on the current user, under the
 * "applications" path segment. The gift content actions leave the segment out and go to
 * "gifts/contents".
 */
public class CommonApiController extends AbsApiController<ICommonApiResponseProcessor> {

    private static final String PATH_SEGMENT = "applications";

    /**
     * Application uuid, then the resource below it, e.g. "abc/achievements".
     */
    private static final String APP_PATH_FORMAT = "%s/%s";

    public CommonApiController(Handler handler, IActionController actionController) {
        super(handler, actionController, PATH_SEGMENT);
    }

    public int getAchievements(String appUuid) {
        return initAction(new GetAchievements(String.format(APP_PATH_FORMAT, appUuid, "achievements")));
    }

    public int getLeaderboards(String appUuid) {
        return initAction(new GetLeaderboards(String.format(APP_PATH_FORMAT, appUuid, "leaderboards")));
    }

    public int getLeaderboard(String appUuid, String key) {
        // The key becomes one more path level, so appUuid "abc" and key "top" give
        // "abc/leaderboards/top".
        return initAction(new GetLeaderboard(String.format(APP_PATH_FORMAT, appUuid, "leaderboards/" + key)));
    }

    public int getGameRecommedations(String appUuid, int limit, int offset) {
        GetGameRecommendations action =
                new GetGameRecommendations(String.format(APP_PATH_FORMAT, appUuid, "recommendations"));

        Map<String, String> queryMap = new HashMap<String, String>(2);
        queryMap.put("limit", Integer.toString(limit));
        queryMap.put("offset", Integer.toString(offset));
        // The query is set before initAction, so it is already part of the action when the action
        // is handed on; limit 20 and offset 40 are sent as the strings "20" and "40".
        action.prepareAction(queryMap);

        return initAction(action);
    }

    public int fetchGiftTypeForExternalId(String externalId, String source) {
        GetGiftContent action = new GetGiftContent();

        Map<String, String> queryMap = new HashMap<String, String>(2);
        queryMap.put("source", source);
        queryMap.put("ref", externalId);
        action.prepareAction(queryMap);

        return initAction(action, true);
    }

    public int detachGiftTypeForExternalId(String externalId, String source) {
        // Unlike the fetch, the source and external id go into the request body that
        // DeleteGiftContent builds, not into a query.
        return initAction(new DeleteGiftContent(source, externalId), true);
    }

    @Override
    public int getScheduledActionId(IAction<?> action) {
        // This controller does not schedule its actions.
        return AbsApiController.DEFAULT_ACTION_ID;
    }
}
