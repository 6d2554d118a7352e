/*
 * Request body that lists the recipients and a message type for a brag; msg_type is the JSON name
 * of the type. Both fields are also streamed by hand through Externalizable.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class PostActivityBragEntity implements Externalizable {

    /**
     * The list is held by reference: setRecipients stores the caller's list without copying it, so
     * later changes to that list show here.
     */
    private List<String> mRecipients;
    private String msgType;

    public List<String> getRecipients() {
        return mRecipients;
    }

    public void setRecipients(List<String> receipts) {
        this.mRecipients = receipts;
    }

    @JsonProperty("msg_type")
    public String getMsgType() {
        return msgType;
    }

    @JsonProperty("msg_type")
    public void setMsgType(String msgtype) {
        this.msgType = msgtype;
    }

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        // Reads the recipients and then the message type, the same order writeExternal uses.
        this.mRecipients = (List<String>) objectInput.readObject();
        this.msgType = (String) objectInput.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        objectOutput.writeObject(this.mRecipients);
        objectOutput.writeObject(this.msgType);
    }

}
