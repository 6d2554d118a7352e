/*
 * Jackson-bound result of a forgot-password call; the JSON key "email_forgot" maps onto
 * forgotPassword.
 */
package co.midalor.bigfishscenepack.susi.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class ForgotPasswordResponse {
    @JsonProperty("email_forgot")
    public ValidationResponse forgotPassword;
    public boolean success;
    public String msg;
}
