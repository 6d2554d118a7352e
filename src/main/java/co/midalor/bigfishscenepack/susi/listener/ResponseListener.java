/*
 * Generic callback that delivers a typed response together with a possible socket timeout.
 */
package co.midalor.bigfishscenepack.susi.listener;

import java.net.SocketTimeoutException;

public interface ResponseListener<T> {
    void onResponse(T response, SocketTimeoutException timeoutException);
}
