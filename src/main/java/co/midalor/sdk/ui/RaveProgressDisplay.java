package co.midalor.sdk.ui;

/**
 * This interface allows for displaying of the progress dialog in front of the UI.
 */
public interface RaveProgressDisplay {
	/**
	 * A simple cancel callback. This is called when the user taps on the
	 * progress dialog as an attempt to cancel whatever was happening in the
	 * background.
	 */
	public static interface CancelHandler {
		/**
		 * This is called when a cancel action occurs; it is the users
		 * intent to stop the progress dialog and subsequently whatever
		 * background operation whose progress was being shown.
		 */
		public void onCancel();
	}
	
	/**
	 * Show the progress dialog.
	 * 
	 * @param displayText
	 *            The text to show to the user.
	 * @param handler
	 *            The handler for the cancel logic. Can be null if no cancel
	 *            behavior is desired.
	 */
	public void show(CharSequence displayText, CancelHandler handler);
	
	/** Dismiss the progress dialog. */
	public void dismiss();
	
	/**
	 * Set the progress dialog's message.
	 * 
	 * @param message
	 *            The message to set.
	 */
	public void setMessage(CharSequence message);
}
