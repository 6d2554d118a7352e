/*
 * Parses a four-number inset string and hands density-scaled insets to any view builder
 * implementing IEdgeInsetsProvider in onPreBuildView. Both apply methods do nothing.
 * PBorderImageAttribute reads the insets back from that same builder when it applies.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Attribute describes view EdgeInsets
 * "{top, left, bottom, right}"
 */
public class PEdgeInsetsAttribute implements IXMLSceneAttribute {
    private static final Pattern WHITE_SPACES_PATTERN = Pattern.compile("\\s+");
    private static final String PADDING_SEPARATOR = ",";
    private static final Pattern PADDING_SEPARATOR_PATTERN = Pattern.compile(PADDING_SEPARATOR);

    /**
     * Unscaled insets in the string's order. Null until a non-empty value has been parsed.
     */
    private Rect padding;

    public interface IEdgeInsetsProvider {
        public void setEdgeInsets(Rect edgeInsets);

        public Rect getEdgeInsets();
    }

    public void setupValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            Matcher matcher = WHITE_SPACES_PATTERN.matcher(value);
            // Whitespace is stripped first, so "{ 3, 4, 5, 6 }" reaches AttrUtil.removeBraces as
            // "{3,4,5,6}".
            value = AttrUtil.removeBraces(matcher.replaceAll(""));
            if (!TextUtils.isEmpty(value)) {
                padding = new Rect();
                String[] padValues = PADDING_SEPARATOR_PATTERN.split(value);
                // The string order is top, left, bottom, right, which is not the order of Rect's
                // constructor.
                padding.top = getPadding(padValues, 0);
                padding.left = getPadding(padValues, 1);
                padding.bottom = getPadding(padValues, 2);
                padding.right = getPadding(padValues, 3);
            }
        }
    }

    /**
     * A missing or unparsable entry gives 0. Entries are read as float and truncated toward zero,
     * so "2.7" gives 2 and "-1.5" gives -1. With "{3,4}", bottom and right are 0.
     */
    private int getPadding(String[] padValues, int i) {
        if (padValues.length > i) {
            try {
                return Float.valueOf(padValues[i]).intValue();
            }
            catch (NumberFormatException e) {
                return 0;
            }
        }
        else {
            return 0;
        }
    }

    public void apply(BuildingResult buildingResult) {

    }

    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {

    }

    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
        if (viewBuilder instanceof IEdgeInsetsProvider) {
            // Each inset is multiplied by density and truncated: inset 3 at density 1.5 gives 4.5,
            // which becomes 4 pixels.
            float density = context.getResources().getDisplayMetrics().density;
            Rect scaledPadding = new Rect();
            // With no parsed value, the provider still receives an all-zero Rect.
            if (padding != null) {
                scaledPadding.left = Float.valueOf(padding.left * density).intValue();
                scaledPadding.right = Float.valueOf(padding.right * density).intValue();
                scaledPadding.top = Float.valueOf(padding.top * density).intValue();
                scaledPadding.bottom = Float.valueOf(padding.bottom * density).intValue();
            }
            ((IEdgeInsetsProvider) viewBuilder).setEdgeInsets(scaledPadding);
        }
    }
}
