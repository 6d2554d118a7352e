/*
 * Pairs a number with a CSS unit and turns it into pixels against a parent size. The shared AUTO
 * instance stands for "use the available size" and is compared by identity elsewhere, for example
 * in CSSBitmapDrawable.
 */
package com.valrabex.cssengine.dimension;

/**
 * Simple wrapper for distances
 */
public class CSSUnitValue {
  /**
   * AUTO value only worked on width or height attributes
   */
  public static final CSSUnitValue AUTO = new CSSUnitValue(0, CSSDimensionType.EXACT) {
    @Override
    public float calcValue(final int parentSize) {
      // AUTO ignores its stored value and takes the whole parent size.
      return parentSize;
    }

    // Returning the same instance means a clone of AUTO still matches AUTO when compared with ==.
    @Override
    public CSSUnitValue clone() {
      return this;
    }
  };

  public final float value;
  public final CSSDimensionType unitType;

  public CSSUnitValue(final float value, final CSSDimensionType dimensionType) {
    this.value = value;
    this.unitType = dimensionType;
  }

  /**
   * Calculates a pixel size with its parent size
   *
   * @param parentSize parent size
   * @return the calculated pixel value
   */
  public float calcValue(final int parentSize) {
    // EM multiplies by the parent size (1.5em of 20 gives 30), PERCENT takes a share of it (50% of
    // 300 gives 150), and EXACT or UNKNOWN return the raw value whatever the parent is.
    switch (unitType) {
      case EM: {
        return value * parentSize;
      }
      case PERCENT: {
        return (parentSize * value) / 100;
      }
      case EXACT:
      case UNKNOWN:
      default: {
        return value;
      }
    }
  }

  @Override
  public String toString() {
    return Float.toString(value);
  }

  @Override
  public CSSUnitValue clone() {
    return new CSSUnitValue(value, unitType);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final CSSUnitValue unitValue = (CSSUnitValue) o;
    return Float.compare(unitValue.value, value) == 0 && unitType == unitValue.unitType;
  }

  @Override
  public int hashCode() {
    // Both +0.0 and -0.0 compare equal to +0.0f here, so both hash to 0; other values, NaN
    // included, hash through their canonical bits.
    int result = (value != +0.0f ? Float.floatToIntBits(value) : 0);
    result = 31 * result + (unitType != null ? unitType.hashCode() : 0);
    return result;
  }
}
