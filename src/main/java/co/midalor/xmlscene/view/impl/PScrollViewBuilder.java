/*
 * Builds a "scrollview": a vertical ScrollView holding one full-width PCustomLayout, the content
 * (scene id "scroll_view_content"). Child nodes are placed in the content, like the children of a
 * "view", so the scroll view itself keeps a single child.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.Collection;
import java.util.List;

public class PScrollViewBuilder extends AScrollViewBuilder {

	@Override
	protected ScrollView createNewView(Context context) {
		ScrollView out = super.createNewView(context);
		PCustomLayout content = new PCustomLayout(context);
		XMLSceneUtils.setIdToView(content, XMLSceneGlobalConstants.PEGASUS_SCROLL_VIEW_CONTENT_ID);
		out.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return out;
	}

	@Override
	protected List<BuildingResult> insertChildViews(View parent,
			Collection<XMLSceneViewBuilder> childViews) {
		return super.insertChildViews(((ViewGroup) parent).getChildAt(0), childViews);
	}
}
