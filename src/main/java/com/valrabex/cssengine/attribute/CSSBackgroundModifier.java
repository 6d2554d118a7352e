/*
 * Lets a partial background attribute write its values into a CSSBackground.
 */
package com.valrabex.cssengine.attribute;

public interface CSSBackgroundModifier {

    public void setupToBackground(CSSBackground source);
}
