/*
 * Response of the check-user action, holding a users-list container; Jackson omits null fields
 * when serializing it.
 */
package co.midalor.sdk.internal.net.action.v2.users.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CheckUserResponseEntity extends BaseResponseEntity<ContainerForUsersListEntity> {
}
