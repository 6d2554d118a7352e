/*
 * Turns an XML class value into a CSS class selector and adds it to the built view's selector tag,
 * so the CSS engine can match the view by class. setupValue must run before apply for a selector
 * to be added; onPreBuildView and the builder apply do nothing.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.ui.xmlscene.RaveXMLSceneUtils;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Custom attribute to process class attribute.
 */
public class CSSClassSelectorAttribute implements IXMLSceneAttribute {

    public static final String ATTRIBUTE_NAME = "class";

    private String clazz;

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

    }

    @Override
    public void setupValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            // The dot prefix is what the comparator in RaveXMLSceneUtils uses to place class
            // selectors between type and id selectors; e.g. "title" becomes ".title".
            clazz = "." + value;
        }
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        // An empty input keeps the previous clazz, which is null at first, and a null or empty
        // clazz adds nothing.
        if (buildingResult != null && buildingResult.view != null && !TextUtils.isEmpty(clazz)) {
            RaveXMLSceneUtils.addCssSelector(buildingResult.view, clazz);
        }
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {

    }
}
