/*
 * Username callback; implementers must supply this one-argument method and the inherited
 * two-argument one.
 */
package co.midalor.bigfishscenepack.susi.listener;

import co.midalor.bigfishscenepack.susi.model.UsernameResponse;

public interface UsernameListener extends ResponseListener<UsernameResponse> {
    void onResponse(UsernameResponse response);
}
