/*
 * Describes a GET request on "gifts/count", one level below the GetGifts path, whose reply is
 * parsed as GetGiftsCountResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftsCountResponseEntity;

public class GetGiftsCount extends AbsNetworkAction<Object> {

    public GetGiftsCount() {
        this("gifts/count");
    }

    public GetGiftsCount(String pPath) {
        super(pPath, ActionMethod.GET, GetGiftsCountResponseEntity.class);
    }

}
