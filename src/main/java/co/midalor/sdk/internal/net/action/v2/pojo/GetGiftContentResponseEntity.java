/*
 * Response typed to the gift content container payload; null properties are omitted when
 * serialized.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetGiftContentResponseEntity extends
    BaseResponseEntity<ContainerForGetAndDeleteGiftContentResponseEntity> {

}
