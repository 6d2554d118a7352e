package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardResponseEntity;

/**
 * GET of one leaderboard by key.
 */
public class GetLeaderboard extends AbsNetworkAction<Object> {

    private static final String PATH = "application/leaderboards/";
    private String key;

    public GetLeaderboard() {
        this(PATH);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public GetLeaderboard(String pPath) {
        super(pPath, ActionMethod.GET, GetLeaderboardResponseEntity.class);
    }

    @Override
    public String getPath() {
        // Appends the key to the path passed to the constructor; a null
        // key gives ".../null".
        return super.getPath() + key;
    }
}
