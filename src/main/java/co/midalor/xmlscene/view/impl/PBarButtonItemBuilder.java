/*
 * Creates a navigation-bar button container. It builds a FrameLayout via the frame builder and
 * gives it wrap-content custom layout params with horizontal margins and vertical centering.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class PBarButtonItemBuilder extends AFrameLayoutBuilder {
	
	@Override
	protected FrameLayout createNewView(Context context) {
		FrameLayout view = super.createNewView(context);
		PCustomLayout.LayoutParams lp = new PCustomLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Converts 5 dp to pixels for the current density and truncates; at density 1.5 this gives
		// 7.5, stored as 7.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
		lp.setMargins(margin, 0, margin, 0);
		view.setLayoutParams(lp);
		// The rule is added after setLayoutParams, but it changes the same params object the view
		// now holds, so the view still gets it.
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		return view;
	}
	
}
