package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

/**
 * Request entity type of GetNextAchievement and GetAchievementNextContacts; the request has no body.
 */
public class GetNextAchievementRequestEntity implements Serializable {
    private static final long serialVersionUID = -331677831922463099L;
}
