/*
 * Response body for the put-me call, typed by its user container; Jackson omits null fields when
 * writing it.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PutMeResponseEntity extends BaseResponseEntity<ContainerForPutMeUserResponseEntity> {

}
