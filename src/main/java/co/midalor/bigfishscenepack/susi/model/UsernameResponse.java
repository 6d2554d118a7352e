package co.midalor.bigfishscenepack.susi.model;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.ObjectCodec;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * Reply to a username request. On success the username node is a plain string; otherwise it holds
 * a validation object, which is why username goes through a custom deserializer.
 */
public class UsernameResponse {
    public boolean success;
    public String useremail;

    @JsonDeserialize(using = ComplexUsernameDeserializer.class)
    public ComplexUsername username;

    /**
     * Static nested class, so the mapper can instantiate it; the form is told apart by the node kind.
     */
    private static class ComplexUsernameDeserializer extends JsonDeserializer<UsernameResponse.ComplexUsername> {

        @Override
        public UsernameResponse.ComplexUsername deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            ObjectCodec oc = jp.getCodec();
            JsonNode node = oc.readTree(jp);

            // A plain string is the success form; anything else holds the validation object.
            UsernameResponse.ComplexUsername result = new UsernameResponse.ComplexUsername();
            if (node.isTextual()) {
                result.username = node.getTextValue();
            } else {
                result.usernameValidation = new ValidationResponse();
                result.usernameValidation.parse(node);
            }

            return result;
        }
    }

    /**
     * Holds whichever form the username node took: the text on success, or the validation result
     * on failure.
     */
    public static class ComplexUsername {
        public String username;
        public ValidationResponse usernameValidation;
    }

}
