package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Response model class for getting Leaderboards List that will be retrieved from server.
 * 
 */

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetLeaderboardsResponseEntity extends BaseResponseEntity<List<Leaderboard>> {

    /**
     * Jackson needs this no-argument constructor. The payload is a bare list of leaderboards with
     * no wrapper.
     */
    public GetLeaderboardsResponseEntity() {
        // default constructor
    }
}
