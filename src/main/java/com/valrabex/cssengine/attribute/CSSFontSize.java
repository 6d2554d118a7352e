/*
 * Sets a TextView's text size in pixels from this dimension, scaled to the screen. The dimension
 * is resolved against a base size of 14, multiplied by the shorter screen side over
 * CSSEngine.fixedScaleHeight, and then by CSSEngine.textScaleHeight. override copies a clone of
 * the value onto a CSSFontSize passed as nextNode.
 */
package com.valrabex.cssengine.attribute;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSFontSize extends CSSDimension implements ICSSInheritableAttribute {

    public static final int DEF_SYSTEM_TEXT_SIZE = 14;
    /**
     * Static, so every instance shares the same base size that is handed to calcValue.
     */
    private static Integer systemTextSize = DEF_SYSTEM_TEXT_SIZE;

    @Override
    public void applyTo(CSSStyle params, View view) {

        if (view instanceof TextView) {
            TextView textView = (TextView) view;

            // A zero or negative value skips sizing, but super.applyTo still runs below.
            if (unitValue.value > 0) {
                float textScaleSize = CSSEngine.textScaleHeight;
                float sysSize = unitValue.calcValue(getSystemTextSize(view));
                DisplayMetrics dm = view.getResources().getDisplayMetrics();
                // scale by the shorter screen side relative to the fixed reference height
                if (dm.heightPixels > dm.widthPixels) {
                    sysSize *= ((float) dm.widthPixels / CSSEngine.fixedScaleHeight);
                } else {
                    sysSize *= ((float) dm.heightPixels / CSSEngine.fixedScaleHeight);
                }
                // Example: if calcValue gives 14 and the shorter side is half of fixedScaleHeight,
                // 7 times textScaleHeight is applied as pixels.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (sysSize * textScaleSize));

            }
        }
        super.applyTo(params, view);
    }

    private int getSystemTextSize(View view) {
        return systemTextSize;
    }

    @Override
    public CSSFontSize clone() {
        CSSFontSize fontSize = new CSSFontSize();
        fontSize.unitValue = this.unitValue.clone();
        return fontSize;
    }

    @Override
    public void override(ICSSAttribute nextNode) {
        if (nextNode instanceof CSSFontSize) {
            ((CSSFontSize) nextNode).unitValue = this.unitValue.clone();
        }
    }
}
