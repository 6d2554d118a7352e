/*
 * Describes a GET request on "requests" parsed as GetGiftRequestsResponseEntity. With only a
 * no-argument constructor, the path is fixed.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftRequestsResponseEntity;

public class GetGiftRequests extends AbsNetworkAction<Object> {

    public GetGiftRequests() {
        super("requests", ActionMethod.GET, GetGiftRequestsResponseEntity.class);
    }

}
