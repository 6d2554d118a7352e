/*
 * Sign-in callback that fixes the generic listener's type to SignInResponse and redeclares the
 * same two-argument method.
 */
package co.midalor.bigfishscenepack.susi.listener;

import co.midalor.bigfishscenepack.susi.model.SignInResponse;

import java.net.SocketTimeoutException;

public interface SignInListener extends ResponseListener<SignInResponse> {
    void onResponse(SignInResponse response, SocketTimeoutException timeoutException);
}
