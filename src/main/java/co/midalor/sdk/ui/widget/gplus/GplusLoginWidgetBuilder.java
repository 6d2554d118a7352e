/*
 * Sets up LoginWidgetBuilder for the Google+ sign-in widget, using the signInWithGooglePlus tap
 * action and the plugin key Google+. It also collapses the widget when that plugin is missing or
 * reports that its service is unavailable.
 */
package co.midalor.sdk.ui.widget.gplus;

import android.view.View;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.ui.widget.facebook.LoginWidgetBuilder;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

import java.util.Collection;

public class GplusLoginWidgetBuilder extends LoginWidgetBuilder {

	public static final String PEGASUS_XML_TAG = "sign-in-with-gplus-widget";

	public static final String SIGN_IN_WITH_GPLUS_WIDGET_ID = PEGASUS_XML_TAG;

	public static final String SIGN_IN_WITH_GPLUS_ON_TAP_ACTION_NAME = "signInWithGooglePlus";

	public GplusLoginWidgetBuilder() {
		super(SIGN_IN_WITH_GPLUS_ON_TAP_ACTION_NAME, "Google+",
				SIGN_IN_WITH_GPLUS_WIDGET_ID);
	}

	/**
	 * Called by the LoginWidgetBuilder constructor when it adds the id attribute, so the plugin
	 * check happens once, when the builder is created, not on each tap.
	 */
	@Override
	public IXMLSceneConcreteViewBuilder<View> addAttributes(
			Collection<IXMLSceneAttribute> iXMLSceneAttribute) {
        RaveConnectPlugin provider = (RaveConnectPlugin) MidaLor
				.authenticationManager.getConnectPlugin("Google+");
		if (provider == null || !provider.isServiceAvailable()) {
			PSizeAttribute zeroSizeAttr = new PSizeAttribute();
			// When there is no usable Google+ plugin, a zero size attribute is appended beside the
			// id attribute, so the widget takes up no space.
			zeroSizeAttr.setupValue("{0,0}");
			// Adds to the caller's collection, so that collection must be modifiable, as the
			// ArrayList built by LoginWidgetBuilder is.
			iXMLSceneAttribute.add(zeroSizeAttr);
		}
		return super.addAttributes(iXMLSceneAttribute);
	}
}
