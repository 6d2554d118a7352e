package co.midalor.sdk;

/**
 * List of possible results if a {@link RaveCompletionListener} is reached
 */
public enum RaveCallbackResult {
	/**
	 * Possible result if a request succeeds.
	 */
	RESULT_SUCCESSFUL, 

	/**
	 * Possible result if a request is cancelled.
	 */
	RESULT_CANCELED, 
	
	/**
	 * Possible result if a request fails.
	 */
	RESULT_ERROR;
}
