/*
 * Describes a GET request on "application/achievements/next/contacts". It takes
 * GetNextAchievementRequestEntity, the request type GetNextAchievement also uses, and parses the
 * reply as GetAchievementNextContactsResponseEntity. The one-argument constructor allows another
 * path.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementNextContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetNextAchievementRequestEntity;

public class GetAchievementNextContacts extends AbsNetworkAction<GetNextAchievementRequestEntity> {

    private static final String PATH = "application/achievements/next/contacts";

    public GetAchievementNextContacts() {
        this(PATH);
    }

    public GetAchievementNextContacts(String pPath) {
        super(pPath, ActionMethod.GET, GetAchievementNextContactsResponseEntity.class);
    }

}
