/*
 * Parses "verb [id name]" and adds that relative rule to the view's PCustomLayout layout params.
 * If the view holds another kind of params, they are converted first.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;

public class PRelativeLayoutRuleAttribute implements IXMLSceneAttribute {
	private Integer	verb;
	private String	viewId;

	@Override
	public void setupValue(String strValue) {
		if (!TextUtils.isEmpty(strValue)) {
			String[] components = strValue.split(" ");
			// For example "3 title" gives verb 3 and viewId "title". A first word that is not all
			// digits leaves verb unset, so apply does nothing unless an earlier call set it.
			if (components.length > 0 && TextUtils.isDigitsOnly(components[0])) {
				verb = Integer.valueOf(components[0]);
			}
			if (components.length > 1) {
				viewId = components[1];
			}

		}
	}

	@Override
	public void apply(BuildingResult container) {
		if (verb != null && container != null && container.view != null) {
			View view = container.view;
			PCustomLayout.LayoutParams lp = getViewLayoutParams(view);
			if (lp != null) {
				// With no id name the rule is added without an anchor. Otherwise the name is
				// resolved to an id resource in the app's package, and getIdentifier gives 0 when
				// no such id exists.
				if (TextUtils.isEmpty(viewId)) {
					lp.addRule(verb);
				} else {
					int id = view.getContext().getResources().getIdentifier(viewId, "id", view.getContext().getPackageName());
					lp.addRule(verb, id);
				}
				view.requestLayout();
				view.postInvalidate();
			}
		}
	}

	/**
	 * Reuses the params when they are already PCustomLayout ones. Otherwise it builds new ones,
	 * wrap-content sized if the view had none or built from the existing params. It then sets them
	 * on the view so the rule added afterwards takes effect.
	 */
	private PCustomLayout.LayoutParams getViewLayoutParams(View view) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		PCustomLayout.LayoutParams lp;
		if (layoutParams instanceof PCustomLayout.LayoutParams) {
			lp = (PCustomLayout.LayoutParams) layoutParams;
		} else {
			if (layoutParams == null) {
				lp = new PCustomLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				lp = new PCustomLayout.LayoutParams(layoutParams);
			}
			view.setLayoutParams(lp);
		}
		return lp;
	}

	@Override
	public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {}
}
