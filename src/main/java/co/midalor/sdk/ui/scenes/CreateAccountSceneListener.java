/*
 * Reports how the create account scene ended: login state, whether it was cancelled, and any
 * error.
 */
package co.midalor.sdk.ui.scenes;

import co.midalor.sdk.RaveException;

public interface CreateAccountSceneListener {

	void onSceneComplete(boolean isLoggedIn, boolean cancelled,
			RaveException raveException);

}
