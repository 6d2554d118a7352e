/*
 * Creates the FrameLayout for a scene node. Below Honeycomb it uses the compatible subclass,
 * otherwise the platform class; the base builder then applies attributes and adds children.
 */
package co.midalor.xmlscene.view.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.widget.FrameLayout;

import co.midalor.xmlscene.ui.view.PFrameLayoutCompatible;

@SuppressLint("NewApi")
public class AFrameLayoutBuilder extends AbsPConcreteViewBuilder<FrameLayout> {

	@Override
	protected FrameLayout createNewView(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return new PFrameLayoutCompatible(context);
		} else {
			return new FrameLayout(context);
		}
	}

}
