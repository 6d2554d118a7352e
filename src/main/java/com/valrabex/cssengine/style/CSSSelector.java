/*
 * Works out the selector kind of a qualifier from its leading character and strips that character
 * from the name. The two methods are used together: first the kind is chosen, then that kind
 * removes its own prefix.
 */
package com.valrabex.cssengine.style;

import android.text.TextUtils;

/**
 * Contains additional information to a qualifier string like .foo (class type) or #foo (id type)
 * to check for specified priority
 */
public enum CSSSelector {
  TYPE(null),
  CLASS('.'),
  ID('#');

  private final Character startCharacter;

  CSSSelector(final Character startCharacter) {
    this.startCharacter = startCharacter;
  }

  /**
   * TYPE's start character is null and equals(null) is false, so TYPE is never matched in the
   * loop. It is only reached as the fallback for null, empty or unprefixed input.
   */
  public static final CSSSelector getQualifierType(final String qualifier) {
    CSSSelector out = TYPE;
    if (!TextUtils.isEmpty(qualifier)) {
      final Character firstCharacter = qualifier.charAt(0);
      for (final CSSSelector selector : CSSSelector.values()) {
        if (firstCharacter.equals(selector.startCharacter)) {
          out = selector;
          break;
        }
      }
    }
    return out;
  }

  /**
   * This only strips this selector's own prefix: CLASS turns ".a" into "a", while TYPE returns
   * every qualifier unchanged.
   */
  public String separateName(final String qualifier) {
    String out = qualifier;
    if (startCharacter != null && !TextUtils.isEmpty(qualifier)) {
      if (startCharacter.equals(qualifier.charAt(0))) {
        out = qualifier.substring(1);
      }
    }
    return out;
  }
}
