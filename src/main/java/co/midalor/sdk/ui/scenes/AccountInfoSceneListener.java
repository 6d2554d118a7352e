/*
 * Reports how the account info scene ended: login state, whether it was cancelled, and any error.
 */
package co.midalor.sdk.ui.scenes;

import co.midalor.sdk.RaveException;

public interface AccountInfoSceneListener {

	void onSceneComplete(boolean isLoggedIn, boolean cancelled,
			RaveException raveException);

}
