/*
 * Computes padding for one side or all four from this dimension and applies it with
 * View.setPadding. Each PaddingType returns a four-slot array ordered left, top, right, bottom,
 * matching the argument order of setPadding. Horizontal sides are resolved against parent width
 * and vertical sides against parent height. The result is merged over the view's current padding,
 * so only sides that compute to a non-zero value change.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSUnitValue;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSPaddingAttribute extends CSSDimension {

    /**
     * A side constant sets just its own slot and leaves zeros elsewhere; All relies on this to
     * combine the four.
     */
    public enum PaddingType {
        Left {
            @Override
            public int[] getPaddings(CSSStyle params, CSSPaddingAttribute paddingAttribute) {
                int[] paddings = new int[4];
                paddings[0] = getValue(paddingAttribute.unitValue, params.parentRight - params.parentLeft);
                return paddings;
            }

        },
        Right {
            @Override
            public int[] getPaddings(CSSStyle params, CSSPaddingAttribute paddingAttribute) {
                int[] paddings = new int[4];
                paddings[2] = getValue(paddingAttribute.unitValue, params.parentRight - params.parentLeft);
                return paddings;
            }
        },
        Top {
            @Override
            public int[] getPaddings(CSSStyle params, CSSPaddingAttribute paddingAttribute) {
                int[] paddings = new int[4];
                paddings[1] = getValue(paddingAttribute.unitValue, params.parentBottom - params.parentTop);
                return paddings;
            }
        },
        Bottom {
            @Override
            public int[] getPaddings(CSSStyle params, CSSPaddingAttribute paddingAttribute) {
                int[] paddings = new int[4];
                paddings[3] = getValue(paddingAttribute.unitValue, params.parentBottom - params.parentTop);
                return paddings;
            }
        },
        All {
            @Override
            public int[] getPaddings(CSSStyle params, CSSPaddingAttribute paddingAttribute) {
                // Starts from the left array and layers right, top and bottom onto it through
                // merge.
                int[] leftPaddingArr = Left.getPaddings(params, paddingAttribute);
                int[] result = merge(Right.getPaddings(params, paddingAttribute), leftPaddingArr);
                result = merge(Top.getPaddings(params, paddingAttribute), result);
                result = merge(Bottom.getPaddings(params, paddingAttribute), result);
                return result;
            }
        };

        int getValue(CSSUnitValue cssUnitValue, int parentValue) {
            // The cast truncates the float result toward zero.
            return (int) cssUnitValue.calcValue(parentValue);
        }

        /**
         * Mutates and returns to, copying across only the non-zero entries of from; zero is
         * treated as no value for that side.
         */
        protected static int[] merge(int[] from, int[] to) {
            assert (from.length == to.length);
            for (int i = 0; i < from.length; i++) {
                if (from[i] != 0) {
                    to[i] = from[i];
                }
            }
            return to;
        }

        public abstract int[] getPaddings(CSSStyle params, CSSPaddingAttribute paddingAttribute);
    }

    public CSSPaddingAttribute() {
        // Defaults to all four sides.
        paddingType = PaddingType.All;
    }

    public CSSPaddingAttribute(PaddingType type) {
        paddingType = type;
    }

    protected PaddingType paddingType;

    @Override
    public CSSPaddingAttribute clone() {
        CSSPaddingAttribute out = new CSSPaddingAttribute(this.paddingType);
        out.unitValue = this.unitValue.clone();
        return out;
    }

    @Override
    public void applyTo(CSSStyle params, View mView) {
        if (mView != null) {
            // Example: padding-top resolving to 8 on a view padded 2, 2, 2, 2 yields 2, 8, 2, 2.
            int[] paddings = paddingType.getPaddings(params, this);
            int[] viewPadding = new int[]{mView.getPaddingLeft(), mView.getPaddingTop(), mView.getPaddingRight(), mView.getPaddingBottom()};
            paddings = PaddingType.merge(paddings, viewPadding);

            mView.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
        }
    }

    @Override
    public void override(ICSSAttribute nextNode) {
        super.override(nextNode);
        // Copying paddingType keeps nextNode applying to the same side or sides as this node.
        if (nextNode instanceof CSSPaddingAttribute) {
            ((CSSPaddingAttribute) nextNode).paddingType = this.paddingType;
        }
    }
}
