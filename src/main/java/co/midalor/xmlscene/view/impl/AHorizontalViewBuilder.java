/*
 * Creates the horizontal scroll view for a scene node, using the compatible subclass when the
 * device runs below Honeycomb.
 */
package co.midalor.xmlscene.view.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.widget.HorizontalScrollView;

import co.midalor.xmlscene.ui.view.PHorizontslScrollViewCompatible;

@SuppressLint("NewApi")
public class AHorizontalViewBuilder extends AbsPConcreteViewBuilder<HorizontalScrollView> {

	@Override
	protected HorizontalScrollView createNewView(Context context) {
		HorizontalScrollView out = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			out = new PHorizontslScrollViewCompatible(context);
		} else {
			out = new HorizontalScrollView(context);
		}
		// Fill-viewport is set in both branches, so content narrower than the scroll view is
		// stretched to its full width.
		out.setFillViewport(true);
		return out;
	}

}
