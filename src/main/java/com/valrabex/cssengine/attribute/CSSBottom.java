/*
 * Places an element's bottom edge from a CSS bottom offset during layout. It resolves the offset
 * against the parent's height and moves top with it, so the element keeps its height.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.style.CSSStyle;

public class CSSBottom extends CSSDimension {
    @Override
    public void adjustLayout(View view, CSSStyle params) {
        switch (params.positioning) {
            case 2:
                // measured from the parent's bottom edge
                params.bottom = params.parentBottom - Float.valueOf(unitValue.calcValue(params.parentBottom - params.parentTop)).intValue();
                params.top = params.bottom - params.elementHeight;
            break;
            case 1:
                // shifted from the element's own bottom edge
                params.bottom -= Float.valueOf(unitValue.calcValue(params.parentBottom - params.parentTop)).intValue();
                // Top is derived from the new bottom in both cases. Any other positioning value
                // leaves params unchanged.
                params.top = params.bottom - params.elementHeight;
            break;
        }

    }

    @Override
    public CSSBottom clone() {
        CSSBottom out = new CSSBottom();
        out.unitValue = unitValue.clone();
        return out;
    }
}
