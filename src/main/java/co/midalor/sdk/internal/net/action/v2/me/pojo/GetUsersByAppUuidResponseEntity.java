/*
 * Response wrapper whose payload is a users list container; Jackson omits its null properties when
 * writing it.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetUsersByAppUuidResponseEntity extends BaseResponseEntity<ContainerForUsersListEntity> {

}
