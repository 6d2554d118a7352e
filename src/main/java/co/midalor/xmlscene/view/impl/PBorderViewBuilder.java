/*
 * Relative-layout builder that also stores edge insets supplied through the edge-insets provider
 * interface; the insets stay null until setEdgeInsets is called.
 */
package co.midalor.xmlscene.view.impl;

import android.graphics.Rect;

import co.midalor.xmlscene.attr.impl.PEdgeInsetsAttribute;

public class PBorderViewBuilder extends PRelativeLayoutBuilder implements PEdgeInsetsAttribute.IEdgeInsetsProvider {

	private Rect edgeInsets;
	
	@Override
	public void setEdgeInsets(Rect edgeInsets) {
		this.edgeInsets = edgeInsets;
	}

	@Override
	public Rect getEdgeInsets() {
		return edgeInsets;
	}
}
