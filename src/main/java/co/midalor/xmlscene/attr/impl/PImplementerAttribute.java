/*
 * Replaces the builder's view name with the given value, so that a different registered view type
 * is built. The change happens only in apply(Context, builder), and only when XMLSceneViewFactory
 * has a builder for that name. An unknown or empty name is ignored, and the other hooks are empty.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewFactory;

public class PImplementerAttribute implements IXMLSceneAttribute{

    private String implementerName;
    public void setupValue(String value) {
        this.implementerName = value;
    }

    public void apply(BuildingResult buildingResult) {

    }

    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
        if(pegasusViewBuilder != null && !TextUtils.isEmpty(implementerName)){
            if(XMLSceneViewFactory.getInstance().hasBuilderForViewName(implementerName)){
                pegasusViewBuilder.setViewName(implementerName);
            }
        }
    }

    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

    }
}
