/*
 * Builds a POST request to twitter/message whose body holds a message and a Twitter key and
 * secret. Success maps to BaseResponseEntity and errors to ErrorEntity. The builder writes the key
 * and secret through the entity's nested twitter object.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostTwitterMessageEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

public class PostTwitterMessage extends AbsNetworkAction<PostTwitterMessageEntity> {

    private static final String PATH = "twitter/message";

    public PostTwitterMessage() {
        this(PATH);
    }

    public PostTwitterMessage(String actionPath) {
        super(actionPath, ActionMethod.POST, BaseResponseEntity.class, ErrorEntity.class);
    }

    /**
     * Unlike the Facebook builders, initRequestEntityBuilder creates no nested object here, so the
     * object that getTwitter returns comes from PostTwitterMessageEntity itself.
     */
    public static class PostTwitterMessageEntityBuilder extends IAction.RequestEntityBuilder<PostTwitterMessageEntity> {

        public PostTwitterMessageEntityBuilder setTokenKey(String twTokenKey) {
            // The key and the secret are separate setters, and the request carries whichever of
            // them were set before it was built.
            pEntity.getTwitter().setKey(twTokenKey);
            return this;
        }

        public PostTwitterMessageEntityBuilder setTokenSecret(String twTokenSecret) {
            pEntity.getTwitter().setSecret(twTokenSecret);
            return this;
        }

        public PostTwitterMessageEntityBuilder setTwitterMessage(String twMessage) {
            pEntity.setMessage(twMessage);
            return this;
        }

        @Override
        public PostTwitterMessageEntity initRequestEntityBuilder() {
            pEntity = new PostTwitterMessageEntity();
            return pEntity;
        }

    }

}
