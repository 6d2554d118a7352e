/*
 * RaveException subtype whose constructors pass the detail message, and an optional cause,
 * straight to the parent, leaving the error code at -1.
 */
package co.midalor.sdk;

public class RavePluginConfigurationException extends RaveException {

	private static final long serialVersionUID = 1283047580893871095L;

	public RavePluginConfigurationException(String detailMessage) {
		super(detailMessage);
	}

	public RavePluginConfigurationException(String detailMessage, Exception rootCause) {
		super(detailMessage, rootCause);
	}

}
