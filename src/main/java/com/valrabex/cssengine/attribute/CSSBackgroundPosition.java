/*
 * Parses a one- or two-value background position into x and y dimensions and hands them to a
 * CSSBackground through setupToBackground. applyTo does nothing itself. clone and override pass
 * the same dimension objects along, so copies share them.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSDimensionType;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSBackgroundPosition implements ICSSAttribute, CSSBackgroundModifier {

    private static final String attributeValueSplitPattern = "\\s+";
    private static final String fiftyStr = "50%";

    CSSDimension x = null;
    CSSDimension y = null;

    @Override
    public CSSBackgroundPosition clone() {
        CSSBackgroundPosition out = new CSSBackgroundPosition();

        out.x = x;
        out.y = y;

        return out;
    }

    @Override
    public void override(ICSSAttribute other) {
        if (other instanceof CSSBackgroundPosition) {

            ((CSSBackgroundPosition) other).x = x;
            ((CSSBackgroundPosition) other).y = y;
        }
    }

    @Override
    public void applyTo(CSSStyle params, View view) {
        // does nothing - the position is passed to CSSBackground
    }

    @Override
    public void adjustMeasure(View view, CSSMeasureParams params) {

    }

    @Override
    public void adjustLayout(View view, CSSStyle style) {

    }

    @Override
    public void setupValue(String value) {

        // Splits on runs of whitespace. A leading space gives an empty first token, which
        // CSSDimension reads as 50%: " 10px" yields x=50%, y=10px.
        String[] dimensions = value.split(attributeValueSplitPattern);

        // With no tokens, x and y are left as they were.
        if (dimensions.length == 0) {
            return;
        }
        x = new CSSDimension();
        // A single vertical keyword sets y and centers x.
        if (dimensions.length == 1 && (dimensions[0].equals("top")
                || dimensions[0].equals("bottom"))) {
            y = new CSSDimension();
            y.setupValue(dimensions[0]);
            x.setupValue(fiftyStr);
            return;
        }
        // For two values, the first token is x and the second is y, as in "left 20px" giving x=0%,
        // y=20px.
        x.setupValue(dimensions[0]);

        if (dimensions.length > 1) {
            y = new CSSDimension();
            y.setupValue(dimensions[1]);
        }
        if (y == null) {

            // A single percent value centers y, so "25%" gives x=25%, y=50%. Other single values
            // reuse x as y: "10px" gives both axes the same object.
            if (x.unitValue.unitType == CSSDimensionType.PERCENT) {
                y = new CSSDimension();
                y.setupValue(fiftyStr);
            } else {
                y = x;
            }
        }
    }

    @Override
    public String getValue() {
        return x + " " + y;
    }

    @Override
    public void setupToBackground(CSSBackground source) {

        if (source != null) {
            source.setPositionX(x);
            source.setPositionY(y);
        }
    }
}
