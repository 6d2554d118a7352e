package co.midalor.sdk;

/**
 * Exception that signals a canceled operation.
 */
public class RaveCanceledException extends RaveException {
	/**
	 * Constructs a new RaveCanceledException with a specific message
	 * 
	 * @param message
	 *            Additional text to explain the cause of the exception
	 */
	public RaveCanceledException(String message) {
		// Passes the message on unchanged to RaveException.
		super(message);
	}
}
