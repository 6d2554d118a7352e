package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Wraps one FacebookEntity so it can be written to and read from an object stream.
 */
public class ContainerForFacebookEntity implements Externalizable {

    private FacebookEntity mFacebook;

    /**
     * Getter to hold a FacebookEntity object
     *
     * @return An object of FacebookEntity
     */
    public FacebookEntity getFacebook() {
        return mFacebook;
    }

    /**
     * Sets the FacebookEntity object
     *
     * @param facebook FacebookEntity object
     */
    public void setFacebook(FacebookEntity facebook) {
        mFacebook = facebook;
    }

    /**
     * Deserialize the raven network data
     *
     * @param in Object to read data from.
     * @throws IOException            If IO throws an Exception
     * @throws ClassNotFoundException If Class can not be found
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // A null written by writeExternal comes back as null.
        mFacebook = (FacebookEntity) in.readObject();
    }

    /**
     * Serialize the raven network data
     *
     * @param out Object to pass data to be read to
     * @throws IOException If IO throws an Exception
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(mFacebook);
    }

}
