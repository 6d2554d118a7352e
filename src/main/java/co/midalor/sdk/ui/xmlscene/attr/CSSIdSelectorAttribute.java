/*
 * Extends the library's id attribute so that, besides whatever the parent does with the id, the
 * value is also added to the view's CSS selector tag with a '#' prefix. Every override calls super
 * first, so the parent's handling is kept and runs before the selector is added.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.ui.xmlscene.RaveXMLSceneUtils;
import co.midalor.xmlscene.attr.impl.PIdAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Custom attribute to process id attribute.
 */
public class CSSIdSelectorAttribute extends PIdAttribute {

    public static final String ATTRIBUTE_NAME = "id";

    private String id;

    @Override
    public void setupValue(String value) {
        super.setupValue(value);
        if (!TextUtils.isEmpty(value)) {
            // The '#' prefix makes the comparator in RaveXMLSceneUtils sort this selector after
            // type and class selectors, e.g. "header" becomes "#header".
            id = "#" + value;
        }
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        super.apply(buildingResult);
        // An empty value leaves id unset, so only the parent's apply takes effect.
        if (buildingResult != null && buildingResult.view != null && !TextUtils.isEmpty(id)) {
            RaveXMLSceneUtils.addCssSelector(buildingResult.view, id);
        }
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
        super.apply(context, pegasusViewBuilder);
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
        super.onPreBuildView(context, parentViewBuilder, viewBuilder);
    }

}
