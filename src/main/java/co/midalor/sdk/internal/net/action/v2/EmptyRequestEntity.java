package co.midalor.sdk.internal.net.action.v2;

import java.io.Serializable;

/**
 * Request entity of an action that sends no body.
 */
public class EmptyRequestEntity implements Serializable {
    private static final long serialVersionUID = -3519431652297761813L;
}
