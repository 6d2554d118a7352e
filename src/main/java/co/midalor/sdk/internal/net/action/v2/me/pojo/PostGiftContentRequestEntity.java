/*
 * Gift content request with public fields, filled in one step by the constructor.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Jackson wraps the written object in an outer object keyed by the type name, so the JSON looks
 * like {"gift_content": {...}} instead of the bare fields.
 */
@JsonTypeInfo(include = JsonTypeInfo.As.WRAPPER_OBJECT, use = JsonTypeInfo.Id.NAME)
@JsonTypeName(value = "gift_content")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PostGiftContentRequestEntity implements Serializable {
    private static final long serialVersionUID = -8713115921664672482L;
    public String source;
    public int num;
    public String ref;
    public String key;

    public PostGiftContentRequestEntity(String source, int num, String ref, String key) {
        this.source = source;
        this.num = num;
        this.ref = ref;
        this.key = key;
    }
}
