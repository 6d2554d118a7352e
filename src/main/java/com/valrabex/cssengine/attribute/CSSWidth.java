/*
 * Sets the measured child width from this dimension, with the parent width passed to calcValue as
 * the reference.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.dimension.CSSDimensionType;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.dimension.CSSUnitValue;

public class CSSWidth extends CSSDimension {

    public CSSWidth() {
        // Starts at 100 in PERCENT units rather than an absolute size.
        this.unitValue = new CSSUnitValue(100.0f, CSSDimensionType.PERCENT);
    }

    @Override
    public void adjustMeasure(View view, CSSMeasureParams measureParams) {
        // intValue truncates, so 99.6 becomes 99.
        measureParams.childWidth = Float.valueOf(unitValue.calcValue(measureParams.parentWidth)).intValue();
    }

    @Override
    public CSSWidth clone() {
        CSSWidth width = new CSSWidth();
        width.unitValue = this.unitValue.clone();
        return width;
    }
}
