/*
 * Holds a parent's fixed size and a mutable child size, which CSSStyle.adjustMeasure passes to
 * each attribute.
 */
package com.valrabex.cssengine.dimension;

public class CSSMeasureParams {
  public final int parentWidth;
  public final int parentHeight;
  public int childWidth;
  public int childHeight;


  public CSSMeasureParams(final int parentWidth, final int parentHeight) {
    this.parentWidth = parentWidth;
    this.parentHeight = parentHeight;
  }
}
