/*
 * Sign-up result: a success flag plus an ErrorResponse describing failures.
 */
package co.midalor.bigfishscenepack.susi.model;

public class SignUpResponse {
    public boolean success;
    public ErrorResponse errors;
}
