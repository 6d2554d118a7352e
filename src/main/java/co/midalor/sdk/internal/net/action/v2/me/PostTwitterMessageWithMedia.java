/*
 * Builds a POST request to twitter/message_with_media through the AbsActionWithImage base with
 * image content type, with a builder for the message and the Twitter key and secret. Unlike
 * PostTwitterMessage, the key and secret are flat fields on the entity and not a nested object, so
 * no extra object has to be created.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsActionWithImage;
import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostTwitterMessageWithMediaEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

public class PostTwitterMessageWithMedia extends AbsActionWithImage<PostTwitterMessageWithMediaEntity> {

    private static final String PATH = "twitter/message_with_media";

    public PostTwitterMessageWithMedia() {
        this(PATH);
    }

    public PostTwitterMessageWithMedia(String actionPath) {
        // Errors map to the generic ErrorEntity, while the Facebook media post uses
        // FacebookErrorEntity.
        super(actionPath, AbsNetworkAction.ActionMethod.POST, BaseResponseEntity.class, ErrorEntity.class, AbsNetworkAction.ContentType.IMAGE);
    }

    /**
     * All three setters write straight onto pEntity, so initRequestEntityBuilder must run before
     * any of them, or they throw a NullPointerException.
     */
    public static class PostTwitterMessageWithMediaEntityBuilder extends IAction.RequestEntityBuilder<PostTwitterMessageWithMediaEntity> {

        public PostTwitterMessageWithMediaEntityBuilder setTokenKey(String twTokenKey) {
            pEntity.setTokenKey(twTokenKey);
            return this;
        }

        public PostTwitterMessageWithMediaEntityBuilder setTokenSecret(String twTokenSecret) {
            pEntity.setTokenSecret(twTokenSecret);
            return this;
        }

        public PostTwitterMessageWithMediaEntityBuilder setTwitterMessage(String twMessage) {
            pEntity.setMessage(twMessage);
            return this;
        }

        @Override
        public PostTwitterMessageWithMediaEntity initRequestEntityBuilder() {
            pEntity = new PostTwitterMessageWithMediaEntity();
            return pEntity;
        }

    }

}
