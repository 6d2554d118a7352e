/*
 * Moves the element's horizontal edges during layout for relative and absolute positioning and
 * keeps its width; static positioning leaves them unchanged.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.style.CSSStyle;

public class CSSLeft extends CSSDimension {

    @Override
    public void adjustLayout(View view, CSSStyle params) {
        switch (params.positioning) {
            case 1: // relative
                // Relative shifts from the current left edge, with the parent width given to
                // calcValue.
                params.left += Float.valueOf(unitValue.calcValue(params.parentRight - params.parentLeft)).intValue();
                params.right = params.left + params.elementWidth;
                break;
            case 2: // absolute
                // Example: parentLeft 100 and a resolved offset of 40 give left 140, and right is
                // 140 plus elementWidth.
                params.left = params.parentLeft + Float.valueOf(unitValue.calcValue(params.parentRight - params.parentLeft)).intValue();
                params.right = params.left + params.elementWidth;
                break;
            default:
                break;
        }
    }

    @Override
    public CSSLeft clone() {
        CSSLeft left = new CSSLeft();
        left.unitValue = this.unitValue.clone();
        return left;
    }
}
