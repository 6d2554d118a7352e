package co.midalor.sdk.ui;

import co.midalor.sdk.RaveException;

/**
 * Callback to learn when a scene closes and whether it succeeded.
 */
public interface RaveSceneListener {	
	/**
	 * Indicates that the user has dismissed a RaveScene.<br><br>
	 * 
	 * <b>Note:</b> When attempting to close a RaveView, there is 
	 * no telling what the response was from the remote server to 
	 * any calls made on the behalf of the RaveView. If it is important 
	 * to know that a certain action was performed while a View is open 
	 * one should check that resource that is to be modified after the 
	 * RaveView is closed.
	 * 
	 * @param success Indicates whether or not the RaveView completed successfully.
	 * @param error If the RaveView was unsuccessful, this will provide an explanation of the failure.
	 */
	public void onSceneComplete(boolean success, RaveException error);
}
