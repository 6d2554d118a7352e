/*
 * Describes a GET request on "contacts/facebook", the path ContactsSource.FACEBOOK builds from
 * "contacts". The reply is parsed as GetFacebookContactsResponseEntity, and the one-argument
 * constructor allows another path.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetFacebookContactsResponseEntity;

public class GetFacebookContacts extends AbsNetworkAction<GetContactsRequestEntity> {

    public GetFacebookContacts() {
        this("contacts/facebook");
    }

    public GetFacebookContacts(String pPath) {
        super(pPath, ActionMethod.GET, GetFacebookContactsResponseEntity.class);
    }

}
