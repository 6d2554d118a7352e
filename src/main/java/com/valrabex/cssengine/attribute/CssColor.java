/*
 * Parses a CSS colour from a name or a Color.parseColor string into an ARGB int and sets it as the
 * text colour of TextViews. override hands the colour to a CssColor given as nextNode.
 */
package com.valrabex.cssengine.attribute;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;
import com.valrabex.cssengine.util.ColorUtils;

import java.util.Locale;

public class CssColor implements ICSSAttribute, ICSSInheritableAttribute {

    /**
     * ARGB colour; it is 0, fully transparent, until setupValue runs.
     */
    int color;

    @Override
    public void setupValue(String value) {

        // Null or empty input falls back to white.
        if (TextUtils.isEmpty(value)) {
            color = Color.WHITE;
            return;
        }
        // Names are lower-cased with Locale.US, so lookups behave the same under every default
        // locale, such as Turkish.
        Integer colorByName = ColorUtils.sColorNameMap.get(value.toLowerCase(Locale.US));
        if (colorByName == null) {
            try {
                color = Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                // Strings that parseColor rejects also fall back to white.
                color = Color.WHITE;
            }
        } else {
            color = colorByName;
        }
    }

    @Override
    public String getValue() {
        // Returns the int in decimal, so white gives "-1".
        return String.valueOf(color);
    }

    @Override
    public ICSSAttribute clone() {
        CssColor color = new CssColor();
        color.color = this.color;
        return color;
    }

    @Override
    public void override(ICSSAttribute nextNode) {
        if (nextNode instanceof CssColor) {
            ((CssColor) nextNode).color = this.color;
        }
    }

    @Override
    public void applyTo(CSSStyle params, View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextColor(color);
        }
    }

    @Override
    public void adjustMeasure(View view, CSSMeasureParams measureParams) {

    }

    @Override
    public void adjustLayout(View view, CSSStyle params) {

    }

}
