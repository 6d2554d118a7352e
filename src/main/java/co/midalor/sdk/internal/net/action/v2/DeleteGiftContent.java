package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.pojo.DeleteGiftContentRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.DeleteGiftContentResponseEntity;

/**
 * DELETE of the gift content attached to an external id; the body names the source and the
 * external id.
 */
public class DeleteGiftContent extends AbsNetworkAction<DeleteGiftContentRequestEntity> {

    private static final String PATH = "gifts/contents";

    public DeleteGiftContent(final String source, final String ref) {
        super(PATH, ActionMethod.DELETE, DeleteGiftContentResponseEntity.class);
        initEntity(new IAction.RequestEntityBuilder<DeleteGiftContentRequestEntity>() {
            private static final long serialVersionUID = -2706416390117372254L;

            @Override
            public DeleteGiftContentRequestEntity initRequestEntityBuilder() {
                return new DeleteGiftContentRequestEntity(source, ref);
            }
        });
    }
}
