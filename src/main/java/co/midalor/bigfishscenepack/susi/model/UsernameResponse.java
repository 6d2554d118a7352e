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
     * Inner (non-static) class, so it reads success and username from the enclosing response.
     */
    private class ComplexUsernameDeserializer extends JsonDeserializer<UsernameResponse.ComplexUsername> {

        @Override
        public UsernameResponse.ComplexUsername deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            ObjectCodec oc = jp.getCodec();
            JsonNode node = oc.readTree(jp);

            // The branch depends on success, so success must be set before the username field is
            // deserialized.
            if (success) {
                username.username = node.get("username").getTextValue();
            } else {
                JsonNode userNode = node.get("username");
                username.usernameValidation = new ValidationResponse();
                username.usernameValidation.parse(userNode);
            }

            return null;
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
