/*
 * Maps a CSS repeat keyword to a TileMode and passes it to a CSSBackground through repeat().
 * Keyword matching ignores case, and any unknown or null value becomes Fill, which leaves the
 * bitmap's tiling unchanged.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSBackgroundRepeat implements ICSSAttribute, CSSBackgroundModifier {

    public enum TileMode {

        Repeat("repeat"), RepeatX("repeat-x"), RepeatY("repeat-y"), NoRepeat("no-repeat"), Fill("fill");

        private final String mode;

        private TileMode(String mode) {
            this.mode = mode;
        }

        public static TileMode getTileMode(String mode) {

            // equalsIgnoreCase returns false for null, so a null mode falls through to Fill.
            for (TileMode tileMode : TileMode.values()) {

                if (tileMode.mode.equalsIgnoreCase(mode)) {
                    return tileMode;
                }
            }

            // default
            return TileMode.Fill;
        }
    }
    /**
     * Repeat is the default, so a background modified before setupValue is called is tiled on both
     * axes.
     */
    private TileMode tileMode = TileMode.Repeat;

    public void setupToBackground(CSSBackground source) {

        if (source != null) {
            source.repeat(tileMode);
        }
    }

    @Override
    public CSSBackgroundRepeat clone() {

        CSSBackgroundRepeat out = new CSSBackgroundRepeat();
        out.tileMode = tileMode;

        return out;
    }

    @Override
    public void override(ICSSAttribute other) {

        if (other instanceof CSSBackgroundRepeat) {
            ((CSSBackgroundRepeat) other).tileMode = tileMode;
        }
    }

    @Override
    public void applyTo(CSSStyle params, View view) {
        // skip silently
    }

    @Override
    public void adjustMeasure(View view, CSSMeasureParams params) {

    }

    @Override
    public void adjustLayout(View view, CSSStyle style) {

    }

    @Override
    public void setupValue(String value) {

        tileMode = TileMode.getTileMode(value);
    }

    @Override
    public String getValue() {
        // Returns the constant's name, such as "RepeatX", not the CSS keyword.
        return String.valueOf(tileMode);
    }
}
