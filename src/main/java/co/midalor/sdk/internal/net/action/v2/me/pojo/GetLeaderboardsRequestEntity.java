package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

/**
 * Request entity type of GetLeaderboards; the request has no body.
 */
public class GetLeaderboardsRequestEntity implements Serializable {
    private static final long serialVersionUID = 5346740755819363206L;
}
