package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Body of a contact delete: {"user":{...}}, where the user carries the uuid of the contact. Null
 * fields are left out.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DeleteContactRequestEntity implements Serializable {
    private static final long serialVersionUID = 5820412958357153437L;

    private User mUser;

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }
}
