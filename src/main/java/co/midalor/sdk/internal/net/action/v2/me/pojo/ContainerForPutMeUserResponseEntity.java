package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * POJO object for json mapping
 */
public class ContainerForPutMeUserResponseEntity implements Externalizable {

    /**
     * Wraps one User for object stream serialization.
     */
    private User mUser;

    /**
     * Getter to hold an UserEntity object
     *
     * @return An object of UserEntity
     */
    public User getUser() {
        return mUser;
    }

    /**
     * Sets the UserEntity object
     *
     * @param user UserEntity object
     */
    public void setUser(User user) {
        mUser = user;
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
        // A null user written earlier comes back as null.
        mUser = (User) in.readObject();
    }

    /**
     * Serialize the raven UserEntity data
     *
     * @param out Object to pass data to be read to
     * @throws IOException If IO throws an Exception
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(mUser);
    }

}
