/*
 * Computes margins for one side or all four from this dimension and writes them into the view's
 * MarginLayoutParams. Each MarginType builds a four-slot array in left, top, right, bottom order,
 * which matches setMargins; horizontal sides are resolved against parent width and vertical sides
 * against parent height. merge folds arrays together by copying only non-zero slots, so a side
 * that computes to zero keeps the view's existing margin.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;
import android.view.ViewGroup;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSUnitValue;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSMarginAttribute extends CSSDimension {

    /**
     * Each side constant fills only its own slot and leaves the other three at zero, which lets
     * All and applyTo combine arrays with merge.
     */
    public enum MarginType {
        Left {
            @Override
            public int[] getMargins(CSSStyle params, CSSMarginAttribute marginAttribute) {
                int[] margins = new int[4];
                margins[0] = getValue(marginAttribute.unitValue, params.parentRight - params.parentLeft);
                return margins;
            }

        },
        Right {
            @Override
            public int[] getMargins(CSSStyle params, CSSMarginAttribute marginAttribute) {
                int[] margins = new int[4];
                margins[2] = getValue(marginAttribute.unitValue, params.parentRight - params.parentLeft);
                return margins;
            }
        },
        Top {
            @Override
            public int[] getMargins(CSSStyle params, CSSMarginAttribute marginAttribute) {
                int[] margins = new int[4];
                margins[1] = getValue(marginAttribute.unitValue, params.parentBottom - params.parentTop);
                return margins;
            }
        },
        Bottom {
            @Override
            public int[] getMargins(CSSStyle params, CSSMarginAttribute marginAttribute) {
                int[] margins = new int[4];
                margins[3] = getValue(marginAttribute.unitValue, params.parentBottom - params.parentTop);
                return margins;
            }
        },
        All {
            @Override
            public int[] getMargins(CSSStyle params, CSSMarginAttribute marginAttribute) {
                int[] leftMarginArr = Left.getMargins(params, marginAttribute);
                // Each single-side array has one non-zero slot, so these merges stack all four
                // values into leftMarginArr.
                int[] result = merge(Right.getMargins(params, marginAttribute), leftMarginArr);
                result = merge(Top.getMargins(params, marginAttribute), result);
                result = merge(Bottom.getMargins(params, marginAttribute), result);
                return result;
            }
        };

        int getValue(CSSUnitValue cssUnitValue, int parentValue) {
            return (int) cssUnitValue.calcValue(parentValue);
        }

        /**
         * Writes every non-zero entry of from into to and returns to itself, so the caller's array
         * is changed; the assert checks only when assertions are enabled.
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

        public abstract int[] getMargins(CSSStyle params, CSSMarginAttribute mViewMarginAttr);
    }

    public CSSMarginAttribute() {
        // Without an explicit type, the margin applies to all four sides.
        marginType = MarginType.All;
    }

    public CSSMarginAttribute(MarginType type) {
        marginType = type;
    }

    protected MarginType marginType;

    @Override
    public CSSMarginAttribute clone() {
        CSSMarginAttribute out = new CSSMarginAttribute(this.marginType);
        out.unitValue = this.unitValue.clone();
        return out;
    }

    @Override
    public void applyTo(CSSStyle params, View mView) {
        if (mView != null) {
            ViewGroup.LayoutParams lp = mView.getLayoutParams();
            // Views whose layout params carry no margins are left untouched.
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                int[] marginArr = marginType.getMargins(params, this);
                int[] lpMargin = new int[]{mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin};
                // Example: margin-left resolving to 16 over existing margins 4, 4, 4, 4 gives 16,
                // 4, 4, 4.
                marginArr = MarginType.merge(marginArr, lpMargin);

                mlp.setMargins(marginArr[0], marginArr[1], marginArr[2], marginArr[3]);
            }
        }
    }

    @Override
    public void override(ICSSAttribute nextNode) {
        super.override(nextNode);
        // The side is copied as well, so nextNode applies to the same side or sides as this node.
        if (nextNode instanceof CSSMarginAttribute) {
            ((CSSMarginAttribute) nextNode).marginType = this.marginType;
        }
    }
}
