/*
 * Describes a GET request on "applications/recommendations" whose reply is parsed as
 * GetMeGameRecommendationsResponseEntity; the one-argument constructor allows another path.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetMeGameRecommendationsResponseEntity;

public class GetMeGameRecommendations extends AbsNetworkAction<Object> {   

    public GetMeGameRecommendations() {
        this("applications/recommendations");
    }

    public GetMeGameRecommendations(String pPath) {
        super(pPath, ActionMethod.GET, GetMeGameRecommendationsResponseEntity.class);
    }
}
