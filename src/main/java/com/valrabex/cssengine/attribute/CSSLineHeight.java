/*
 * Line-height dimension that adds only cloning and inheritance on top of CSSDimension: applyTo
 * delegates unchanged to the superclass, and override copies a clone of this value onto a
 * CSSLineHeight given as nextNode.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSLineHeight extends CSSDimension implements ICSSInheritableAttribute {
    @Override
    public CSSLineHeight clone() {
        CSSLineHeight lineHeight = new CSSLineHeight();
        lineHeight.unitValue = this.unitValue.clone();
        return lineHeight;
    }

    @Override
    public void override(ICSSAttribute nextNode) {
        if (nextNode instanceof CSSLineHeight) {
            ((CSSLineHeight) nextNode).unitValue = this.unitValue.clone();
        }
    }

    @Override
    public void applyTo(CSSStyle params, View view) {
        super.applyTo(params, view);
    }
}
