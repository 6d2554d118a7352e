/*
 * Fills code and message from the text of a Jackson node's "errors" field; without that key, parse
 * throws NullPointerException.
 */
package co.midalor.bigfishscenepack.susi.model;

import org.codehaus.jackson.JsonNode;

public class ErrorResponse {
    public String code;
    public String message;

    public void parse(JsonNode jsonNode) {
        code = jsonNode.get("errors").getTextValue();
        message = jsonNode.get("errors").getTextValue();
    }
}
