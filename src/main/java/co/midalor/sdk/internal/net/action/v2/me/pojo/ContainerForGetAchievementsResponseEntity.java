/*
 * Response wrapper whose BaseResponseEntity payload is a list of achievements; Jackson omits null
 * properties when writing it.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ContainerForGetAchievementsResponseEntity extends BaseResponseEntity<List<Achievement>> {
}
