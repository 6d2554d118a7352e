package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

/**
 * Request entity type of GetContacts and GetFacebookContacts; the request has no body.
 */
public class GetContactsRequestEntity implements Serializable {
    private static final long serialVersionUID = -7421311641987195829L;
}
