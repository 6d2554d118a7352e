/*
 * Parses a layout value into a layout type plus the text that follows it. Before a view is built,
 * it hands the builder a layout strategy made from them, if the builder accepts strategies. The
 * attribute reports High priority.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.xmlscene.attr.AttributePriority;
import co.midalor.xmlscene.attr.IXMLScenePrioritizedAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IStrategizedLayout;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.layout.LayoutType;

public class PLayoutAttribute implements IXMLScenePrioritizedAttribute {
	private LayoutType		layoutType;
	private String					attributes	= null;

	@Override
	public AttributePriority getPriority() {
		return AttributePriority.High;
	}

	@Override
	public void setupValue(String strValue) {
		String value = strValue.trim();
		if (!TextUtils.isEmpty(value)) {
			String[] components = value.split(" ");
			if (components.length > 0) {
				// For "X a b", where LayoutType.findTypeByName resolves X, layoutType becomes that
				// type and attributes becomes "a b". An unknown first word leaves layoutType null,
				// so onPreBuildView does nothing.
				layoutType = LayoutType.findTypeByName(components[0]);
				if (layoutType != null) {
					// Removes only the leading word from the trimmed input.
					attributes = value.substring(components[0].length()).trim();
				}
			}
		}
	}

	@Override
	public void apply(BuildingResult container) {}

	@Override
	public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
		if (layoutType != null && viewBuilder instanceof IStrategizedLayout) {
			((IStrategizedLayout) viewBuilder).setLayoutStrategy(layoutType.getLayoutStrategy(attributes));
		}
	}
}
