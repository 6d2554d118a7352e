/*
 * Identifies a qualifier by its name and selector kind only. This makes it usable as a map key,
 * for example to look up rules for ".foo" separately from "#foo".
 */
package com.valrabex.cssengine.style;

/**
 * Shortened form of a CSS qualifier for hashing
 */
public class CSSQualifierIdentifier {

  public final String name;
  public final CSSSelector selector;

  public CSSQualifierIdentifier(final String name, final CSSSelector selector) {
    this.name = name;
    this.selector = selector;
  }

  /**
   * A null source gives an empty name with the TYPE selector instead of throwing.
   */
  public CSSQualifierIdentifier(final CSSQualifierIdentifier other) {
    if (other == null) {
      name = "";
      selector = CSSSelector.TYPE;
    } else {
      this.name = other.name;
      this.selector = other.selector;
    }
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final CSSQualifierIdentifier that = (CSSQualifierIdentifier) o;
    // Names are compared null-safely and selectors by identity, which matches hashCode, so equal
    // identifiers always hash the same.
    return !(name != null ? !name.equals(that.name) : that.name != null) && selector == that.selector;
  }

  @Override
  public int hashCode() {
    int result = name != null ? name.hashCode() : 0;
    result = 31 * result + (selector != null ? selector.hashCode() : 0);
    return result;
  }
}
