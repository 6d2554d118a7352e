/*
 * Builds a POST request to facebook/token that carries a Facebook token inside a nested
 * FacebookEntity. Success is parsed as FacebookResponseEntity and errors as FacebookErrorEntity.
 * The builder creates the nested holder when it initializes, so the token setter works only after
 * that.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookErrorEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostFacebookTokenRequestEntity;

public class PostFacebookToken extends AbsNetworkAction<PostFacebookTokenRequestEntity> {

    private static final String PATH = "facebook/token";

    public PostFacebookToken() {
        this(PATH);
    }

    public PostFacebookToken(String actionPath) {
        super(actionPath, ActionMethod.POST, FacebookResponseEntity.class, FacebookErrorEntity.class);
    }

    public static class PostFacebookTokenRequestEntityBuilder extends IAction.RequestEntityBuilder<PostFacebookTokenRequestEntity> {
        private static final long serialVersionUID = -1961379013031895166L;

        @Override
        public PostFacebookTokenRequestEntity initRequestEntityBuilder() {
            pEntity = new PostFacebookTokenRequestEntity();
            // Without this nested object, setFacebookToken would throw a NullPointerException when
            // it writes through getFacebook().
            pEntity.setFacebook(new FacebookEntity());
            return pEntity;
        }

        public PostFacebookTokenRequestEntityBuilder setFacebookToken(String facebookToken) {
            pEntity.getFacebook().setToken(facebookToken);
            return this;
        }

    }

}
