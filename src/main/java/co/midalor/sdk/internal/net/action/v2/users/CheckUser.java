/*
 * Defines a GET network action for checking a user, whose response is read as a
 * CheckUserResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.users;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.users.pojo.CheckUserRequestEntity;
import co.midalor.sdk.internal.net.action.v2.users.pojo.CheckUserResponseEntity;

public class CheckUser extends AbsNetworkAction<CheckUserRequestEntity> {

    /**
     * Empty, so the default constructor adds no path suffix of its own.
     */
    private static final String PATH = "";

    public CheckUser() {
        this(PATH);
    }

    public CheckUser(String pathSegment) {
        super(pathSegment, AbsNetworkAction.ActionMethod.GET, CheckUserResponseEntity.class);
    }
}
