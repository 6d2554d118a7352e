package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * This class is a POJO class used to create post facebook contacts response entity.
 */
public class PostMeFacebookContactsResponseEntity extends BaseResponseEntity<ContainerForPostFacebookContactsResponseEntity> {

    /**
     * Jackson needs this no-argument constructor to build the response.
     */
    public PostMeFacebookContactsResponseEntity() {
        // default constructor
    }

}
