/*
 * Builds the phone-book-connect-widget scene element and stores a contacts-added message that
 * callers set and read back; nothing in the class itself uses that message.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * This class is XML scene implementation of phone-book-connect-widget.
 *
 */

public class PhoneBookConnectWidget extends AbsPWidgetBuilder {

	public static final String PEGASUS_XML_TAG = "phone-book-connect-widget";
	private String contactsAddedMessage;

	public String getContactsAddedMessage() {
		return contactsAddedMessage;
	}

	public void setContactsAddedMessage(String contactsAddedMessage) {
		this.contactsAddedMessage = contactsAddedMessage;
	}
}
