/*
 * Moves the element's vertical edges during layout for relative and absolute positioning and keeps
 * its height; static positioning leaves them as they are.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.style.CSSStyle;

public class CSSTop extends CSSDimension {

    @Override
    public void adjustLayout(View view, CSSStyle params) {
        switch (params.positioning) {
            case 1: // relative
                // Relative adds to the current top, and the reference passed to calcValue is the
                // parent height.
                params.top += Float.valueOf(unitValue.calcValue(params.parentBottom - params.parentTop)).intValue();
                params.bottom = params.top + params.elementHeight;
                break;
            case 2: // absolute
                // Example: parentTop 50 and a resolved offset of 30 give top 80, and bottom is 80
                // plus elementHeight.
                params.top = params.parentTop + Float.valueOf(unitValue.calcValue(params.parentBottom - params.parentTop)).intValue();
                params.bottom = params.top + params.elementHeight;
                break;
            default:
                break;
        }
    }

    @Override
    public CSSTop clone() {
        CSSTop top = new CSSTop();
        top.unitValue = this.unitValue.clone();
        return top;
    }
}
