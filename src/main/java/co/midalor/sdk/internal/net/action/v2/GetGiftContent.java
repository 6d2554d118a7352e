package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.pojo.GetGiftContentResponseEntity;

/**
 * GET of the gift content attached to an external id; source and ref go in the query.
 */
public class GetGiftContent extends AbsNetworkAction<Object> {

    private static final String PATH = "gifts/contents";

    public GetGiftContent() {
        this(PATH);
    }

    public GetGiftContent(String pPath) {
        super(pPath, ActionMethod.GET, GetGiftContentResponseEntity.class);
    }
}
