/*
 * Parses a boolean and, when it is true, changes the builder's view name to "DirectionalViewPager"
 * at the builder-level apply.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PPagingEnabledAttribute implements IXMLSceneAttribute {
	private Boolean pagingEnabled;

	@Override
	public void setupValue(String strValue) {
		pagingEnabled = AttrUtil.parseBoolean(strValue);
	}

	@Override
	public void apply(BuildingResult container) {}

	@Override
	public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
		// A null parse result and false both leave the view name as it was.
		if (pagingEnabled != null && pagingEnabled) {
			pegasusViewBuilder.setViewName("DirectionalViewPager");
		}
	}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {}
}
