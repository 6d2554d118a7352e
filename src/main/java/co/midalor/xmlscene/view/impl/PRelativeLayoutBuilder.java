/*
 * Builds a PCustomLayout for "view" and "RelativeLayout" nodes; it is also the root builder of
 * every scene. Without a layout strategy, children are built and added as in the base builder.
 * With one (layout="linear ..." or "center ..."), children are built detached, the strategy
 * places them, and each child's attributes are applied again before it is added in order.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IStrategizedLayout;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.layout.IViewLayoutStrategy;

import java.util.Collection;
import java.util.List;

public class PRelativeLayoutBuilder extends AbsPConcreteViewBuilder<PCustomLayout>
		implements IStrategizedLayout {

	private IViewLayoutStrategy layoutStrategy;

	@Override
	protected PCustomLayout createNewView(Context context) {
		return new PCustomLayout(context);
	}

	@Override
	protected List<BuildingResult> insertChildViews(View parent,
			Collection<XMLSceneViewBuilder> childViews) {
		if (layoutStrategy == null) {
			return super.insertChildViews(parent, childViews, true);
		}
		List<BuildingResult> out = super.insertChildViews(parent, childViews, false);
		layoutStrategy.apply(parent, out);
		for (BuildingResult result : out) {
			if (result.builder != null) {
				result.builder.applyAttributes(result);
			}
			insertView(parent, result.view);
		}
		return out;
	}

	@Override
	public void setLayoutStrategy(IViewLayoutStrategy layoutStrategy) {
		this.layoutStrategy = layoutStrategy;
	}
}
