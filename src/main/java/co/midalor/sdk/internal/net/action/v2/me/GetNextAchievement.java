/*
 * Describes a GET request on "application/achievements/next" with a
 * GetNextAchievementRequestEntity, parsed as GetNextAchievementResponseEntity.
 * GetAchievementNextContacts sends the same request type to the "/contacts" subpath.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetNextAchievementRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetNextAchievementResponseEntity;

public class GetNextAchievement extends AbsNetworkAction<GetNextAchievementRequestEntity> {

    private static final String PATH = "application/achievements/next";

    public GetNextAchievement() {
        this(PATH);
    }

    public GetNextAchievement(String pPath) {
        super(pPath, ActionMethod.GET, GetNextAchievementResponseEntity.class);
    }
}
