/*
 * Sign-in result bound from JSON, carrying a validation object for each checked field.
 */
package co.midalor.bigfishscenepack.susi.model;

public class SignInResponse {
    public boolean success;
    public ValidationResponse email_login;
    public ValidationResponse pass;
    public String redirect;
    public String useremail;
    public String username;
    public String usertoken;

    /**
     * Joins the email and then the password validation messages with no separator; absent fields
     * are skipped, so when both are null the result is "".
     */
    public String getValidationText() {
        String validationText = "";
        if (email_login != null) {
            validationText += email_login.msg;
        }
        if (pass != null) {
            validationText += pass.msg;
        }
        return validationText;
    }
}
