/*
 * Maps CSS property names to stored attribute objects and hands out the result of clone() on the
 * matching entry. The table is built once in a static initializer and only read after that.
 * createAttribute returns null for a null, empty or unknown name, and only the unknown case is
 * logged. Several names share one attribute class, which the entries below group by property
 * family.
 */
package com.valrabex.cssengine;

import android.text.TextUtils;
import android.util.Log;

import com.valrabex.cssengine.attribute.CSSBackground;
import com.valrabex.cssengine.attribute.CSSBackgroundPosition;
import com.valrabex.cssengine.attribute.CSSBackgroundRepeat;
import com.valrabex.cssengine.attribute.CSSBackgroundSize;
import com.valrabex.cssengine.attribute.CSSBottom;
import com.valrabex.cssengine.attribute.CSSDimension;
import com.valrabex.cssengine.attribute.CSSDisplayAttribute;
import com.valrabex.cssengine.attribute.CSSFontFamily;
import com.valrabex.cssengine.attribute.CSSFontSize;
import com.valrabex.cssengine.attribute.CSSFontStyle;
import com.valrabex.cssengine.attribute.CSSHeight;
import com.valrabex.cssengine.attribute.CSSLeft;
import com.valrabex.cssengine.attribute.CSSLineHeight;
import com.valrabex.cssengine.attribute.CSSMarginAttribute;
import com.valrabex.cssengine.attribute.CSSPaddingAttribute;
import com.valrabex.cssengine.attribute.CSSPosition;
import com.valrabex.cssengine.attribute.CSSRight;
import com.valrabex.cssengine.attribute.CSSTextAlign;
import com.valrabex.cssengine.attribute.CSSTop;
import com.valrabex.cssengine.attribute.CSSVisibilityAttribute;
import com.valrabex.cssengine.attribute.CSSWidth;
import com.valrabex.cssengine.attribute.CssColor;

import java.util.HashMap;

public class CSSAttributeFactory {

