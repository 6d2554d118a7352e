/*
 * Declares callbacks that each take a response entity class which an action of CommonApiController
 * gives as its return class, so a parsed body can be handed to the method of the same name.
 */
package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetMeGameRecommendationsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.DeleteGiftContentResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.GetGiftContentResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.IBaseResponseProcessor;

/**
 * Callbacks for the responses of {@link CommonApiController}, named after the actions whose
 * responses they receive.
 */
public interface ICommonApiResponseProcessor extends IBaseResponseProcessor {
    void GetAchievements(GetAchievementsResponseEntity resp);

    void GetLeaderboards(GetLeaderboardsResponseEntity resp);

    /**
     * This takes GetMeGameRecommendationsResponseEntity from the me package, the class that
     * GetGameRecommendations names in its constructor.
     */
    void GetGameRecommendations(GetMeGameRecommendationsResponseEntity resp);

    void GetGiftContent(GetGiftContentResponseEntity resp);

    /**
     * The parsed body of the DELETE arrives here as the return class given by DeleteGiftContent.
     */
    void DeleteGiftContent(DeleteGiftContentResponseEntity resp);
}
