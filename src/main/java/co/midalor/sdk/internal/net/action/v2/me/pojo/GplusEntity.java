/*
 * Holds a gplus key, secret and token, plus a connected flag. Jackson maps key, secret and token
 * by their accessor names, maps connected by its annotation, and leaves null values out. The same
 * four fields are also streamed by hand through Externalizable.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GplusEntity implements Externalizable {
    private static final String TAG = GplusEntity.class.getSimpleName();
    private String mKey;
    private String mSecret;
    private String mToken;
    /**
     * This is a primitive, so it is never null, always appears in the JSON output, and defaults to
     * false.
     */
    private boolean mConnected;

    public String getKey() {
        return mKey;
    }

    public void setKey(String mKey) {
        this.mKey = mKey;
    }

    public String getSecret() {
        return mSecret;
    }

    public void setSecret(String mSecret) {
        this.mSecret = mSecret;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    @JsonProperty("connected")
    public boolean isConnected() {
        return mConnected;
    }

    @JsonProperty("connected")
    public void setConnected(boolean mConnected) {
        this.mConnected = mConnected;
    }

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        // The read order is token, key, secret, connected, and it must match writeExternal
        // exactly. It differs from the order the fields are declared in, so follow writeExternal,
        // not the declarations, when adding a field.
        this.mToken = (String) objectInput.readObject();
        this.mKey = (String) objectInput.readObject();
        this.mSecret = (String) objectInput.readObject();
        this.mConnected = objectInput.readBoolean();
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        objectOutput.writeObject(this.mToken);
        objectOutput.writeObject(this.mKey);
        objectOutput.writeObject(this.mSecret);
        objectOutput.writeBoolean(this.mConnected);
    }
}
