package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * This class is a POJO class used to create facebook response entity. 
 */
public class FacebookResponseEntity extends BaseResponseEntity<ContainerForFacebookEntity> {

    /**
     * Jackson needs this no-argument constructor to build the entity while reading a response.
     */
    public FacebookResponseEntity() {
        // default constructor
    }

}
