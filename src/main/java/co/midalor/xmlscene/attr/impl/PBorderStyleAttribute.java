/*
 * Accepts a border style value and ignores it: every method body is empty, so this attribute
 * changes neither the builder nor the built view, and no field keeps the value.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Attribute describes style of Border drawing; it is not applied in Android
 * "dashed", "solid"
 */
public class PBorderStyleAttribute implements IXMLSceneAttribute {
    public void setupValue(String value) {
    }

    public void apply(BuildingResult buildingResult) {
    }

    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
    }

    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

    }
}
