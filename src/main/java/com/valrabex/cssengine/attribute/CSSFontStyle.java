/*
 * Holds a font style parsed from text and applies it to TextViews, keeping the view's current
 * typeface and changing only its style. Measure and layout are left alone, and override passes the
 * style to a CSSFontStyle given as nextNode.
 */
package com.valrabex.cssengine.attribute;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSFontStyle implements ICSSAttribute, ICSSInheritableAttribute {

    /**
     * A Typeface style constant, which stays NORMAL until setupValue sees a known keyword.
     */
    int style = Typeface.NORMAL;

    @Override
    public void applyTo(CSSStyle params, View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTypeface(text.getPaint().getTypeface(), style);
        }
    }

    @Override
    public void adjustMeasure(View view, CSSMeasureParams measureParams) {

    }

    @Override
    public void adjustLayout(View view, CSSStyle params) {

    }

    @Override
    public void setupValue(String value) {
        // Only italic, normal and bold are matched, case-sensitively; any other string keeps the
        // previous style.
        if ("italic".equals(value)) {
            style = Typeface.ITALIC;
        } else if ("normal".equals(value)) {
            style = Typeface.NORMAL;
        } else if ("bold".equals(value)) {
            style = Typeface.BOLD;
        }
    }

    @Override
    public String getValue() {
        // Returns the numeric Typeface constant, not the keyword.
        return String.valueOf(style);
    }

    @Override
    public ICSSAttribute clone() {
        CSSFontStyle fontStyle = new CSSFontStyle();
        fontStyle.style = this.style;
        return fontStyle;
    }

    @Override
    public void override(ICSSAttribute nextNode) {
        if (nextNode instanceof CSSFontStyle) {
            ((CSSFontStyle) nextNode).style = this.style;
        }
    }

}
