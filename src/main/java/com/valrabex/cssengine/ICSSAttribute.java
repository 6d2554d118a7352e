package com.valrabex.cssengine;

import android.view.View;

import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

/**
 * The interface that realizes CSS attributes
 */
public interface ICSSAttribute extends Cloneable {
    /**
     * Fills the specified style with the content of the current attribute
     * 
     * @param style
     *            style to be filled
     * @param view
     *            view the style belongs to
     */
    public void applyTo(CSSStyle style, View view);

    /**
     * Sets this attribute value
     * 
     * @param value
     *            value to set
     */
    public void setupValue(String value);

    /**
     * Returns value of this css attribute
     */
    public String getValue();

    /**
     * Overrides current attribute with value of passed ICSSAttribute
     */
    public void override(ICSSAttribute attribute);

    /**
     * Narrows Object.clone to a public method that returns the attribute type, so copies need no
     * cast.
     */
    public ICSSAttribute clone();

    /**
     * Executes measure modification before applying it to view
     */
    void adjustMeasure(View view, CSSMeasureParams measure);

	/**
	 * Executes style modification before applying it to the view 
	 */
    void adjustLayout(View view, CSSStyle style);
}
