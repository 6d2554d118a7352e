package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Response model class for getting achievement data that will be retrieved from server.
 * 
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetNextAchievementResponseEntity extends BaseResponseEntity<Achievement> {

}
