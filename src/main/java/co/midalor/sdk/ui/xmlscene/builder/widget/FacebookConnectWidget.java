/*
 * Builds the facebook-connect-widget scene element and holds a message string that callers set and
 * read back; the class itself never uses the message.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * This class is the representation for widget facebook-connect-widget
 *
 */

public class FacebookConnectWidget extends AbsPWidgetBuilder {

	public static final String PEGASUS_XML_TAG = "facebook-connect-widget";
	private String connectedMessage;

	public String getConnectedMessage() {
		return connectedMessage;
	}

	public void setConnectedMessage(String connectedMessage) {
		this.connectedMessage = connectedMessage;
	}
}
