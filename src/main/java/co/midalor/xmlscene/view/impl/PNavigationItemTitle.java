/*
 * Builds the navigation-bar title: a custom layout holding a text view, centered in its parent.
 * The text is centered and its id is fixed.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PNavigationItemTitle extends PRelativeLayoutWithTextViewBuilder {

	@Override
	protected PCustomLayout createNewView(Context context) {
		PCustomLayout out = super.createNewView(context);
		// Wrap-content params with CENTER_IN_PARENT replace any params the parent builder set, so
		// the title sits in the middle of its bar.
		PCustomLayout.LayoutParams layoutParams = new PCustomLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		out.setLayoutParams(layoutParams);
		return out;
	}

	@Override
	protected void setupDefaultTextViewSettings(TextView textView) {
		textView.setGravity(Gravity.CENTER);
	}
	
	@Override
	protected String getTextViewId() {
		return "navigation_item_title_label";
	}
}
