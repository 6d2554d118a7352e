/*
 * Parses up to four comma-separated padding numbers in dp and applies them as pixel padding to the
 * view. setupValue resets all four sides to 0 before parsing, so missing or unparsable entries
 * become 0.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PPaddingAttribute implements IXMLSceneAttribute {
	private static final String	PADDING_VALUE_SEPARATOR	= ",";
	protected float							paddingBottom;
	protected float							paddingTop;
	protected float							paddingRight;
	protected float							paddingLeft;

	@Override
	public void setupValue(String strValue) {
		paddingBottom = paddingTop = paddingRight = paddingLeft = 0f;
		if (!TextUtils.isEmpty(strValue)) {
			// The text gives sides in the order top, left, bottom, right, unlike setPadding's
			// left, top, right, bottom. For pieces 4,8,12,16 the view gets left 8, top 4, right
			// 16, bottom 12.
			String[] array = AttrUtil.removeBraces(strValue).split(PADDING_VALUE_SEPARATOR);
			if (array.length > 0) {
				paddingTop = getValue(array[0]);
			}
			if (array.length > 1) {
				paddingLeft = getValue(array[1]);
			}
			if (array.length > 2) {
				paddingBottom = getValue(array[2]);
			}
			if (array.length > 3) {
				paddingRight = getValue(array[3]);
			}
		}
	}

	/**
	 * A piece Float.valueOf rejects yields 0 instead of failing the whole value.
	 */
	protected float getValue(String strValue) {
		float value = 0f;
		try {
			value = Float.valueOf(strValue);
		} catch (java.lang.NumberFormatException e) {}
		return value;

	}

	@Override
	public void apply(BuildingResult container) {
		if (container != null && container.view != null) {
			View view = container.view;
			Context context = view.getContext();
			view.setPadding(getDipPadding(context, paddingLeft), getDipPadding(context, paddingTop), getDipPadding(context, paddingRight),
					getDipPadding(context, paddingBottom));
		}
	}

	@Override
	public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {}

	/**
	 * Converts the dp value to pixels by display density and truncates the result. For example, 8
	 * dp at density 1.5 gives 12 px, and 3 dp gives 4.5, cut to 4.
	 */
	private int getDipPadding(Context context, float density) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, density, context.getResources().getDisplayMetrics());
	}
}
