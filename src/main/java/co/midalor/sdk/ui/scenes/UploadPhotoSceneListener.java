/*
 * Reports how the photo upload scene ended: whether the user has a picture, whether it was
 * cancelled, and any error.
 */
package co.midalor.sdk.ui.scenes;

import co.midalor.sdk.RaveException;

public interface UploadPhotoSceneListener {
	void onSceneComplete(boolean userHasPicture, boolean cancelled,
			RaveException raveException);
}
