/*
 * Stores an action name and, when the view is applied, attaches a click listener looked up by that
 * name. The lookup first asks the nearest widget builder, found by walking up the builder's
 * parents. If that gives nothing, it falls back to the builder's listener provider.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.IOnTapListenerProvider;
import co.midalor.xmlscene.XMLSceneLog;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.IXMLSceneWidgetBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Implementation of onTap pegasus xml attribute
 */
public class POnTapAttribute implements IXMLSceneAttribute {
	private static String	TAG	= POnTapAttribute.class.getSimpleName();
	private String				actionName;

	@Override
	public void setupValue(String strValue) {
		this.actionName = strValue;
	}

	@Override
	public void apply(BuildingResult container) {
		if (container != null && container.view != null && container.builder != null) {
			View.OnClickListener listener = null;
			IXMLSceneWidgetBuilder parent = findWidgetParent(container.builder);
			if (parent != null) {
				listener = parent.getOnTapListenerByName(actionName);
			}
			// Used when no widget ancestor exists or when it knows no listener for the name.
			if (listener == null) {
				IOnTapListenerProvider provider = container.builder.getOnTapListenerProvider();
				if (provider != null) {
					listener = provider.getListenerByName(actionName);
				}
			}
			if (listener == null) {
				XMLSceneLog.w(TAG, "Tap listener for [" + actionName + "] is null");
			}
			// Runs even when no listener was found, so after the warning a null listener replaces
			// any click listener the view already had.
			container.view.setOnClickListener(listener);
		}
	}

	@Override
	public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {

	}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

	}

	/**
	 * Returns the builder itself if it is a widget builder, otherwise recurses into its parent.
	 * The walk ends with null once the parent chain runs out.
	 */
	private IXMLSceneWidgetBuilder findWidgetParent(IXMLSceneConcreteViewBuilder viewBuilder) {
		return viewBuilder instanceof IXMLSceneWidgetBuilder ? (IXMLSceneWidgetBuilder) viewBuilder : viewBuilder == null
				? null
				: findWidgetParent(viewBuilder.getParentBuilder());

	}
}
