/*
 * Sign-up callback that fixes the generic listener's type to SignUpResponse, keeping the same
 * two-argument method.
 */
package co.midalor.bigfishscenepack.susi.listener;

import co.midalor.bigfishscenepack.susi.model.SignUpResponse;

import java.net.SocketTimeoutException;

public interface SignUpListener extends ResponseListener<SignUpResponse> {
    void onResponse(SignUpResponse response, SocketTimeoutException timeoutException);
}
