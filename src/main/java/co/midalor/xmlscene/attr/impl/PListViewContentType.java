/*
 * Selects a list content type by name, case-insensitively, and before the view is built passes it
 * to a PTableViewBuilder; other builders ignore it.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PTableViewBuilder;

/**
 * Implementation ListViewContentType pegasus xml attribute
 * The content type is passed to {@link PTableViewBuilder}
 * <p/>
 * The possible values are:
 * <p/>
 * * Static (default)
 * * Dynamic
 * * DynamicGroup
 */
public class PListViewContentType implements IXMLSceneAttribute {
	/**
	 * Static stays in force until setupValue matches a name.
	 */
	private Type type = Type.Static;

	@Override
	public void setupValue(String strValue) {
		// Matches the constant's own name, so "dynamicgroup" selects DynamicGroup. A null or
		// unknown value matches nothing and keeps the previous type.
		for (Type type : Type.values()) {
			if (type.name().equalsIgnoreCase(strValue)) {
				this.type = type;
				break;
			}
		}
	}

	@Override
	public void apply(BuildingResult container) {}

	@Override
	public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
		if (viewBuilder != null && viewBuilder instanceof PTableViewBuilder) {
			((PTableViewBuilder) viewBuilder).setContentType(type);
		}
	}

	public enum Type {
		Dynamic, Static, DynamicGroup;
	}
}
