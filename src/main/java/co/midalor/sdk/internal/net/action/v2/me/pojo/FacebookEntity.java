/*
 * Holds one Facebook token record and its metadata. Jackson maps it to and from JSON through the
 * annotated accessors, and null properties are left out of the output. The same fields are also
 * written and read by hand through Externalizable. That fixes a field order which readExternal and
 * writeExternal must share.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * This class is a POJO class used to represent facebook entity.
 * fb_userid : Facebook user id associated with given token
 * invalid : whether token is valid or not
 * received_at: time when the token was received
 * refreshed_at: time when the token was last refreshed
 * token : facebook token
 */

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class FacebookEntity implements Externalizable {
    private static final String TAG = FacebookEntity.class.getSimpleName();
    private Date mRefreshedAt;

    public Date getReceivedAt() {
        return mReceivedAt;
    }

    @JsonProperty("received_at")
    public void setReceivedAt(Date receivedAt) {
        this.mReceivedAt = receivedAt;
    }

    private Date mReceivedAt;
    private String mFbUserId;
    /**
     * The two flags are primitives, so they are never null, NON_NULL never drops them, and an
     * unset flag is false.
     */
    private boolean mInvalid;
    private String mToken;
    /**
     * This field is optional. getGAVersion substitutes "2.0" while it is null, so the getter never
     * returns null.
     */
    private String mGAVersion;
    private boolean mConnected;

    @JsonProperty("refreshed_at")
    public Date getRefreshedAt() {
        return mRefreshedAt;
    }

    @JsonProperty("refreshed_at")
    public void setRefreshedAt(Date refreshedAt) {
        this.mRefreshedAt = refreshedAt;
    }

    @JsonProperty("fb_userid")
    public String getFbUserId() {
        return mFbUserId;
    }

    @JsonProperty("fb_userid")
    public void setFbUserId(String fbUserId) {
        this.mFbUserId = fbUserId;
    }

    @JsonProperty("invalid")
    public boolean isInvalid() {
        return mInvalid;
    }

    @JsonProperty("invalid")
    public void setInvalid(boolean mInvalid) {
        this.mInvalid = mInvalid;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    @JsonProperty("ga_version")
    public String getGAVersion() {
        // Example: with nothing set, the JSON output carries "ga_version": "2.0"; after
        // setGAVersion("3.1") it carries "3.1".
        return (mGAVersion == null ) ? "2.0" :mGAVersion;
    }

    @JsonProperty("ga_version")
    public void setGAVersion(String GAVersion) {
        this.mGAVersion = GAVersion;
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
        // Reads the fields in exactly the order writeExternal writes them: user id, invalid flag,
        // received date, refreshed date, token, connected flag. Reordering either method alone
        // shifts every later value, so the casts fail or the booleans come back wrong.
        this.mFbUserId = (String) objectInput.readObject();
        this.mInvalid = objectInput.readBoolean();
        this.mReceivedAt = (Date) objectInput.readObject();
        this.mRefreshedAt = (Date) objectInput.readObject();
        this.mToken = (String) objectInput.readObject();
        this.mConnected = objectInput.readBoolean();
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        // The order here is the stream format that readExternal expects; any new field has to be
        // added at the same position in both methods.
        objectOutput.writeObject(this.mFbUserId);
        objectOutput.writeBoolean(this.mInvalid);
        objectOutput.writeObject(this.mReceivedAt);
        objectOutput.writeObject(this.mRefreshedAt);
        objectOutput.writeObject(this.mToken);
        objectOutput.writeBoolean(this.mConnected);

    }
}
