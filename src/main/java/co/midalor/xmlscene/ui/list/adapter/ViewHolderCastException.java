package co.midalor.xmlscene.ui.list.adapter;

/**
 * Can carry the holder object that failed the cast, for whoever catches it.
 */
public class ViewHolderCastException extends Exception {

	private Object holder;

	//Default constructors for exception class
	public ViewHolderCastException() {
		super();
	}

	public ViewHolderCastException(String detailMessage) {
		super(detailMessage);
	}

	public ViewHolderCastException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ViewHolderCastException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Extended constructor for append invalid view holder to exception
	 *
	 * @param message  - the message for exception
	 * @param viewHolder - the wrong holder
	 */
	public ViewHolderCastException(String message, Object viewHolder) {
		super(message);
		this.holder = viewHolder;
	}

	/**
	 * Returns previously wrong view holder object
	 */
	public Object getHolder() {
		return holder;
	}
}
