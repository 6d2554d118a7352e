/*
 * Creates the GridView for a scene node. Below Honeycomb it uses the compatible subclass,
 * otherwise the platform class; attributes come from the base builder.
 */
package co.midalor.xmlscene.view.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.widget.GridView;

import co.midalor.xmlscene.ui.view.PGridViewCompatible;

@SuppressLint("NewApi")
public class PGridViewBuilder extends AbsPConcreteViewBuilder<GridView> {

	@Override
	protected GridView createNewView(Context context) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return new PGridViewCompatible(context);
		} else {
			return new GridView(context);
		}
	}

}
