/*
 * Request body holding one FacebookEntity. Its externalized form is just that entity, written as
 * one object, so FacebookEntity's own writeExternal lays out the fields.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PostFacebookTokenRequestEntity implements Externalizable {

    private FacebookEntity mFacebook;

    public FacebookEntity getFacebook() {
        return mFacebook;
    }

    public void setFacebook(FacebookEntity facebook) {
        this.mFacebook = facebook;
    }

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        // Expects exactly what writeExternal produced; a null entity reads back as null.
        this.mFacebook = (FacebookEntity) objectInput.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        objectOutput.writeObject(this.mFacebook);
    }
}
