/*
 * Contact subclass adding a String field source that hides Contact's list source.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

public class FacebookContact extends Contact {
    public String source;
}
