/*
 * Sends a POST request to gifts with a UUID, a key and a list of users, and the response is parsed
 * as SendGiftResponseEntity. It is a pending action that writes its three fields after the
 * superclass state and reads them back in the same order. The anonymous builder reads those fields
 * when it runs, so a restored action sends the restored values.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.IPendingAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public class SendGift extends AbsNetworkAction<SendGiftRequestEntity> implements IPendingAction {

    /**
     * Package-private, unlike the private fields in RequestGift, so other classes in this package
     * can read or change them before the body is built.
     */
    String uuid;
    String key;
    List<String> users;

    /** For restoring a stored pending action (Externalizable); readExternal fills it in. */
    public SendGift() {
        this(null, null, null);
    }

    public SendGift(String uuid, String key, List<String> users) {
        super("gifts", ActionMethod.POST, SendGiftResponseEntity.class);
        this.uuid = uuid;
        this.key = key;
        this.users = users;
        // Builds from the current field values through SendGift.this, so changes made after
        // construction, including by readExternal, are reflected.
        initEntity(new IAction.RequestEntityBuilder<SendGiftRequestEntity>() {
            private static final long serialVersionUID = 6128324927652124783L;

            @Override
            public SendGiftRequestEntity initRequestEntityBuilder() {
                return new SendGiftRequestEntity(SendGift.this.uuid, SendGift.this.key, SendGift.this.users);
            }

        });
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternal(input);
        // Reads uuid, key, then users, in the order writeExternal wrote them after the superclass
        // state.
        uuid = (String) input.readObject();
        key = (String) input.readObject();
        users = (List<String>) input.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        super.writeExternal(output);
        output.writeObject(uuid);
        output.writeObject(key);
        // The list is written as one object; writeObject throws NotSerializableException if its
        // implementation is not Serializable.
        output.writeObject(users);
    }
}
