/*
 * Sets the measured child height from this dimension, with the parent height passed to calcValue
 * as the reference.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.dimension.CSSMeasureParams;

public class CSSHeight extends CSSDimension {

    @Override
    public void adjustMeasure(View view, CSSMeasureParams measureParams) {
        // intValue truncates toward zero, so 120.9 becomes 120.
        measureParams.childHeight = Float.valueOf(unitValue.calcValue(measureParams.parentHeight)).intValue();
    }

    @Override
    public CSSHeight clone() {
        CSSHeight height = new CSSHeight();
        height.unitValue = this.unitValue.clone();
        return height;
    }

}
