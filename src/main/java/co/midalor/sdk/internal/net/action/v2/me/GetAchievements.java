/*
 * Describes a GET request for "application/achievements" with a GetAchievementsRequestEntity,
 * parsing the reply as GetAchievementsResponseEntity. The no-argument constructor fixes the path,
 * and the other lets callers supply one.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementsResponseEntity;

public class GetAchievements extends AbsNetworkAction<GetAchievementsRequestEntity> {

    public GetAchievements() {
        this("application/achievements");
    }

    public GetAchievements(String pPath) {
        super(pPath, ActionMethod.GET, GetAchievementsResponseEntity.class);
    }

}
