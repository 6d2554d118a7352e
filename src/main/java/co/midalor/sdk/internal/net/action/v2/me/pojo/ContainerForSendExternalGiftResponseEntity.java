/*
 * Holds the facebook_uids and gplus_uids string lists as public fields, which Jackson uses
 * directly as property names. Java serialization writes them as two objects.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

public class ContainerForSendExternalGiftResponseEntity implements Externalizable {
    public ArrayList<String> facebook_uids;
    public ArrayList<String> gplus_uids;

    @SuppressWarnings("unchecked")
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Order must match writeExternal: facebook_uids first, then gplus_uids.
        facebook_uids = (ArrayList<String>) in.readObject();
        gplus_uids = (ArrayList<String>) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(facebook_uids);
        out.writeObject(gplus_uids);
    }
}
