/*
 * Sends a POST request to requests for a given UUID, a key and a list of users, and the response
 * is parsed as RequestGiftResponseEntity. It is a pending action whose three fields are serialized
 * after the superclass state, so it can be stored and rebuilt through the no-arg constructor and
 * readExternal. The anonymous builder reads the fields when it runs, so the restored values are
 * what get sent.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.IPendingAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.RequestGiftRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.RequestGiftResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public class RequestGift extends AbsNetworkAction<RequestGiftRequestEntity> implements IPendingAction {
    private String uuid;
    private String key;
    private List<String> users;

    /** For restoring a stored pending action (Externalizable); readExternal fills it in. */
    public RequestGift() {
        this(null, null, null);
    }

    public RequestGift(String uuid, String key, List<String> users) {
        super("requests", ActionMethod.POST, RequestGiftResponseEntity.class);
        this.uuid = uuid;
        this.key = key;
        this.users = users;
        // Reaches the fields through RequestGift.this, so it reads the current values when it is
        // called and not the constructor arguments.
        initEntity(new IAction.RequestEntityBuilder<RequestGiftRequestEntity>() {
            @Override
            public RequestGiftRequestEntity initRequestEntityBuilder() {
                return new RequestGiftRequestEntity(RequestGift.this.uuid, RequestGift.this.key, RequestGift.this.users);
            }
        });
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // The order uuid, key, users must match writeExternal.
        super.readExternal(input);
        uuid = (String) input.readObject();
        key = (String) input.readObject();
        // An unchecked cast; a stream holding some other type here would fail later, when the list
        // is used.
        users = (List<String>) input.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        super.writeExternal(output);
        output.writeObject(uuid);
        output.writeObject(key);
        // writeObject throws NotSerializableException if the list's implementation class is not
        // Serializable.
        output.writeObject(users);
    }

}
