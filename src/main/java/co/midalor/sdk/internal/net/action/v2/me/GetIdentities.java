/*
 * Describes a GET request for identities with an empty request entity, parsed as
 * GetIdentitiesResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetIdentitiesResponseEntity;

public class GetIdentities extends AbsNetworkAction<EmptyRequestEntity> {

    public GetIdentities(boolean forApplication) {
        this(createPath(forApplication));
    }

    /**
     * true selects the application-scoped path "application/identities"; false selects the plain
     * "identities".
     */
    private static String createPath(boolean forApplication) {
        return forApplication ? "application/identities" : "identities";
    }

    /**
     * Unlike the boolean constructor, this one passes an empty path.
     */
    public GetIdentities() {
        super("", ActionMethod.GET, GetIdentitiesResponseEntity.class);
    }

    public GetIdentities(String pPath) {
        super(pPath, ActionMethod.GET, GetIdentitiesResponseEntity.class);
    }

}
