/*
 * Splits a gift send or request result into succeeded ids and failed entries, where each failure
 * carries a uuid and a message. Java serialization writes both lists in a fixed order.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

public class ContainerForSendOrRequestGiftResponseEntity implements Externalizable {

    public ArrayList<String> succeeded;
    public ArrayList<SendGiftFailure> failed;

    @SuppressWarnings("unchecked")
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Reads succeeded then failed, the same order writeExternal uses.
        succeeded = (ArrayList<String>) in.readObject();
        failed = (ArrayList<SendGiftFailure>) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(succeeded);
        out.writeObject(failed);
    }

    /**
     * Failures are written inside the failed list, so this class must stay Serializable for
     * writeExternal to succeed.
     */
    public static class SendGiftFailure implements java.io.Serializable {
        public String uuid;
        public String msg;
    }
}
