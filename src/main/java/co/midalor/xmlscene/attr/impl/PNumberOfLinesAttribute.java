/*
 * Parses a line count and applies it to a TextView, adding the multi-line text flag when more than
 * one line is allowed.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.InputType;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Implementation of numberOfLines pegasus xml attribute
 */
public class PNumberOfLinesAttribute implements IXMLSceneAttribute {
	public static final String	DEFAULT	= "1";

	private Integer							lines;

	@Override
	public void setupValue(String strValue) {
		// Non-numeric or negative values leave lines null, which makes apply do nothing. For
		// example "3" keeps 3, while "-2" and "abc" give null.
		try {
			this.lines = Integer.parseInt(strValue);
			if (lines < 0) {
				lines = null;
			}
		} catch (java.lang.NumberFormatException ignore) {
			lines = null;
		}
	}

	@Override
	public void apply(BuildingResult container) {
		if (lines != null && container != null && container.view instanceof TextView) {
			TextView view = (TextView) container.view;
			// Above 1 caps the lines and adds the multi-line text flag to text input. 0 means unlimited
			// (Integer.MAX_VALUE), and 1 forces a single line.
			if (lines > 1) {
				addMultiLine(view);
				view.setMaxLines(lines);
			} else if (lines == 0) {
				view.setMaxLines(Integer.MAX_VALUE);
				addMultiLine(view);
			} else if (lines == 1) {
				view.setSingleLine();
			}
		}
	}

	/**
	 * Adds the flag only when the input class is none or text, so a number or phone field is left
	 * unchanged. ORing TYPE_CLASS_TEXT turns a TYPE_NULL view into a text one, and any bits
	 * already set are kept.
	 */
	private static void addMultiLine(TextView view) {
		int type = view.getInputType();
		int cls = type & InputType.TYPE_MASK_CLASS;
		if (cls == InputType.TYPE_NULL || cls == InputType.TYPE_CLASS_TEXT) {
			view.setInputType(type | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		}
	}

	@Override
	public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {}
}
