/*
 * Gates a click action so that only the first click runs until the listener is reset. Each
 * instance registers itself with the scene context when constructed, and clicks set a stop flag
 * that only onResume clears.
 */
package co.midalor.sdk.ui;

import android.view.View;

import co.midalor.sdk.RaveSceneContext;

/**
 * A protected click listener so users can not spam an action.
 * Instead of implementing the usual onClick function, should instead implement onProtectedClick. 
 * An extending class could be used in multiple button clicks as well.
 */
public abstract class ProtectedClickListener implements View.OnClickListener{

	/**
	 * This is a flag to track if the click has caused an action to stop
	 */
	private boolean isStopped;
	
	/**
	 * Creates and adds a protected click listener to the scene view
	 * @param context This is the RaveSceneContext of the view 
	 */
	public ProtectedClickListener(RaveSceneContext context){
		// Registers this instance with the scene context during construction, so every instance is
		// tracked there.
		context.addProtectedClickListener(this);
	}
	
	/**
	 * It is final because it could already be "stopped" but another button has reset the flag.
	 */
	@Override
	public final void onClick(View v) {
		if (!isStopped){
			// The flag is set before the subclass action runs, so any further click on any view
			// sharing this instance is dropped, even while the action is still in progress.
			isStopped = true;
			onProtectedClick(v);
		}
		
	}
	
	/**
	 * Called when the view is resumed. Should reset the protected click listener.
	 */
	public void onResume(){
		// The only place the flag is cleared.
		isStopped = false;
	}
	
	/**
	 * This is the actual implementation of this button(s) click
	 * @param view The corresponding view
	 */
	public abstract void onProtectedClick(View view);

}
