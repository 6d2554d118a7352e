/*
 * Parses a colour string with Color.parseColor and paints it as the built view's background; an
 * empty or unparseable string leaves color null, so apply leaves the background as it was.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Natively supports colors from {@link android.graphics.Color}.
 * Possible values like "#ff000000" or "red".
 */
public class PBackgroundColorAttribute implements IXMLSceneAttribute {

    /**
     * Boxed so that null can mark that no colour is set.
     */
    private Integer color;

    @Override
    public void setupValue(String value) {
        if (TextUtils.isEmpty(value)) {
            color = null;
        } else {
            try {
                // parseColor throws IllegalArgumentException for unknown names or bad hex, and
                // that is mapped to null rather than propagated.
                color = Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                color = null;
            }
        }
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (color != null && buildingResult != null && buildingResult.view != null) {
            buildingResult.view.setBackgroundColor(color);
        }
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {

    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

    }
}
