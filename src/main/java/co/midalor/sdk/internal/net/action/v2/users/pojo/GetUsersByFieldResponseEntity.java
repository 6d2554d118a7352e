package co.midalor.sdk.internal.net.action.v2.users.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The wrapper class for {@link ContainerForUsersListEntity} instance.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetUsersByFieldResponseEntity extends BaseResponseEntity<ContainerForUsersListEntity> {
}
