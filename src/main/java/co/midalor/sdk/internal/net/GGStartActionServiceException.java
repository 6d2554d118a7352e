/*
 * Checked exception thrown when an action intent is null or lacks the action extra; its message
 * names both request parameters.
 */
package co.midalor.sdk.internal.net;

public class GGStartActionServiceException extends Exception {
	private static final long serialVersionUID = 7308020502979191129L;

	public GGStartActionServiceException() {
        super("The Action intent is null, or is not includes required fields " + "(" + RequestActionParams.RECEIVER_PARAM + ", " + RequestActionParams.ACTION_PARAM + ")");
    }
}
