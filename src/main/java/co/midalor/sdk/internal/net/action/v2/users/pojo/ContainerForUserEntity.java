package co.midalor.sdk.internal.net.action.v2.users.pojo;

import co.midalor.sdk.internal.dao.User;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The implementation of an Externalizable object holding a {@link User} instance.
 */
public class ContainerForUserEntity implements Externalizable {

    /**
     * The {@link User} object instance
     */
    private User mUser;

    /**
     * Gets the {@link User} object instance.
     *
     * @return the User object instance
     */
    public User getUser() {
        return mUser;
    }

    /**
     * Sets the {@link User} object instance.
     *
     * @param user the {@link User} object instance
     */
    public void setUser(User user) {
        mUser = user;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Must mirror writeExternal, a single object holding the User, which may be null.
        mUser = (User) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(mUser);
    }
}
