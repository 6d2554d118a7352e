package co.midalor.sdk.internal.net.action.v2.users;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.users.pojo.GetUsersByFieldResponseEntity;

/**
 * Class representing the action for retrieving a list of users by specified field.
 */
public class GetUsersByField extends AbsNetworkAction<Object> {
    /**
     * Never assigned or read in this class; the search criteria go through prepareAction instead.
     */
    private String mUsersUuid;

    /**
     * Constructor.
     */
    public GetUsersByField() {
        // An empty segment leaves the path to the controller path segment plus the prepared search
        // criteria.
        this("");
    }

    /**
     * Constructor.
     * @param pathSegment the path suffix.
     */
    public GetUsersByField(String pathSegment) {
        super(pathSegment, ActionMethod.GET, GetUsersByFieldResponseEntity.class);
    }

}
