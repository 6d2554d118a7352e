/*
 * Checked exception carrying an integer error code, where -1 means no code, plus an array of
 * messages. The static factories and the array constructor build the detail message through
 * createErrorString, while the cause-based constructors copy the cause's message into a
 * one-element array.
 */
package co.midalor.sdk;

public class RaveException extends Exception {

	public static RaveException exception(String message) {
		return new RaveException(-1,new String[]{message});
	}
	
	public static RaveException exception(String[] messages) {
		return new RaveException(-1,messages);
	}
	
	public static RaveException exception(int errorCode,String message) {
		return new RaveException(errorCode,new String[]{message});
	}
	
	public static RaveException exception(int errorCode,String[] messages) {
		return new RaveException(errorCode,messages);
	}

	private static final long serialVersionUID = -7590690704264576376L;

	/** occurs when the device doesn't have internet connectivity */
	public static final int ERROR_CODE_NO_NETWORK = 3;
	
	private int errorCode;
	private String[] messages;

	public RaveException(int errorCode,String[] messages) {
		super(createErrorString(errorCode,messages));
		this.errorCode = errorCode;
		this.messages = messages;
	}

	/**
	 * rootCause must be non-null, since its message is read directly.
	 */
	public RaveException(Throwable rootCause) {
		super(rootCause);
		this.messages = new String[]{rootCause.getMessage()};
		this.errorCode = -1;
	}

	/**
	 * messages is left null here, so getMessages returns null for exceptions built this way.
	 */
	public RaveException(String detailMessage) {
		super(detailMessage);
		this.errorCode = -1;
	}

	public RaveException(String detailMessage, Throwable rootCause) {
		super(detailMessage, rootCause);
		this.messages = new String[]{rootCause.getMessage()};
		this.errorCode = -1;
	}
	
	/**
	 * For example, code 3 with {"timeout"} gives "Rave Error Code 3 : timeout", code -1 with two
	 * messages gives "2 error messages", and -1 with null gives a null detail message.
	 */
	public static String createErrorString(int errorCode,String[] messages) {
		if(errorCode == -1) {
			if (messages == null) {
				return null;
			} else if(messages.length == 1) {
				return messages[0];
			} else {
				return messages.length + " error messages";
			}
		} else {
			if(messages != null && messages.length == 1) {
				return "Rave Error Code " + errorCode + " : " + messages[0];
			} else {
				return  "Rave Error Code " + errorCode + ", " + (messages == null ? "No error messages" : messages.length + " error messages");
			}
		}
	}
	
	public String[] getMessages() {
		return messages;
	}

	public int getErrorCode() {
		return errorCode;
	}
	
}
