/*
 * Brag request that pairs a FacebookEntity with a message text; both can also be streamed through
 * Externalizable.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PostFbBragEntity implements Externalizable {

    private FacebookEntity facebook;
    private String message;

    public FacebookEntity getFacebook() {
        return facebook;
    }

    public void setFacebook(FacebookEntity fb) {
        this.facebook = fb;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        // Reads the entity first and then the message, matching writeExternal; the nested entity
        // is rebuilt by its own readExternal.
        this.facebook = (FacebookEntity) objectInput.readObject();
        this.message = (String) objectInput.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        // Writing the entity as an object hands its field layout to FacebookEntity.writeExternal,
        // so a change there changes this stream too.
        objectOutput.writeObject(this.facebook);
        objectOutput.writeObject(this.message);
    }

}
