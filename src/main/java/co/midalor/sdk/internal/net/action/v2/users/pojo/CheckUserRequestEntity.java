package co.midalor.sdk.internal.net.action.v2.users.pojo;

import java.io.Serializable;

/**
 * Request entity type of CheckUser; the e-mail goes in the query, so the request has no body.
 */
public class CheckUserRequestEntity implements Serializable {
    private static final long serialVersionUID = -6098421377140263021L;
}
