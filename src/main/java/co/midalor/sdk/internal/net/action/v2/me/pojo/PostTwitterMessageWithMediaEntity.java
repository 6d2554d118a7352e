/*
 * Twitter post request that carries a token key, a token secret and a message. The two token parts
 * use snake_case JSON names, set on both accessors so reading and writing agree.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class PostTwitterMessageWithMediaEntity implements Serializable {

    private String mTokenKey;
    private String mMessage;
    private String mTokenSecret;

	@JsonProperty("token_key")
	public String getTokenKey() {
		return mTokenKey;
	}
	
	@JsonProperty("token_key")
	public void setTokenKey(String tokenKey) {
		this.mTokenKey = tokenKey;
	}
	
	/**
	 * This accessor has no annotation, so its JSON name comes from the accessor itself, giving
	 * message.
	 */
	public String getMessage() {
		return mMessage;
	}
	public void setMessage(String message) {
		this.mMessage = message;
	}
	
	@JsonProperty("token_secret")
	public String getTokenSecret() {
		return mTokenSecret;
	}
	
	@JsonProperty("token_secret")
	public void setTokenSecret(String tokeSecret) {
		this.mTokenSecret = tokeSecret;
	}
}
