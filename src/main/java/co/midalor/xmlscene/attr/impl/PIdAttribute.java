/*
 * Keeps an id string. On apply it gives the built view the app package's "id" resource of that
 * name and stores the raw string as a tag under XML_SCENE_VIEW_ID_TAG_KEY. getValue returns the
 * string as given.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Unique identification of the view
 */
public class PIdAttribute implements IXMLSceneAttribute{

    private String value;

    public void setupValue(String value) {
        this.value = value;
    }

    public void apply(BuildingResult buildingResult) {
        if( buildingResult != null && buildingResult.view != null && !TextUtils.isEmpty(value)) {
            View view = buildingResult.view;
            // getIdentifier returns 0 when no such resource exists, so the view then gets id 0
            // while the tag still carries the string.
            view.setId(view.getContext().getResources().getIdentifier(value, "id",view.getContext().getPackageName()));
            view.setTag(XMLSceneGlobalConstants.XML_SCENE_VIEW_ID_TAG_KEY, value);
        }
    }

    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {

    }

    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

    }

    public String getValue() {
        return value;
    }
}
