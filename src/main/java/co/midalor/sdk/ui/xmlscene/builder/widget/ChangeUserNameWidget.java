package co.midalor.sdk.ui.xmlscene.builder.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * This class is XMLScene implementation of change-user-name-widget.
 *
 */

public class ChangeUserNameWidget extends AbsPWidgetBuilder {

	/**
	 * Tag name that maps this builder to its element in scene XML; changing it breaks every scene
	 * that uses the old tag.
	 */
	public static final String PEGASUS_XML_TAG = "change-user-name-widget";
}
