/*
 * Request body naming gift content by source and ref. Jackson wraps it in an object keyed
 * gift_content, e.g. {"gift_content":{"source":"s","ref":"r"}}, and leaves out null fields.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.WRAPPER_OBJECT)
@JsonTypeName(value = "gift_content")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DeleteGiftContentRequestEntity implements Serializable {
    private static final long serialVersionUID = -8713115921664672482L;

    public String source;
    public String ref;

    public DeleteGiftContentRequestEntity(String source, String ref) {
        this.source = source;
        this.ref = ref;
    }
}
