/*
 * Moves the element's horizontal edges from the right during layout for relative and absolute
 * positioning and keeps its width; static positioning changes nothing.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.style.CSSStyle;

public class CSSRight extends CSSDimension {
    @Override
    public void adjustLayout(View view, CSSStyle params) {
        switch (params.positioning) {
            case 1: // relative
                // Percentages are taken of the parent's width, as in CSSLeft.
                params.right -= Float.valueOf(unitValue.calcValue(params.parentRight - params.parentLeft)).intValue();
                // The left edge is derived from the new right edge, so the width is unchanged.
                params.left = params.right - params.elementWidth;
                break;
            case 2: // absolute
                // Example: parentRight 500 and a resolved offset of 40 give right 460, and left is
                // 460 minus elementWidth.
                params.right = params.parentRight - Float.valueOf(unitValue.calcValue(params.parentRight - params.parentLeft)).intValue();
                params.left = params.right - params.elementWidth;
                break;
            default:
                break;
        }
    }

    @Override
    public CSSRight clone() {
        CSSRight out = new CSSRight();
        out.unitValue = this.unitValue.clone();
        return out;
    }
}
