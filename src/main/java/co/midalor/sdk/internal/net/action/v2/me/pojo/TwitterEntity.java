package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TwitterEntity implements Externalizable {

  private static final String TAG = TwitterEntity.class.getSimpleName();

  private String mKey;
  private String mSecret;
  private boolean mConnected;

  /**
   * Get the key of the twitter account
   *
   * @return {@link java.lang.String} containing the key of the twitter account.
   */
  @JsonProperty("token_key")
  public String getKey() {
    return mKey;
  }

  /**
   * Set the key of the TwitterEntity
   *
   * @param key {@link java.lang.String} containing the key.
   */
  @JsonProperty("token_key")
  public void setKey(String key) {
    this.mKey = key;
  }

  /**
   * Get the secret of the of the twitter account
   *
   * @return {@link java.lang.String} containing the secret of the twitter account.
   */
  @JsonProperty("token_secret")
  public String getSecret() {
    return mSecret;
  }
  
  /**
   * Set the secret of the TwitterEntity
   *
   * @param secret {@link java.lang.String} containing the secret.
   */
  @JsonProperty("token_secret")
  public void setSecret(String secret) {
    this.mSecret = secret;
  }

  /**
   * Verify if the account has been connected.
   * @return <code>true</code> if the twitter account has been connected. Otherwise returns <code>false</code>.
   */
  @JsonProperty("connected")
  public boolean isConnected() {
    return mConnected;
  }

  /**
   * Set the connection state of the account.
   * @param connected {@link boolean} indicating the connection state of the account.
   */
  @JsonProperty("connected")
  public void setConnected(boolean connected) {
    this.mConnected = connected;
  }


  /**
   * Provides an implementation of the {@link java.io.Externalizable#readExternal(java.io.ObjectInput)}.
   *
   * @param in
   * @throws IOException
   * @throws ClassNotFoundException
   */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    // Reads in the same order writeExternal writes: key, secret, then the boolean. Reordering
    // either method breaks reading of stored data.
    this.mKey = (String) in.readObject();
    this.mSecret = (String) in.readObject();
    this.mConnected = in.readBoolean();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(this.mKey);
    out.writeObject(this.mSecret);
    out.writeBoolean(this.mConnected);
  }

}
