/*
 * One field's validation record, filled by hand from a Jackson tree node.
 */
package co.midalor.bigfishscenepack.susi.model;

import org.codehaus.jackson.JsonNode;

public class ValidationResponse {

    public String validation;
    public String selector;
    public String type;
    public String msg;

    /**
     * get throws NullPointerException on a missing "validation" or "msg" key, while path leaves
     * selector and type null instead.
     */
    public void parse(JsonNode jsonNode) {
        validation = jsonNode.get("validation").getTextValue();
        selector = jsonNode.path("selector").getTextValue();
        type = jsonNode.path("type").getTextValue();
        msg = jsonNode.get("msg").getTextValue();
    }
}
