/*
 * Describes a GET request on "gifts" whose reply is parsed as GetGiftsResponseEntity; the second
 * constructor allows another path.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftsResponseEntity;

public class GetGifts extends AbsNetworkAction<Object> {

    public GetGifts() {
        this("gifts");
    }

    public GetGifts(String pPath) {
        super(pPath, ActionMethod.GET, GetGiftsResponseEntity.class);
    }

}
