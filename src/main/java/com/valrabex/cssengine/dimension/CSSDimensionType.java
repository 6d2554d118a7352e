package com.valrabex.cssengine.dimension;

/**
 * Enum for mapping dimensions
 * @see CSSUnitValue
 */
public enum CSSDimensionType {
  EM("em"),
  PERCENT("%"),
  EXACT("px"),
  UNKNOWN("");

  private final String stringIdentifier;

  CSSDimensionType(String stringIdentifier) {
    this.stringIdentifier = stringIdentifier;
  }

  /**
   * Maps the String representation to a type
   * @param typeStr dimension type string representation
   * @return Enum
   */
  public static CSSDimensionType parseType(String typeStr) {
    // Matching ignores case, so "PX" and "Em" map to EXACT and EM; a null or unmatched string
    // returns UNKNOWN.
    for (final CSSDimensionType type : values()) {
      if (type.stringIdentifier.equalsIgnoreCase(typeStr)) {
        return type;
      }
    }
    return UNKNOWN;
  }
}
