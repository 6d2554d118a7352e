/*
 * Defines a POST request to contacts/facebook whose body type is PostFacebookTokenRequestEntity,
 * the same body PostFacebookToken sends. The response is parsed as
 * PostMeFacebookContactsResponseEntity, and no builder or error entity is given here.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostFacebookTokenRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostMeFacebookContactsResponseEntity;

public class PostMeFacebookContacts extends AbsNetworkAction<PostFacebookTokenRequestEntity> {

    private static final String PATH = "contacts/facebook";

    public PostMeFacebookContacts() {
        this(PATH);
    }

    public PostMeFacebookContacts(String actionPath) {
        super(actionPath, ActionMethod.POST, PostMeFacebookContactsResponseEntity.class);
    }
}
