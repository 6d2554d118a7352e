package co.midalor.bigfishscenepack;

import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveException;

/**
 * The interface to invoke when signup for bigfish is complete
 */
public interface BigFishSignUpListener {
	/**
	 * Called when the scene completes.
	 * @param result - the result of the scene
	 * @param data - the signup data
	 * @param e - error describing what went wrong
	 */
	public void onSceneComplete(RaveCallbackResult result, BigFishSignUpData data, RaveException e);
}
