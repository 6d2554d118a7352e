/*
 * Builds a POST request to activities/brag/fb whose body holds a message and a Facebook token
 * nested in a FacebookEntity. It uses the constructor without an error entity class, so only the
 * success type BaseResponseEntity is given here.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostFbBragEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class PostFbBrag extends AbsNetworkAction<PostFbBragEntity> {

    private static final String PATH = "activities/brag/fb";

    public PostFbBrag() {
        this(PATH);
    }

    public PostFbBrag(String actionPath) {
        super(actionPath, ActionMethod.POST, BaseResponseEntity.class);
    }

    public static class PostFbBragRequestEntityBuilder extends IAction.RequestEntityBuilder<PostFbBragEntity> {
        private static final long serialVersionUID = -1961379013031895166L;

        public PostFbBragRequestEntityBuilder setFbToken(String fbToken) {
            pEntity.getFacebook().setToken(fbToken);
            return this;
        }

        public PostFbBragRequestEntityBuilder setMessage(String message) {
            pEntity.setMessage(message);
            return this;
        }

        @Override
        public PostFbBragEntity initRequestEntityBuilder() {
            pEntity = new PostFbBragEntity();
            // Created up front because setFbToken writes through getFacebook(); calling that
            // setter before this point would throw.
            pEntity.setFacebook(new FacebookEntity());
            return pEntity;
        }

    }

}
