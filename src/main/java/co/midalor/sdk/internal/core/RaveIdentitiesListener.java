package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * Gets the identities merged into the current account.
 */
public interface RaveIdentitiesListener {
    public void onComplete(List<String> identities, RaveException exception);
}
