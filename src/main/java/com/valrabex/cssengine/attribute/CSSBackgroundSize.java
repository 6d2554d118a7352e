/*
 * Parses a one- or two-value background size into width and height dimensions and copies them into
 * a CSSBackground through setupToBackground. Like the other background modifiers, applyTo does
 * nothing; clone and override share the dimension objects rather than copying them.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSBackgroundSize implements ICSSAttribute, CSSBackgroundModifier {

    private static final String attributeValueSplitPattern = "\\s+";

    CSSDimension width = null;
    CSSDimension height = null;

    @Override
    public CSSBackgroundSize clone() {

        CSSBackgroundSize out = new CSSBackgroundSize();

        out.height = height;
        out.width = width;

        return out;
    }

    @Override
    public void override(ICSSAttribute other) {

        if (other instanceof CSSBackgroundSize) {

            ((CSSBackgroundSize) other).width = width;
            ((CSSBackgroundSize) other).height = height;
        }
    }

    @Override
    public void applyTo(CSSStyle params, View view) {
        //doesnt do anything - CSSBackground does with all background params
    }

    @Override
    public void adjustMeasure(View view, CSSMeasureParams params) {

    }

    @Override
    public void adjustLayout(View view, CSSStyle style) {

    }

    @Override
    public void setupValue(String value) {

        // Splits on whitespace, so "50% 20px" gives width=50% and height=20px.
        String[] dims = value.split(attributeValueSplitPattern);

        if (dims.length != 0) {

            width = new CSSDimension();
            width.setupValue(dims[0]);

            if (dims.length > 1) {

                height = new CSSDimension();
                height.setupValue(dims[1]);
            }
            // A single value sets both sides, and height becomes the same object as width: "100px"
            // makes a 100px square.
            if (height == null) {
                height = width;
            }
        }
    }

    @Override
    public String getValue() {
        return width + " " + height;
    }

    @Override
    public void setupToBackground(CSSBackground source) {
        if (source != null) {
            source.setWidth(width);
            source.setHeight(height);
        }
    }
}
