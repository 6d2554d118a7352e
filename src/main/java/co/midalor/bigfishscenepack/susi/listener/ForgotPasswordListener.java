/*
 * Callback contract for a forgot-password request, receiving the parsed response or a socket
 * timeout exception.
 */
package co.midalor.bigfishscenepack.susi.listener;

import co.midalor.bigfishscenepack.susi.model.ForgotPasswordResponse;

import java.net.SocketTimeoutException;

public interface ForgotPasswordListener extends ResponseListener<ForgotPasswordResponse> {
    void onResponse(ForgotPasswordResponse response, SocketTimeoutException timeoutException);
}
