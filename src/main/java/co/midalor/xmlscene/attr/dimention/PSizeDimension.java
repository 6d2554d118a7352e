/*
 * Size dimension that resolves to pixels using either the platform dip conversion or a fixed-scale
 * mode chosen by XMLSceneUtils.scaleMode. getDipValue chooses between the raw value, a percentage
 * of the parent and a converted amount, and getDips does the unit conversion.
 */
package co.midalor.xmlscene.attr.dimention;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import co.midalor.xmlscene.util.XMLSceneUtils;

public class PSizeDimension extends PDimension {

    public PSizeDimension(DimensionType dimensionType) {
        this(dimensionType, 0);
    }

    public PSizeDimension(DimensionType dimensionType, float value) {
        super(dimensionType, value);
    }

    public PSizeDimension(DimensionType dimensionType, float value, boolean percentageValue) {
        super(dimensionType, value, percentageValue);
    }

    public PSizeDimension(DimensionType dimensionType, float value, boolean isPercentageValue, boolean reliesOnParentSize) {
        super(dimensionType, value, isPercentageValue, reliesOnParentSize);
    }

    public PSizeDimension(PDimension dimension) {
        super(dimension);
    }

    /**
     * Gets dips value for current size dimension.
     * If this dimension is percentage then parentValue should be not null.
     */
    public float getDipValue(Context context, Float parentValue) {
        // A missing parent is treated as 0, so percentages and parent-based sizes then resolve
        // against nothing.
        if (parentValue == null) {
            parentValue = Float.valueOf(0);
        }
        // Non-positive values without the parent flag, such as the -2 default, are returned
        // unconverted; otherwise percent wins over the parent flag. For example, value 10 with the
        // parent flag, parent 300 and 20 after conversion gives 320.
        return value <= 0 && !basedOnParentSize ? value
                : (isPercent ? getPercentageValue(parentValue) :
                (basedOnParentSize ? parentValue + getDips(context) : getDips(context)));
    }

    private float getDips(Context context) {
        float applyDimension;
        if (XMLSceneUtils.scaleMode == XMLSceneUtils.ScaleMode.DIPS) {
            applyDimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Fixed-scale mode scales by the shorter screen side over fixedScaleHeight; with
            // 720x1280 pixels and a fixedScaleHeight of 360, value 10 gives 10 * 2 = 20.
            if (dm.heightPixels > dm.widthPixels) {
                applyDimension = value * ((float) dm.widthPixels / XMLSceneUtils.fixedScaleHeight);
            } else {
                applyDimension = value * ((float) dm.heightPixels / XMLSceneUtils.fixedScaleHeight);
            }
        }
        return applyDimension;
    }

    /**
     * Gets dips value for current size dimension.
     * If this value is percentage then it will not be counted.
     */
    public float getDipValue(Context context) {
        return getDipValue(context, null);
    }
}
