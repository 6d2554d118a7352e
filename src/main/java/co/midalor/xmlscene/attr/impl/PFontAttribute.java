/*
 * Turns a value of the form "name[-type] size" into a typeface and a screen-scaled pixel text
 * size. These are applied to a TextView, or to the TextView held by an ITextViewContainer.
 * setupValue resets and parses the value, apply(Context, builder) resolves the typeface, and
 * apply(BuildingResult) sets typeface and size. apply(BuildingResult) needs the typeface step to
 * have run first, otherwise it passes a null typeface.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Font name and font size as second param
 */
public class PFontAttribute implements IXMLSceneAttribute {
    private static final String TAG = PFontAttribute.class.getSimpleName();

    public static final String SYSTEM_IOS_FONT_NAME = "system";
    public static final String DEFAULT_FONT = "system 14.0";
    public static final String FONT_TYPE_SEPARATOR = "-";
    public static final String FONT_SIZE_SEPARATOR = " ";

    /**
     * Defaults match DEFAULT_FONT, the values used when no value is given.
     */
    private String fontName = SYSTEM_IOS_FONT_NAME;
    private FontType fontType = FontType.normal;
    private Float fontSize = 14f;
    private Typeface typeface;

    /**
     * Resets first so a reused instance keeps nothing from an earlier value. Only the first two
     * space-separated parts are read: "system-bold 16" gives system, bold and 16. "Foo Bar 12"
     * gives name "Foo" and size 14, because "Bar" does not parse.
     */
    public void setupValue(String value) {
        fontName = SYSTEM_IOS_FONT_NAME;
        fontType = FontType.normal;
        fontSize = 14f;

        if (!TextUtils.isEmpty(value)) {
            String[] params = value.split(FONT_SIZE_SEPARATOR);
            if(params.length > 0){
                parseFontParameters(params[0]);
            }
            if(params.length > 1){
                try {
                    fontSize = Float.parseFloat(params[1]);
                }
                catch (NumberFormatException e){
                    fontSize = 14f;
                }
            }
        }
    }

    /**
     * A type suffix is split off only after "system". "system-bold" gives name system with type
     * bold. "Arial-bold" stays whole as the name with type normal. "system-heavy" has no matching
     * type, so the whole string stays the name and the asset route is taken later.
     */
    private void parseFontParameters(String fontParam) {
        fontName = fontParam;
        int separatorIndex = fontParam.lastIndexOf(FONT_TYPE_SEPARATOR);
        if (separatorIndex > 0 && SYSTEM_IOS_FONT_NAME.equals(fontParam.substring(0, separatorIndex))) {
            try {
                fontType = FontType.valueOf(fontParam.substring(separatorIndex + FONT_TYPE_SEPARATOR.length()));
                fontName = fontParam.substring(0, separatorIndex);
            }
            catch (IllegalArgumentException e) {
                fontType = FontType.normal;
            }
        }
    }

    public void apply(BuildingResult buildingResult) {
        if (buildingResult != null) {
            if (buildingResult.view instanceof TextView) {
                setupValues((TextView) buildingResult.view);
            }
            else if (buildingResult.view instanceof ITextViewContainer) {
                setupValues(((ITextViewContainer) buildingResult.view).getTextView());
            }
        }
    }

    private void setupValues(TextView view) {
        if (view != null) {
            view.setTypeface(typeface);
            DisplayMetrics dm = view.getResources().getDisplayMetrics();
            float actualFontSize;
            // Scales by the screen's shorter side relative to XMLSceneUtils.fixedScaleHeight. For
            // example, size 14 on a screen whose short side is twice that value gives 28, before
            // the textScaleHeight factor is applied.
            if (dm.heightPixels > dm.widthPixels) {
                actualFontSize = fontSize * ((float) dm.widthPixels / XMLSceneUtils.fixedScaleHeight);
            }
            else {
                actualFontSize = fontSize * ((float) dm.heightPixels / XMLSceneUtils.fixedScaleHeight);
            }
            // COMPLEX_UNIT_PX keeps the platform from applying its own density or font scaling on
            // top of this.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, actualFontSize * XMLSceneUtils.textScaleHeight);
        }
    }

    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
        if (SYSTEM_IOS_FONT_NAME.equals(fontName)) {
            // The "system" name maps to the default family with the parsed style.
            typeface = Typeface.create(Typeface.DEFAULT, fontType.getType());
        }
        else {
            IAssetsContext assetsContext = pegasusViewBuilder.getAssetsContext();
            if (assetsContext != null) {
                typeface = assetsContext.getFont(context, fontName, fontType.getType());
            }
            // Covers both a missing assets context and a font the assets context could not supply.
            if (typeface == null) {
                typeface = Typeface.create(Typeface.DEFAULT, fontType.getType());
            }
        }
    }

    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

    }

    /**
     * Constant names must match the suffix after "-" exactly, because valueOf is case-sensitive:
     * "system-Bold" falls back to normal.
     */
    public static enum FontType {
        bold {
            @Override
            protected int getType() {
                return Typeface.BOLD;
            }
        },
        italic {
            @Override
            protected int getType() {
                return Typeface.ITALIC;
            }
        },
        normal {
            @Override
            protected int getType() {
                return Typeface.NORMAL;
            }
        },
        bold_italic {
            @Override
            protected int getType() {
                return Typeface.BOLD_ITALIC;
            }
        },
        ;

        protected abstract int getType();
    }
}
