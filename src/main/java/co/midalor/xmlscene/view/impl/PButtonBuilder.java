/*
 * Builds a Button with the label builder's default attributes. The alignment default is changed to
 * center.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.Button;

import co.midalor.xmlscene.attr.impl.PTextAligmentAttribute;

public class PButtonBuilder extends PLabelViewBuilder {

	protected static final String TAG = "PButtonBuilder";

	@Override
	protected Button createNewView(Context context) {
		return new Button(context);
	}

	/**
	 * The label constructor calls this method, so the override is what sets the initial alignment
	 * attribute.
	 */
	@Override
	protected String getDefaultAlignmentStrName() {
		return PTextAligmentAttribute.Alignment.Center.alignmentStrName;
	}

}
