/*
 * Names the style states; Default's empty name is the key used when no state is given.
 */
package com.valrabex.cssengine.style;

public enum States {
  Default(""),
  Active("active");

  public final String stateName;

  States(final String stateName) {
    this.stateName = stateName;
  }
}
