package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardResponseEntity;

/**
 * GET of one leaderboard of an application; the path names the application and the leaderboard
 * key.
 */
public class GetLeaderboard extends AbsNetworkAction<Object> {

    public GetLeaderboard(String pPath) {
        super(pPath, ActionMethod.GET, GetLeaderboardResponseEntity.class);
    }
}
