package co.midalor.sdk.ui.xmlscene.builder.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * This class is the XMLScene implementation for the Add-Fb-Friends widget
 *
 */

public class AddFacebookFriendsWidget extends AbsPWidgetBuilder {

	/**
	 * Tag name that maps this builder to its element in scene XML; changing it breaks every scene
	 * that uses the old tag.
	 */
	public static final String PEGASUS_XML_TAG = "add-fb-friends-widget";
}
