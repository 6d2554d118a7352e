/*
 * Immutable width or height measure: a raw number plus flags for percentage-of-parent and
 * offset-from-parent. getValue resolves it against a parent value, and the subclasses add
 * device-unit conversion on top of these same fields.
 */
package co.midalor.xmlscene.attr.dimention;

public class PDimension {

    public static final int DIMENSION_DEFAULT_VALUE = -2;

    public final DimensionType dimensionType;
    public final float value;
    public final boolean isPercent;
    public final boolean basedOnParentSize;

    public PDimension(DimensionType dimensionType) {
        this(dimensionType, DIMENSION_DEFAULT_VALUE);
    }

    public PDimension(DimensionType dimensionType, float value) {
        this(dimensionType, value, false);
    }

    public PDimension(DimensionType dimensionType, float value, boolean isPercent) {
        this(dimensionType, value, isPercent, false);
    }

    public PDimension(DimensionType dimensionType, float value, boolean isPercent, boolean basedOnParentSize) {
        this.dimensionType = dimensionType;
        this.value = value;
        this.isPercent = isPercent;
        this.basedOnParentSize = basedOnParentSize;
    }

    public PDimension(PDimension dimension) {
        this(dimension.dimensionType, dimension.value, dimension.isPercent, dimension.basedOnParentSize);
    }

    public float getPercentageValue(float parentValue) {
        // Treats value as a percent of parentValue, so 25 of 400 gives 100; no unit conversion is
        // applied.
        return value * parentValue / 100;
    }

    /**
     * The percentage is applied first and then the parent is added, so value 50 with both flags
     * set and parent 200 gives 100 + 200 = 300.
     */
    public float getValue(float parentValue) {
        float res = value;
        if (isPercent) {
            res = getPercentageValue(parentValue);
        }
        if (basedOnParentSize) {
            res += parentValue;
        }
        return res;
    }

    public static enum DimensionType {
        WIDTH,
        HEIGHT
    }
}
