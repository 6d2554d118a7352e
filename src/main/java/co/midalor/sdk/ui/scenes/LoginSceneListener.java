/*
 * Reports how the login scene ended, including a restored id string and whether the cloud profile
 * is new.
 */
package co.midalor.sdk.ui.scenes;

import co.midalor.sdk.RaveException;

public interface LoginSceneListener {

	void onSceneComplete(boolean isLoggedIn, boolean cancelled,
			String restoredIdString,
			boolean cloudProfileIsNew,
			RaveException raveException);

}
