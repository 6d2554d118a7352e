/*
 * Sets a hint on a TextView, or on the TextView an ITextViewContainer exposes. The builder-level
 * apply stores the builder's assets context. If that ran first, the hint is passed through the
 * context's getString; otherwise the raw text is used.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.widget.TextView;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Implementation of placeholder pegasus xml attribute
 */
public class PPlaceholderAttribute implements IXMLSceneAttribute {
	private String								hint;
	private IAssetsContext	assetsContext;

	@Override
	public void setupValue(String strValue) {
		hint = strValue;
	}

	@Override
	public void apply(BuildingResult container) {
		if (container != null) {
			TextView view = null;
			if (container.view instanceof TextView) {
				view = (TextView) container.view;
			} else if (container.view instanceof ITextViewContainer) {
				view = ((ITextViewContainer) container.view).getTextView();
			}
			setupHint(view);
		}
	}

	/**
	 * Does nothing when neither the view itself nor a container yields a TextView.
	 */
	private void setupHint(TextView view) {
		if (view != null) {
			if (assetsContext == null) {
				view.setHint(hint);
			} else {
				view.setHint(assetsContext.getString(view.getContext(), hint));
			}
		}
	}

	@Override
	public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
		if (pegasusViewBuilder != null) {
			assetsContext = pegasusViewBuilder.getAssetsContext();
		}
	}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {}

}
