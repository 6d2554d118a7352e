/*
 * Parses a horizontal alignment keyword and sets it as the gravity of TextViews. Measure and
 * layout are untouched, and override passes the alignment to a CSSTextAlign given as nextNode.
 */
package com.valrabex.cssengine.attribute;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSTextAlign implements ICSSAttribute, ICSSInheritableAttribute {

    /**
     * CENTER centres on both axes, whereas LEFT and RIGHT carry no vertical part, so choosing
     * either of them also drops vertical centring.
     */
    private int alignment = Gravity.CENTER;

    @Override
    public void applyTo(CSSStyle params, View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The whole gravity is replaced, including any vertical gravity set elsewhere.
            textView.setGravity(alignment);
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
        // Keywords match case-sensitively; an unknown string keeps the previous alignment.
        if ("left".equals(value)) {
            alignment = Gravity.LEFT;
        } else if ("right".equals(value)) {
            alignment = Gravity.RIGHT;
        } else if ("center".equals(value)) {
            alignment = Gravity.CENTER;
        }
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public ICSSAttribute clone() {
        CSSTextAlign textAlign = new CSSTextAlign();
        textAlign.alignment = this.alignment;
        return textAlign;
    }

    @Override
    public void override(ICSSAttribute nextNode) {
        if (nextNode instanceof CSSTextAlign) {
            ((CSSTextAlign) nextNode).alignment = this.alignment;
        }
    }
}
