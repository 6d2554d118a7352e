package co.midalor.sdk;

/**
 * Exception which occurs when a Rave service is invoked without internet connectivity.
 *
 */
public class RaveNoNetworkException extends RaveException {

	private static final long serialVersionUID = 7816290180828157310L;

	/**
	 * The error code stays -1 here rather than ERROR_CODE_NO_NETWORK, and getMessages() returns
	 * null.
	 */
	public RaveNoNetworkException(String detailMessage) {
		super(detailMessage);
	}

}
