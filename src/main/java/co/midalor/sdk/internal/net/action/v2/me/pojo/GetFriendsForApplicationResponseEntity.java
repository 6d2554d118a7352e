package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Response model class for getting Friends data that will be retrieved from server.
 * 
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetFriendsForApplicationResponseEntity extends BaseResponseEntity<ContainerForGetContactsResponseEntity> {

    /**
     * Jackson needs this no-argument constructor. The payload uses the same contacts container as
     * the contacts responses.
     */
    public GetFriendsForApplicationResponseEntity() {
        // default constructor
    }
}
