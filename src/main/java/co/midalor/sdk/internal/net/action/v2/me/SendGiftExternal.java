/*
 * Builds a POST request for the gifts/external network action that carries a key and two lists of
 * uids, and can be stored and restored as a pending action. The constructor saves the three values
 * in fields and registers a request-entity builder. That builder reads the fields each time it
 * runs rather than capturing the constructor arguments. writeExternal and readExternal add the
 * three fields after the superclass state, and both must use the same order.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.IPendingAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftExternalRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftExternalResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

/**
 * Calls network action gifts/external
 */
public class SendGiftExternal extends AbsNetworkAction<SendGiftExternalRequestEntity> implements IPendingAction {

    String key;
    List<String> fbUids;
    List<String> gpUids;

    /** For restoring a stored pending action (Externalizable); readExternal fills it in. */
    public SendGiftExternal() {
        this(null, null, null);
    }

    public SendGiftExternal(String key, List<String> fbUids, List<String> gpUids) {
        super("gifts/external", ActionMethod.POST, SendGiftExternalResponseEntity.class);
        this.key = key;
        this.fbUids = fbUids;
        this.gpUids = gpUids;
        initEntity(new IAction.RequestEntityBuilder<SendGiftExternalRequestEntity>() {
            private static final long serialVersionUID = 6128324927652124783L;

            @Override
            public SendGiftExternalRequestEntity initRequestEntityBuilder() {
                // Reads the outer fields through SendGiftExternal.this, so a builder that runs
                // after readExternal sees the restored values.
                return new SendGiftExternalRequestEntity(SendGiftExternal.this.key, SendGiftExternal.this.fbUids, SendGiftExternal.this.gpUids);
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // Must mirror writeExternal exactly (key, fbUids, gpUids after the superclass state), or
        // the casts fail or the fields get the wrong values.
        key = (String) in.readObject();
        fbUids = (List<String>) in.readObject();
        gpUids = (List<String>) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Superclass state is written first, matching the read order.
        super.writeExternal(out);
        out.writeObject(key);
        out.writeObject(fbUids);
        out.writeObject(gpUids);
    }
}
