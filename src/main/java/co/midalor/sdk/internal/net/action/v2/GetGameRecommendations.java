package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.me.pojo.GetMeGameRecommendationsResponseEntity;

/**
 * GET of the games recommended for an application.
 */
public class GetGameRecommendations extends AbsNetworkAction<Object> {

    public GetGameRecommendations(String pPath) {
        super(pPath, ActionMethod.GET, GetMeGameRecommendationsResponseEntity.class);
    }
}
