/*
 * Request body for a Twitter message: a TwitterEntity and the message text.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

public class PostTwitterMessageEntity implements Serializable {

    /**
     * Starts as a fresh TwitterEntity, so getTwitter returns non-null unless setTwitter has been
     * given null.
     */
    private TwitterEntity twitter = new TwitterEntity();
    private String mMessage;

    public TwitterEntity getTwitter() {
        return twitter;
    }

    public void setTwitter(TwitterEntity twitter) {
        this.twitter = twitter;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }
}
