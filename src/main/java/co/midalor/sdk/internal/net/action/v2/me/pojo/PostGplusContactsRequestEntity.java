/*
 * Request body that carries a GplusEntity under the JSON key gplus and an App under app; unset
 * parts are left out of the written JSON.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.App;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PostGplusContactsRequestEntity implements Serializable {
    private GplusEntity mGplusEntity;
    private App mApp;

    @JsonProperty("gplus")
    public GplusEntity getGplusEntity() {
        return mGplusEntity;
    }

    /**
     * Uses the same key as the getter, so reading and writing both use gplus.
     */
    @JsonProperty("gplus")
    public void setGplusEntity(GplusEntity gplusEntity) {
        this.mGplusEntity = gplusEntity;
    }

    public App getApp() {
        return mApp;
    }

    public void setApp(App mApp) {
        this.mApp = mApp;
    }
}
