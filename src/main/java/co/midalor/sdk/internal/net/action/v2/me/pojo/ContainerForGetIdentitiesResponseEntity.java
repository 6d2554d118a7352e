/*
 * Maps the merged_identities JSON field to a list of strings and carries that single list through
 * Java serialization.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * POJO object for json mapping
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ContainerForGetIdentitiesResponseEntity implements Externalizable {

    List<String> mergedIdentities;

    @JsonProperty("merged_identities")
    public List<String> getMergedIdentities() {
        return this.mergedIdentities;
    }

    /**
     * Jackson binds merged_identities to this setter through the annotation, not the method name,
     * so the annotation must stay for JSON input to fill the field.
     */
    @JsonProperty("merged_identities")
    public void setToken(List<String> mergedIdentities) {
        this.mergedIdentities = mergedIdentities;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Reads the one object writeExternal wrote; the cast is unchecked, so element types are
        // not verified here.
        mergedIdentities = (List<String>) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(mergedIdentities);
    }
}
