package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

/**
 * The Facebook token and the message posted with an image; each field becomes a part of the
 * multipart form.
 */
public class PostFacebookMessageWithMediaEntity implements Serializable {

    private String mToken;
    private String mMessage;

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }
}
