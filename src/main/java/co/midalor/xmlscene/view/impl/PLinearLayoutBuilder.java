/*
 * Creates a LinearLayout for a scene node, using the compatible subclass below Honeycomb. Without
 * a layout strategy, children are built and added the same way as in the base builder. With a
 * strategy, children are built detached, each child's attributes are applied again before it is
 * added in order, and the strategy then lays them out.
 */
package co.midalor.xmlscene.view.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import co.midalor.xmlscene.ui.view.PLinearLayoutCompatible;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IStrategizedLayout;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.layout.IViewLayoutStrategy;
import co.midalor.xmlscene.view.layout.LinearViewLayoutStrategy;

import java.util.Collection;
import java.util.List;

@SuppressLint("NewApi")
public class PLinearLayoutBuilder extends AbsPConcreteViewBuilder<LinearLayout>
		implements IStrategizedLayout {

	/**
	 * Stays null unless setLayoutStrategy is called, and null selects the plain insertion path.
	 */
	private IViewLayoutStrategy layoutStrategy;

	@Override
	protected LinearLayout createNewView(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return new PLinearLayoutCompatible(context);
		} else {
			return new LinearLayout(context);
		}

	}

	@Override
	protected List<BuildingResult> insertChildViews(View parent,
			Collection<XMLSceneViewBuilder> childViews) {
		List<BuildingResult> out = null;
		if (layoutStrategy == null) {
			out = super.insertChildViews(parent, childViews, true);
		} else {
			// Children are built without being attached; the strategy walks the layout's children,
			// so it runs once they are all in.
			out = super.insertChildViews(parent, childViews, false);
			for (BuildingResult result : out) {
				if (result != null && result.builder != null) {
					// Each child's attributes were already applied during its own build and are
					// applied again before it is added.
					result.builder.applyAttributes(result);
				}
				insertView(parent, result.view);
			}
			layoutStrategy.apply(parent, out);
		}
		return out;
	}

	private IViewLayoutStrategy getDefaultLayoutStrategy() {
		return new LinearViewLayoutStrategy(null);
	}

	public void setLayoutStrategy(IViewLayoutStrategy layoutStrategy) {
		this.layoutStrategy = layoutStrategy;
	}
}
