/*
 * Resolves a CSS font-family list to a Typeface and sets it on TextViews; other views are ignored.
 * setupValue stores the raw list and clears the cached typeface. The first applyTo resolves it
 * through the engine's asset context, keeping the existing typeface's style, and caches the result
 * for later calls.
 */
package com.valrabex.cssengine.attribute;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valrabex.cssengine.CSSAssetsContext;
import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSFontFamily implements ICSSAttribute, ICSSInheritableAttribute {

    public final static String BLANK_STR = "";
    public static final String QUOTE_STR = "\"";
    public final static String COMMA_STR = ",";

    /**
     * Cached result of resolving fontString. Once set, it is reused for every view, so a later
     * TextView's own style is not looked at again.
     */
    Typeface type;

    private String fontString;

    @Override
    public void applyTo(CSSStyle params, View view) {

        if (view instanceof TextView) {

            TextView tv = (TextView) view;

            Typeface old = tv.getTypeface();
            tv.setTypeface(getType(view.getContext(), old));
        }
    }

    private Typeface getType(Context context, Typeface oldType) {

        if (type != null) {
            return type;
        }

        // A TextView with no typeface is treated as NORMAL style.
        int oldTypefaceStyle = oldType != null ? oldType.getStyle() : Typeface.NORMAL;
        setupTypeField(context, oldTypefaceStyle);
        return type;
    }

    private void setupTypeField(Context context, int typefaceStyle) {

        if (TextUtils.isEmpty(fontString)) {
            type = null;
        } else {

            CSSAssetsContext assets = CSSEngine.assetsContext();
            // Families are tried in order. "\"Open Sans\", serif" tries "open sans" and then
            // "serif", and the first one the assets return is used.
            final String[] families = fontString.split(COMMA_STR);

            for (String family : families) {

                final String tryFamily = family.replace(QUOTE_STR, BLANK_STR)
                .trim().toLowerCase();

                if (assets != null) {
                    type = assets.getFont(context, tryFamily, typefaceStyle);
                }

                if (type != null) {
                    return;
                }

                // Logged for each family that has no font, and not just when the whole list fails.
                Log.e("font", "no font for " + tryFamily);
            }
            // When every family misses, or there is no asset context, the default typeface with
            // the old style is used, so a non-empty list never leaves type null.
            type = Typeface.create(Typeface.DEFAULT, typefaceStyle);
        }
    }

    @Override
    public void adjustMeasure(View view, CSSMeasureParams params) {

    }

    @Override
    public void adjustLayout(View view, CSSStyle style) {

    }

    @Override
    public void setupValue(String value) {

        this.fontString = value;
        // Clearing the cache makes the next applyTo resolve the new list.
        this.type = null;
    }

    @Override
    public String getValue() {

        // Empty until the first applyTo has resolved a typeface.
        return type == null ? BLANK_STR : type.toString();
    }

    @Override
    public ICSSAttribute clone() {
        CSSFontFamily clone = new CSSFontFamily();
        clone.type = type;
        clone.fontString = fontString;
        return clone;
    }

    @Override
    public void override(ICSSAttribute other) {
        // Throws ClassCastException for any other attribute type. The target gets both the list
        // and the cached typeface, so it skips resolving the font again.
        CSSFontFamily o = (CSSFontFamily) other;
        o.type = type;
        o.fontString = fontString;
    }
}
