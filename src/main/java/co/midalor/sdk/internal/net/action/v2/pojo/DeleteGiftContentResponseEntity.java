/*
 * Response typed to the gift content container payload; null properties are left out when
 * serialized.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DeleteGiftContentResponseEntity extends
    BaseResponseEntity<ContainerForGetAndDeleteGiftContentResponseEntity> {
}
