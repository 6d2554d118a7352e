package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import java.util.Collection;

/**
 * This class is the XML scene implementation of gplus-connect-widget, used for the Google+ plugin connection
 *
 */
public class GPlusConnectWidget extends AbsPWidgetBuilder {

	public static final String PEGASUS_XML_TAG = "gplus-connect-widget";
	private String connectedMessage;

	public String getConnectedMessage() {
		return connectedMessage;
	}

	public void setConnectedMessage(String connectedMessage) {
		this.connectedMessage = connectedMessage;
	}

	/****
	 * Also adds a 0*0 size attribute when plugin is not available
	 */
	@Override
	public IXMLSceneConcreteViewBuilder<View> addAttributes(Collection<IXMLSceneAttribute> attrs) {
		// When the Google+ plugin is missing or its service is unavailable, a {0,0} size attribute
		// is appended before the base builder runs, so the widget takes no space.
		RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("Google+");
		if (null == plugin || !plugin.isServiceAvailable()) {
			PSizeAttribute sizeAttr = new PSizeAttribute();
			sizeAttr.setupValue("{0,0}");
			attrs.add(sizeAttr);

		}
		// The caller's collection is changed in place, so the added size attribute stays in attrs
		// after this returns.
		return super.addAttributes(attrs);
	}

}
