package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

/**
 * Request entity type of GetAchievements; the request has no body.
 */
public class GetAchievementsRequestEntity implements Serializable {
    private static final long serialVersionUID = -2866656818641489175L;
}
