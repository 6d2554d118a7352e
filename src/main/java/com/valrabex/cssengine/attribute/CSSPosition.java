/*
 * Parses a position keyword into a numeric code and publishes it on CSSStyle in applyTo. CSSLeft,
 * CSSRight and CSSTop read params.positioning in adjustLayout, so the code must be set before they
 * run. This class changes no measure or layout itself.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSPosition implements ICSSAttribute {

    private int positioning;//1==>relative ; 2==>absolute ; 0==>static

    @Override
    public void applyTo(CSSStyle params, View view) {
        params.positioning = this.positioning;
    }

    @Override
    public void adjustMeasure(View view, CSSMeasureParams measureParams) {

    }

    @Override
    public void adjustLayout(View view, CSSStyle params) {

    }

    @Override
    public void setupValue(String value) {
        // Matching is case-sensitive; any other string, including null, selects 0 (static).
        if ("relative".equals(value)) {
            this.positioning = 1;
        } else if ("absolute".equals(value)) {
            this.positioning = 2;
        } else {
            this.positioning = 0;
        }
    }

    @Override
    public String getValue() {
        // Returns the code, for example "2" for absolute.
        return String.valueOf(this.positioning);
    }

    @Override
    public ICSSAttribute clone() {
        CSSPosition position = new CSSPosition();
        position.positioning = this.positioning;
        return position;
    }

    @Override
    public void override(ICSSAttribute nextNode) {
        if (nextNode instanceof CSSPosition) {
            ((CSSPosition) nextNode).positioning = this.positioning;
        }
    }
}
