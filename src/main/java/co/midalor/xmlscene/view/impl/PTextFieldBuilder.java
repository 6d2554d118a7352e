/*
 * Builds an EditText for a "textfield" node, with the label builder's default font, color,
 * alignment and single line.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.EditText;

public class PTextFieldBuilder extends PLabelViewBuilder {

	@Override
	protected EditText createNewView(Context context) {
		return new EditText(context);
	}
}
