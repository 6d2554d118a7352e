/*
 * Response body for sending an external gift, typed by its own container; Jackson leaves null
 * fields out.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SendGiftExternalResponseEntity extends BaseResponseEntity<ContainerForSendExternalGiftResponseEntity> {

}
