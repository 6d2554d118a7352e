/*
 * Describes a DELETE request on "contacts" that carries a DeleteContactRequestEntity and is
 * answered with BaseResponseEntity. It adds no fields, so its externalization overrides only
 * delegate to the superclass.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.DeleteContactRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class DeleteContact extends AbsNetworkAction<DeleteContactRequestEntity> {

    private static final String PATH = "contacts";

    public DeleteContact() {
        this(PATH);
    }

    public DeleteContact(String pPath) {
        super(pPath, ActionMethod.DELETE, BaseResponseEntity.class);
    }

    @Override
    public void readExternal(ObjectInput pIn) throws IOException, ClassNotFoundException {
        // Nothing is read beyond the superclass state. Any field added here must be read in the
        // same order writeExternal writes it.
        super.readExternal(pIn);
    }

    @Override
    public void writeExternal(ObjectOutput pOut) throws IOException {
        super.writeExternal(pOut);
    }

}
