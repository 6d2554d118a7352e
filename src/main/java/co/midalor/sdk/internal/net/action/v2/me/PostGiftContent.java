/*
 * Sends a POST request to gifts/contents and keeps its four arguments as fields so the action can
 * be stored and replayed later as a pending action. The body is built by an anonymous builder that
 * reads those fields, so values restored by readExternal are the ones sent. Serialization writes
 * the superclass state, then source, num, ref and key in a fixed order that readExternal reads
 * back.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.IPendingAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostGiftContentRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PostGiftContent extends AbsNetworkAction<PostGiftContentRequestEntity> implements IPendingAction {

    /**
     * These four fields are the only state this class adds, and they are what writeExternal
     * persists; changing the set means changing both the read and write methods.
     */
    private String _source;
    private int _num;
    private String _ref;
    private String _key;

    /** For restoring a stored pending action (Externalizable); readExternal fills it in. */
    public PostGiftContent() {
        this(null, 0, null, null);
    }

    public PostGiftContent(String source, int num, String ref, String key) {
        super("gifts/contents", ActionMethod.POST, BaseResponseEntity.class);
        _source = source;
        _num = num;
        _ref = ref;
        _key = key;
        // The anonymous builder reads the outer fields when initRequestEntityBuilder runs, not
        // when it is created, so it picks up values set later by readExternal.
        initEntity(new IAction.RequestEntityBuilder<PostGiftContentRequestEntity>() {
            private static final long serialVersionUID = 6128324927652124783L;

            @Override
            public PostGiftContentRequestEntity initRequestEntityBuilder() {
                // Returns a new entity without assigning pEntity, unlike the named builders in
                // this package, which have setters that need it.
                return new PostGiftContentRequestEntity(_source, _num, _ref, _key);
            }
        });
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternal(input);
        _source = (String) input.readObject();
        // Stored as a primitive int with readInt and writeInt; a restored num is 0 only if 0 was
        // written.
        _num = input.readInt();
        _ref = (String) input.readObject();
        _key = (String) input.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        super.writeExternal(output);
        output.writeObject(_source);
        output.writeInt(_num);
        output.writeObject(_ref);
        output.writeObject(_key);
    }

}
