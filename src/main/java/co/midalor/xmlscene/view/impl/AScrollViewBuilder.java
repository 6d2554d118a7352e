/*
 * Creates the vertical ScrollView for a scene node. Below Honeycomb it uses the compatible
 * subclass, otherwise the platform class; attributes and children come from the base builder.
 */
package co.midalor.xmlscene.view.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.widget.ScrollView;

import co.midalor.xmlscene.ui.view.PScrollViewCompatible;

@SuppressLint("NewApi")
public class AScrollViewBuilder extends AbsPConcreteViewBuilder<ScrollView> {

	@Override
	protected ScrollView createNewView(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return new PScrollViewCompatible(context);
		} else {
			return new ScrollView(context);
		}
	}

}
