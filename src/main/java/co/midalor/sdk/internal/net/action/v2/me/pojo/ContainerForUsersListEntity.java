package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The "users" list of a response that lists users.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ContainerForUsersListEntity implements Externalizable {

    private List<User> mUsers;

    /**
     * Getter to hold the list of User
     *
     * @return The list of User
     */
    public List<User> getUsers() {
        return mUsers;
    }

    /**
     * Sets the list of User
     *
     * @param users The list of User to set
     */
    public void setUsers(List<User> users) {
        mUsers = users;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        mUsers = (List<User>) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(mUsers);
    }

}
