/*
 * Reads left, right, top or bottom and positions the view inside its parent. Under linear layout
 * params it sets gravity, and under PCustomLayout params it adds the matching align-parent rule.
 * Other params are left unchanged, though a relayout and redraw are still requested.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;

/**
 * Implementation of position pegasus xml attribute
 * It changes left\top\right\bottom in different parents in different way.
 */
public class PPositionAttribute implements IXMLSceneAttribute {
	enum Position {
		left, right, top, bottom
	};

	private Position	position;

	@Override
	public void setupValue(String strValue) {
		// Enum.valueOf matches case-sensitively, so an empty value or one like "Left" or "center"
		// falls back to left.
		if (TextUtils.isEmpty(strValue)) {
			this.position = Position.left;
		} else {
			try {
				this.position = Position.valueOf(strValue);
			} catch (java.lang.IllegalArgumentException e) {
				this.position = Position.left;
			}
		}

	}

	@Override
	public void apply(BuildingResult container) {
		if (container != null && container.view != null) {
			ViewGroup.LayoutParams lp = container.view.getLayoutParams();
			if (lp != null) {
				if (lp instanceof LinearLayout.LayoutParams) {
					applyPosition((LinearLayout.LayoutParams) lp);
				} else if (lp instanceof PCustomLayout.LayoutParams) {
					applyPosition((PCustomLayout.LayoutParams) lp);
				}
				container.view.requestLayout();
				container.view.invalidate();
			}
		}
	}

	private void applyPosition(PCustomLayout.LayoutParams lp) {
		// -1 marks that no rule was chosen; each of the four Position cases sets one.
		int rule = -1;
		switch (position) {
		case left:
			rule = RelativeLayout.ALIGN_PARENT_LEFT;
			break;
		case right:
			rule = RelativeLayout.ALIGN_PARENT_RIGHT;
			break;
		case top:
			rule = RelativeLayout.ALIGN_PARENT_TOP;
			break;
		case bottom:
			rule = RelativeLayout.ALIGN_PARENT_BOTTOM;
			break;
		}
		if (rule != -1) {
			lp.addRule(rule);
		}
	}

	private void applyPosition(LinearLayout.LayoutParams lp) {
		switch (position) {
		case left:
			// Assigning replaces the whole gravity, so setting bottom later overwrites an earlier
			// LEFT rather than combining with it.
			lp.gravity = Gravity.LEFT;
			break;
		case right:
			lp.gravity = Gravity.RIGHT;
			break;
		case top:
			lp.gravity = Gravity.TOP;
			break;
		case bottom:
			lp.gravity = Gravity.BOTTOM;
			break;
		}
	}

	@Override
	public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {}
}
