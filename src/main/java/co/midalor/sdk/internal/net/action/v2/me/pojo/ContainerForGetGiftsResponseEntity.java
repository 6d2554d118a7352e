package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Gift;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Fields that are null are left out of the JSON output.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ContainerForGetGiftsResponseEntity implements Externalizable {

    private List<Gift> mGifts;

    /**
     * Getter to hold the list of Gift
     *
     * @return The list of Gift
     */
    public List<Gift> getGifts() {
        return mGifts;
    }

    /**
     * Sets the list of Gift
     *
     * @param users The list of Gift to set
     */
    public void setGifts(List<Gift> users) {
        mGifts = users;
    }

    /**
     * Deserialize the raven gift data
     *
     * @param in Object to read data from.
     * @throws IOException            If IO throws an Exception
     * @throws ClassNotFoundException If Class can not be found
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // A null list written earlier comes back as null.
        mGifts = (List<Gift>) in.readObject();
    }

    /**
     * Serialize the raven gift data
     *
     * @param out Object to pass data to be read to
     * @throws IOException If IO throws an Exception
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(mGifts);
    }

}
