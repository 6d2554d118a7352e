package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ContainerForPostGiftsResponseEntity implements Externalizable {

    private List<User> mUsers;

    /**
     * Only "total_users" maps to this field; unlike the contacts containers, there is no "count"
     * alias.
     */
    private int mTotalCount;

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

    @JsonProperty("total_users")
    public int getTotalCount() {
        return mTotalCount;
    }

    @JsonProperty("total_users")
    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    /**
     * Deserialize the raven UserEntity data
     *
     * @param in Object to read data from.
     * @throws IOException            If IO throws an Exception
     * @throws ClassNotFoundException If Class can not be found
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The list comes first, then a primitive int, matching writeExternal.
        mUsers = (List<User>) in.readObject();
        mTotalCount = in.readInt();
    }

    /**
     * Serialize the raven UserEntity data
     *
     * @param out Object to pass data to be read to
     * @throws IOException If IO throws an Exception
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Writes in the same order that readExternal reads.
        out.writeObject(mUsers);
        out.writeInt(mTotalCount);
    }

}
