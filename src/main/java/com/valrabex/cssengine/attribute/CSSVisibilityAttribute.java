/*
 * Maps a visibility keyword to one of three states and applies it to the view. hidden makes the
 * view invisible, visible shows it, and anything else leaves the view's visibility as it was.
 * override copies the state onto a CSSVisibilityAttribute given as nextNode.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSVisibilityAttribute implements ICSSAttribute {
    enum VisibilityTrait {
        HIDDEN,
        VISIBLE,
        /**
         * Stands for no recognised keyword; applyTo does nothing in this state.
         */
        INVALID
    }

    private static final String HIDDEN_STR = "hidden";
    private static final String VISIBLE_STR = "visible";

    public CSSVisibilityAttribute() {
        // Starts INVALID, so an attribute that is never set changes nothing.
        visibilityTrait = VisibilityTrait.INVALID;
    }

    public CSSVisibilityAttribute(VisibilityTrait trait) {
        visibilityTrait = trait;
    }

    private VisibilityTrait visibilityTrait;

    @Override
    public CSSVisibilityAttribute clone() {
        return new CSSVisibilityAttribute(visibilityTrait);
    }

    @Override
    public void override(ICSSAttribute nextNode) {
        if (nextNode instanceof CSSVisibilityAttribute) {
            ((CSSVisibilityAttribute) nextNode).visibilityTrait = this.visibilityTrait;
        }
    }

    @Override
    public void applyTo(CSSStyle params, View view) {
        if (view == null) {
            return;
        }
        switch (visibilityTrait) {
            case HIDDEN:
                // INVISIBLE hides the view but keeps its space in layout, unlike GONE.
                view.setVisibility(View.INVISIBLE);
                break;
            case VISIBLE:
                view.setVisibility(View.VISIBLE);
                break;
            case INVALID:
            default:
                break;
        }
    }

    @Override
    public void adjustMeasure(View view, CSSMeasureParams measureParams) {

    }

    @Override
    public void adjustLayout(View view, CSSStyle params) {

    }

    @Override
    public void setupValue(String value) {
        // Matching ignores case, so "Hidden" also matches; null or any other string gives INVALID.
        if (HIDDEN_STR.equalsIgnoreCase(value)) {
            visibilityTrait = VisibilityTrait.HIDDEN;
        } else if (VISIBLE_STR.equalsIgnoreCase(value)) {
            visibilityTrait = VisibilityTrait.VISIBLE;
        } else {
            visibilityTrait = VisibilityTrait.INVALID;
        }

    }

    @Override
    public String getValue() {
        // Returns the enum name, for example "HIDDEN", not the lower-case keyword.
        return visibilityTrait.name();
    }
}
