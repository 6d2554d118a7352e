/*
 * Builds a POST request to facebook/message_with_media through the AbsActionWithImage base with
 * image content type, with a builder that carries the Facebook token and message text. On failure
 * the response is parsed as FacebookErrorEntity, not the generic error entity the Twitter actions
 * use.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsActionWithImage;
import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookErrorEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostFacebookMessageWithMediaEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class PostFacebookMessageWithMedia extends AbsActionWithImage<PostFacebookMessageWithMediaEntity> {

    private static final String PATH = "facebook/message_with_media";

    public PostFacebookMessageWithMedia() {
        this(PATH);
    }

    public PostFacebookMessageWithMedia(String actionPath) {
        // Success maps to BaseResponseEntity and errors to FacebookErrorEntity; the content type
        // is fixed to IMAGE whatever path is given.
        super(actionPath, AbsNetworkAction.ActionMethod.POST, BaseResponseEntity.class, FacebookErrorEntity.class, AbsNetworkAction.ContentType.IMAGE);
    }

    /**
     * The entity is flat, so the setters write straight onto it, but they still need
     * initRequestEntityBuilder to have created pEntity.
     */
    public static class PostFacebookMessageWithMediaEntityBuilder extends IAction.RequestEntityBuilder<PostFacebookMessageWithMediaEntity> {
        private static final long serialVersionUID = -1961379013031895166L;

        public PostFacebookMessageWithMediaEntityBuilder setToken(String fbToken) {
            pEntity.setToken(fbToken);
            return this;
        }

        public PostFacebookMessageWithMediaEntityBuilder setFacebookMessage(String fbMessage) {
            pEntity.setMessage(fbMessage);
            return this;
        }

        @Override
        public PostFacebookMessageWithMediaEntity initRequestEntityBuilder() {
            pEntity = new PostFacebookMessageWithMediaEntity();
            return pEntity;
        }

    }

}
