/*
 * Creates a plain View for a scene node; its look and size come only from the attributes the base
 * builder applies.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;

public class AViewBuilder extends AbsPConcreteViewBuilder<View> {

	@Override
	protected View createNewView(Context context) {
		return new View(context);
	}

}
