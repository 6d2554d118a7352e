/*
 * Size dimension subtype used for margins; it adds no behaviour and only forwards each constructor
 * to PSizeDimension.
 */
package co.midalor.xmlscene.attr.dimention;

public class PMarginDimension extends PSizeDimension {

    /**
     * Defaults to 0 through PSizeDimension rather than the base class default of -2.
     */
    public PMarginDimension(PDimension.DimensionType dimensionType) {
        this(dimensionType, 0);
    }

    public PMarginDimension(PDimension.DimensionType dimensionType, float value) {
        super(dimensionType, value);
    }

    public PMarginDimension(PDimension.DimensionType dimensionType, float value, boolean percentageValue) {
        super(dimensionType, value, percentageValue);
    }

    public PMarginDimension(PDimension.DimensionType dimensionType, float value, boolean isPercentageValue, boolean basedOnParentSize) {
        super(dimensionType, value, isPercentageValue, basedOnParentSize);
    }

    /**
     * Copies all four fields of any PDimension.
     */
    public PMarginDimension(PDimension dimansion) {
        super(dimansion);
    }
}
