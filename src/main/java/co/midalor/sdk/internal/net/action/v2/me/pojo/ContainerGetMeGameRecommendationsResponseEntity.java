package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Application;
import co.midalor.sdk.internal.net.proxy.ApplicationProxy;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * Game Recommendation POJO Response Entity
 */
public class ContainerGetMeGameRecommendationsResponseEntity implements Externalizable {

    /**
     * The list of Application objects is the only state written by writeExternal.
     */
    private List<Application> mApplications;

    /**
     * Getter to hold the list of Application
     *
     * @return The list of Application
     */
    public List<Application> getApplications() {
        return mApplications;
    }

    /**
     * Sets the list of Application
     *
     * @param applications The list of Application to set
     */
    @JsonDeserialize(contentAs = ApplicationProxy.class)
    public void setApplications(List<Application> applications) {
        mApplications = applications;
    }

    /**
     * Deserialize the entity data
     *
     * @param in Object to read data from.
     * @throws IOException            If IO throws an Exception
     * @throws ClassNotFoundException If Class can not be found
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // A null list written earlier comes back as null.
        mApplications = (List<Application>) in.readObject();
    }

    /**
     * Serialize the entity data
     *
     * @param out Object to pass data to be read to
     * @throws IOException If IO throws an Exception
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(mApplications);
    }

}
