/*
 * Describes a GET request listing leaderboards at "application/leaderboards" with a
 * GetLeaderboardsRequestEntity, parsed as GetLeaderboardsResponseEntity. GetLeaderboardScores uses
 * the same prefix for one board's scores.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardsResponseEntity;

/**
 * GetLeaderboards Action
 */
public class GetLeaderboards extends AbsNetworkAction<GetLeaderboardsRequestEntity> {

    private static final String PATH = "application/leaderboards";

    public GetLeaderboards() {
        this(PATH);
    }

    public GetLeaderboards(String pPath) {
        super(pPath, ActionMethod.GET, GetLeaderboardsResponseEntity.class);
    }
}
