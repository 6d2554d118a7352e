/*
 * Creates an ImageView with FIT_XY scaling, so the image stretches to the view's bounds in both
 * directions and ignores its aspect ratio.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.ImageView;

public class PImageViewBuilder extends AbsPConcreteViewBuilder<ImageView> {

	@Override
	protected ImageView createNewView(Context context) {
		ImageView out = new ImageView(context);
		out.setScaleType(ImageView.ScaleType.FIT_XY);
		return out;
	}

}
