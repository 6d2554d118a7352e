package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Same layout as ContainerForGetContactsResponseEntity: "total_users" and "count" both set
 * mTotalCount.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ContainerForGetContactsThirdPartyResponseEntity implements Externalizable {

    private List<Contact> mUsers;

    private ContactLists mLists;

    private int mTotalCount;

    /**
     * Getter to hold the list of Contact
     *
     * @return The list of Contact
     */
    public List<Contact> getUsers() {
        return mUsers;
    }

    /**
     * Sets the list of Contact
     *
     * @param users The list of Contact to set
     */

    public void setUsers(List<Contact> users) {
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
     * An alias of total_users; the two share one field.
     */
    @JsonProperty("count")
    public int getCount() {
        return mTotalCount;
    }

    @JsonProperty("count")
    public void setCount(int totalCount) {
        mTotalCount = totalCount;
    }


    public ContactLists getLists() {
        return mLists;
    }

    @SuppressWarnings("unused")
    public void setLists(ContactLists lists) {
        this.mLists = lists;
    }

    /**
     * Deserialize the raven contacts data
     *
     * @param in Object to read data from.
     * @throws IOException            If IO throws an Exception
     * @throws ClassNotFoundException If Class can not be found
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        mUsers = (List<Contact>) in.readObject();
        // Reads users, then an int, then lists; this order must match writeExternal.
        mTotalCount = in.readInt();
        mLists = (ContactLists) in.readObject();
    }

    /**
     * Serialize the raven contacts data
     *
     * @param out Object to pass data to be read to
     * @throws IOException If IO throws an Exception
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Writes in the same order that readExternal reads.
        out.writeObject(mUsers);
        out.writeInt(mTotalCount);
        out.writeObject(mLists);
    }

}
