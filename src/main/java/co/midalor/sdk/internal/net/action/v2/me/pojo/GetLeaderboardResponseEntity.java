/*
 * Response whose payload is a LeaderboardContainer. That nested holder wraps a single Leaderboard,
 * so the payload is an object with a leaderboard property rather than the leaderboard's own
 * fields.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Response model class for getting Leaderboard data that will be retrieved from server.
 * 
 */
public class GetLeaderboardResponseEntity extends BaseResponseEntity<GetLeaderboardResponseEntity.LeaderboardContainer> {

    public GetLeaderboardResponseEntity() {
        // default constructor
    }

    /**
     * With NON_NULL, an unset leaderboard is dropped from written JSON, which leaves an empty
     * object.
     */
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class LeaderboardContainer {

        public Leaderboard getLeaderboard() {
            return leaderboard;
        }

        public void setLeaderboard(Leaderboard leaderboard) {
            this.leaderboard = leaderboard;
        }

        public Leaderboard leaderboard;

    }
}
