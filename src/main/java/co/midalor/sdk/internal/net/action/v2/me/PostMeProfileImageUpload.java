/*
 * Defines an image upload, sent as a POST request to profile_image/upload through the
 * AbsActionWithImage base. It reuses PutMeResponseEntity as its type parameter and response class,
 * so an upload answers in the same shape as a profile update, and errors map to the generic
 * ErrorEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsActionWithImage;
import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PutMeResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

public class PostMeProfileImageUpload extends AbsActionWithImage<PutMeResponseEntity> {

    public PostMeProfileImageUpload() {
        this("profile_image/upload");
    }

    public PostMeProfileImageUpload(String actionPath) {
        super(actionPath, AbsNetworkAction.ActionMethod.POST, PutMeResponseEntity.class, ErrorEntity.class, AbsNetworkAction.ContentType.IMAGE);
    }

}
