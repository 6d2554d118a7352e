/*
 * Response body for a gift request, typed by the container it shares with sending gifts; null
 * fields are omitted.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RequestGiftResponseEntity extends BaseResponseEntity<ContainerForSendOrRequestGiftResponseEntity> {

}
