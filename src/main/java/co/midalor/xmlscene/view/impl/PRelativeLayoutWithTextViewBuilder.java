/*
 * Builds a PCustomLayout that holds one TextView. The layout exposes the label through
 * ITextViewContainer, so text, font and color attributes on the node reach the label. The label
 * carries the scene id that the subclass names, and the subclass gives it its default settings.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.TextView;

import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.ITextViewContainer;

public abstract class PRelativeLayoutWithTextViewBuilder extends PRelativeLayoutBuilder {

	@Override
	protected PCustomLayout createNewView(Context context) {
		TextView textView = new TextView(context);
		XMLSceneUtils.setIdToView(textView, getTextViewId());
		setupDefaultTextViewSettings(textView);
		TextViewLayout out = new TextViewLayout(context, textView);
		out.addView(textView);
		return out;
	}

	/**
	 * Called before the label is added to the layout, so layout params set here are kept.
	 */
	protected abstract void setupDefaultTextViewSettings(TextView textView);

	protected abstract String getTextViewId();

	private static class TextViewLayout extends PCustomLayout implements ITextViewContainer {

		private final TextView textView;

		TextViewLayout(Context context, TextView textView) {
			super(context);
			this.textView = textView;
		}

		@Override
		public TextView getTextView() {
			return textView;
		}
	}
}
