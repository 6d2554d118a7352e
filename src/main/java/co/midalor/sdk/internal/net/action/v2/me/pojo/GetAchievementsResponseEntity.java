package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * This class is a POJO class used to create get achievements response entity. 
 */

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetAchievementsResponseEntity extends BaseResponseEntity<List<Achievement>> {

}
