/*
 * Describes a GET request on "contacts" with a GetContactsRequestEntity, parsing the reply as
 * GetContactsResponseEntity. GetFacebookContacts sends the same request type to
 * "contacts/facebook".
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetContactsResponseEntity;

public class GetContacts extends AbsNetworkAction<GetContactsRequestEntity> {

    public GetContacts() {
        this("contacts");
    }

    public GetContacts(String pPath) {
        super(pPath, ActionMethod.GET, GetContactsResponseEntity.class);
    }

}
