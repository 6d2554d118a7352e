package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Wraps one TwitterEntity for object stream serialization.
 */
public class ContainerForTwitterEntity implements Externalizable {

    private TwitterEntity mTwitter;

    /**
     * Getter to hold a TwitterEntity object
     *
     * @return An object of TwitterEntity
     */
    public TwitterEntity getTwitter() {
        return mTwitter;
    }

    /**
     * Sets the TwitterEntity object
     *
     * @param fb TwitterEntity object
     */
    public void setTwitter(TwitterEntity fb) {
        mTwitter = fb;
    }

    /**
     * Deserialize the raven twitter data
     *
     * @param in Object to read data from.
     * @throws IOException            If IO throws an Exception
     * @throws ClassNotFoundException If Class can not be found
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // A null entity written earlier comes back as null.
        mTwitter = (TwitterEntity) in.readObject();
    }

    /**
     * Serialize the raven twitter data
     *
     * @param out Object to pass data to be read to
     * @throws IOException If IO throws an Exception
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(mTwitter);
    }

}
