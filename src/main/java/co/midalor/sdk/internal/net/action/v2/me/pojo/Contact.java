/*
 * Serializable contact record holding a user, its source list and a third-party source, typed
 * Contact for Jackson.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("Contact")
public class Contact implements Serializable {
    public List<String> source;

    public User user;

    public String third_party_source;
}