    /**
     * Double-brace initialization creates an anonymous HashMap subclass. A capacity of 30 rounds
     * up to a 32-slot table with a resize threshold of 24 at the default load factor, so the 33
     * entries below cause one resize to 64 slots.
     */
    private static final HashMap<String, ICSSAttribute> attributesMap = new HashMap<String, ICSSAttribute>(30) {{
        put(CSSAttributeNames.COLOR_ATTRIBUTE_NAME, new CssColor());
        put(CSSAttributeNames.DIMENSION_ATTRIBUTE_NAME, new CSSDimension());
        put(CSSAttributeNames.FONT_SIZE_ATTRIBUTE_NAME, new CSSFontSize());
        put(CSSAttributeNames.FONT_FAMILY_ATTRIBUTE_NAME, new CSSFontFamily());
        // font-weight and font-style both map to CSSFontStyle, so one attribute type receives
        // either property.
        put(CSSAttributeNames.FONT_WEIGHT_ATTRIBUTE_NAME, new CSSFontStyle());
        put(CSSAttributeNames.FONT_STYLE_ATTRIBUTE_NAME, new CSSFontStyle());
        put(CSSAttributeNames.POSITION_ATTRIBUTE_NAME, new CSSPosition());
        put(CSSAttributeNames.WIDTH_ATTRIBUTE_NAME, new CSSWidth());
        put(CSSAttributeNames.HEIGHT_ATTRIBUTE_NAME, new CSSHeight());
        put(CSSAttributeNames.LEFT_ATTRIBUTE_NAME, new CSSLeft());
        put(CSSAttributeNames.TOP_ATTRIBUTE_NAME, new CSSTop());
        put(CSSAttributeNames.RIGHT_ATTRIBUTE_NAME, new CSSRight());
        put(CSSAttributeNames.BOTTOM_ATTRIBUTE_NAME, new CSSBottom());
        put(CSSAttributeNames.TEXT_ALIGN_ATTRIBUTE_NAME, new CSSTextAlign());
        put(CSSAttributeNames.LINE_HEIGHT_ATTRIBUTE_NAME, new CSSLineHeight());

        // The shorthand and the color and image longhands all share CSSBackground, while position,
        // size and repeat each have their own class.
        put(CSSAttributeNames.BACKGROUND_ATTRIBUTE_NAME, new CSSBackground());
        put(CSSAttributeNames.BACKGROUND_COLOR_ATTRIBUTE_NAME, new CSSBackground());
        put(CSSAttributeNames.BACKGROUND_IMAGE_ATTRIBUTE_NAME, new CSSBackground());
        put(CSSAttributeNames.BACKGROUND_POSITION_ATTRIBUTE_NAME, new CSSBackgroundPosition());
        put(CSSAttributeNames.BACKGROUND_SIZE_ATTRIBUTE_NAME, new CSSBackgroundSize());
        put(CSSAttributeNames.BACKGROUND_REPEAT_ATTRIBUTE_NAME, new CSSBackgroundRepeat());

        // The no-argument constructor serves the shorthand, and each side name passes its
        // MarginType, so one class covers all five margin names. The padding entries below follow
        // the same pattern with PaddingType.
        put(CSSAttributeNames.MARGIN_ATTRIBUTE_NAME, new CSSMarginAttribute());
        put(CSSAttributeNames.MARGIN_LEFT_ATTRIBUTE_NAME, new CSSMarginAttribute(CSSMarginAttribute.MarginType.Left));
        put(CSSAttributeNames.MARGIN_TOP_ATTRIBUTE_NAME, new CSSMarginAttribute(CSSMarginAttribute.MarginType.Top));
        put(CSSAttributeNames.MARGIN_RIGHT_ATTRIBUTE_NAME, new CSSMarginAttribute(CSSMarginAttribute.MarginType.Right));
        put(CSSAttributeNames.MARGIN_BOTTOM_ATTRIBUTE_NAME, new CSSMarginAttribute(CSSMarginAttribute.MarginType.Bottom));

        put(CSSAttributeNames.PADDING_ATTRIBUTE_NAME, new CSSPaddingAttribute());
        put(CSSAttributeNames.PADDING_LEFT_ATTRIBUTE_NAME, new CSSPaddingAttribute(CSSPaddingAttribute.PaddingType.Left));
        put(CSSAttributeNames.PADDING_TOP_ATTRIBUTE_NAME, new CSSPaddingAttribute(CSSPaddingAttribute.PaddingType.Top));
        put(CSSAttributeNames.PADDING_RIGHT_ATTRIBUTE_NAME, new CSSPaddingAttribute(CSSPaddingAttribute.PaddingType.Right));
        put(CSSAttributeNames.PADDING_BOTTOM_ATTRIBUTE_NAME, new CSSPaddingAttribute(CSSPaddingAttribute.PaddingType.Bottom));

        put(CSSAttributeNames.DISPLAY_ATTRIBUTE_NAME, new CSSDisplayAttribute());
        put(CSSAttributeNames.VISIBILITY_ATTRIBUTE_NAME, new CSSVisibilityAttribute());

    }};

    public static final ICSSAttribute createAttribute(String attributeName) {
        ICSSAttribute attribute = null;
        // TextUtils.isEmpty is true for both null and the empty string, so neither reaches the map
        // lookup.
        if (!TextUtils.isEmpty(attributeName)) {

            ICSSAttribute attributeFromMap = attributesMap.get(attributeName);
            // The lookup is exact and case-sensitive; for example, "Color" finds no entry, is only
            // logged, and the method returns null.
            if (attributeFromMap != null) {
                // Callers receive a clone rather than the entry held in the static table.
                attribute = attributeFromMap.clone();
            } else {
                Log.e(CSSAttributeFactory.class.getSimpleName(), attributeName);
            }
        }

        return attribute;
    }

}
