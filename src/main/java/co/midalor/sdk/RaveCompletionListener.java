package co.midalor.sdk;

/**
 * Callback listener that is notified when an operation receives a result.
 */
public interface RaveCompletionListener {

	/**
	 * Called when the operation completes.
	 * 
	 * @param exception
	 *            The exception describing the failure, if any
	 */
	void onComplete(RaveException exception);
}
