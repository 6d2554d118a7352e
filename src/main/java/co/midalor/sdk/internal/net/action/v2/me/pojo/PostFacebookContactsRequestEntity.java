/*
 * Request body that wraps one FacebookEntity under the JSON key facebook; with NON_NULL, an unset
 * entity is left out.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * This class is a POJO class used to create facebook contacts request entity.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PostFacebookContactsRequestEntity implements Serializable {

    /**
     * Java serialization of this class also serializes this entity, which FacebookEntity supports
     * through Externalizable.
     */
    private FacebookEntity mFacebookEntity;

    @JsonProperty("facebook")
    public FacebookEntity getFacebookEntity() {
        return mFacebookEntity;
    }

    @JsonProperty("facebook")
    public void setFacebookEntity(FacebookEntity mFacebookEntity) {
        this.mFacebookEntity = mFacebookEntity;
    }
}
