package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The "users" list of the Facebook contacts response.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ContainerForGetFacebookContactsResponseEntity implements Externalizable {

    private List<FacebookContact> mUsers;

    /**
     * Getter to hold the list of FacebookContact
     *
     * @return The list of FacebookContact
     */
    public List<FacebookContact> getUsers() {
        return mUsers;
    }

    /**
     * Sets the list of FacebookContact
     *
     * @param users The list of FacebookContact to set
     */
    public void setUsers(List<FacebookContact> users) {
        mUsers = users;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        mUsers = (List<FacebookContact>) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(mUsers);
    }

}
