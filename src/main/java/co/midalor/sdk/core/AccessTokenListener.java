/*
 * Single-method callback that receives a token string and a RaveException together in one
 * onComplete call.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveException;

public interface AccessTokenListener {
    public void onComplete(String Token, RaveException e);
}
