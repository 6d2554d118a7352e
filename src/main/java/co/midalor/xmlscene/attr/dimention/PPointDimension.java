/*
 * Dimension whose calculate method turns a dip value into pixels, into a percentage of the parent,
 * or into an offset measured back from the parent's far edge.
 */
package co.midalor.xmlscene.attr.dimention;

import android.content.Context;
import android.util.TypedValue;

public class PPointDimension extends PDimension {

    public static final int DEFAULT_POINT_VALUE = 0;

    public PPointDimension(DimensionType dimensionType) {
        this(dimensionType, DEFAULT_POINT_VALUE);
    }

    public PPointDimension(DimensionType dimensionType, float value) {
        super(dimensionType, value);
    }

    public PPointDimension(DimensionType dimensionType, float value, boolean isPercentageValue, boolean reliesOnParentSize) {
        super(dimensionType, value, isPercentageValue, reliesOnParentSize);
    }

    public PPointDimension(PDimension dimansion) {
        super(dimansion);
    }

    public float calculate(Context context, float parentValue, float viewValue) {
        // Converts from dips first; a percentage result then replaces it without conversion, and
        // the percentage wins when both flags are set.
        float out = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
        if (isPercent) {
            out = getPercentageValue(parentValue);
        } else if (basedOnParentSize) {
            // Measures from the opposite edge: parent 1000, converted value 20 and view 300 give
            // 680.
            out = parentValue - out - viewValue;
        }
        return out;
    }
}
