/*
 * Splits a qualifier string such as ".btn:active" into an identifier (selector kind and bare name)
 * and a state name.
 */
package com.valrabex.cssengine.style;

import android.text.TextUtils;

public class CSSQualifierParams {
  private static final String EMPTY_STR = "";
  private static final String STATE_SEPARATOR = ":";

  public final CSSQualifierIdentifier identifier;
  public final String state;

  private CSSQualifierParams(final String qualifier, final String state, final CSSSelector type) {
    this.identifier = new CSSQualifierIdentifier(qualifier, type);
    this.state = state;
  }

  /**
   * For ".btn:active", the split gives [".btn", "active"], so the result is CLASS, "btn",
   * "active". For "#main" with no colon, the state falls back to the default state's name. Null or
   * empty input gives an empty name, an empty state and TYPE.
   */
  public static final CSSQualifierParams parse(final String qualifierStr) {
    CSSQualifierParams outParams;
    if (TextUtils.isEmpty(qualifierStr)) {
      outParams = new CSSQualifierParams(EMPTY_STR, EMPTY_STR, CSSSelector.TYPE);
    } else {
      // Only the first two pieces are used, so in "a:b:c" the "c" is ignored. For "a:"
      // String.split drops the trailing empty piece, so the default state is used.
      final String[] selectorStates = qualifierStr.split(STATE_SEPARATOR);

      final String qualifier = selectorStates[0];
      final String state;
      if (selectorStates.length > 1) {
        state = selectorStates[1];
      } else {
        state = States.Default.stateName;
      }
      final CSSSelector type = CSSSelector.getQualifierType(qualifier);
      final String separatedQualifier = type.separateName(qualifier);

      outParams = new CSSQualifierParams(separatedQualifier, state, type);
    }
    return outParams;
  }
}
