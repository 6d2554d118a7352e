/*
 * Builds a scene widget that logs in through a named connect plugin when it is tapped. The
 * constructor gives the widget an id attribute and registers a click handler under the tap action
 * name. On a click, the handler looks the plugin up by its key. If the plugin is found, the
 * authentication manager logs in with it and passes the result to the completion listener;
 * otherwise an error dialog is shown.
 */
package co.midalor.sdk.ui.widget.facebook;

import android.app.AlertDialog;
import android.view.View;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PIdAttribute;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * for "sign-in-with-_network_-widget"
 * 
 */
public class LoginWidgetBuilder extends AbsPWidgetBuilder {
	/**
	 * Read when the login finishes, not at construction, so a listener set after the widget is
	 * built is still used; if it is null, the result is dropped.
	 */
	private RaveCompletionListener listener;

	public void setCompletionListener(RaveCompletionListener listener) {
		this.listener = listener;
	}

	public LoginWidgetBuilder(final String onTap,
			final String pluginKeyName, final String widgetId) {
		List<IXMLSceneAttribute> a = new ArrayList<IXMLSceneAttribute>(2);

		IXMLSceneAttribute attr = new PIdAttribute();
		attr.setupValue(widgetId);
		a.add(attr);

		// Because this runs from the constructor, an override such as the one in
		// GplusLoginWidgetBuilder executes before the subclass's own constructor body.
		this.addAttributes(a);
		addOnTapListener(onTap, new View.OnClickListener() {
			public void onClick(final View v) {
				// The plugin is looked up on every tap, so one registered after the widget is
				// built is still found.
				RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
				if (null != plugin) {
					MidaLor.authenticationManager.loginWith(
							pluginKeyName,
							new RaveCompletionListener() {
								public void onComplete(RaveException exception) {
									if (listener != null) {
										listener.onComplete(exception);
									}
								}
							});
				} else {
					// Uses the clicked view's context, so the alert appears over the screen that
					// hosts the widget.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							v.getContext());
					alertDialog
							.setMessage("No plugin found for " + pluginKeyName)
							.setTitle("Error").setPositiveButton("OK", null)
							.create().show();
				}
			}
		});
	}
}
