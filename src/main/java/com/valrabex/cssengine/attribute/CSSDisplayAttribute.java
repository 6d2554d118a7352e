/*
 * Handles CSS display for a view. Only "none", in any case, is kept as meaningful, and applyTo
 * then hides the view with GONE. Any other value is stored as INVALID, which leaves visibility as
 * it was, so this attribute can hide a view but never shows it again.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSDisplayAttribute implements ICSSAttribute {

    private static final String NONE_STR = "none";
    /**
     * The no-argument constructor starts this at INVALID, so applyTo does nothing until "none" is
     * parsed.
     */
    private DisplayTrait displayTrait;

    private enum DisplayTrait {NONE, INVALID}

    public CSSDisplayAttribute() {
        this.displayTrait = DisplayTrait.INVALID;
    }

    public CSSDisplayAttribute(DisplayTrait t) {

        displayTrait = t;
    }

    @Override
    public CSSDisplayAttribute clone() {
        return new CSSDisplayAttribute(displayTrait);
    }

    @Override
    public void override(ICSSAttribute other) {

        if (other instanceof CSSDisplayAttribute) {
            ((CSSDisplayAttribute) other).displayTrait = displayTrait;
        }
    }

    @Override
    public void applyTo(CSSStyle params, View view) {

        if (view != null) {

            switch (displayTrait) {

                case NONE:
                    // GONE also takes the view out of layout, unlike INVISIBLE.
                    view.setVisibility(View.GONE);
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void adjustMeasure(View view, CSSMeasureParams params) {

    }

    @Override
    public void adjustLayout(View view, CSSStyle style) {

    }

    @Override
    public void setupValue(String value) {

        if (NONE_STR.equalsIgnoreCase(value)) {
            displayTrait = DisplayTrait.NONE;
        } else {
            displayTrait = DisplayTrait.INVALID;
        }
    }

    @Override
    public String getValue() {
        // Gives "NONE" or "INVALID", not the original CSS text.
        return displayTrait.name();
    }
}
