/*
 * Splits a frame value into a position and a size attribute and forwards each of the three build
 * calls to both, size first. A full-screen value creates only the size. A value that does not
 * parse as a pair creates neither, and every call then does nothing.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.util.Pair;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PFrameAttribute implements IXMLSceneAttribute{
    private PSizeAttribute size;
    private PViewPositionAttribute point;

    public void setupValue(String value) {
        // The full-screen value goes to the size alone, so no position is set and the point stays
        // null.
        if (AttrUtil.isFullScreenValue(value)) {
            size = new PSizeAttribute();
            size.setupValue(value);
        }
        else {
            // The pair's first part is parsed as the position and its second as the size.
            Pair<String, String> stringStringPair = AttrUtil.parseStringPairInBraces(value);
            if (stringStringPair != null) {
                size = new PSizeAttribute();
                size.setupValue(stringStringPair.second);
                point = new PViewPositionAttribute();
                point.setupValue(stringStringPair.first);
            }
        }
    }

    public void apply(BuildingResult buildingResult) {
        if(size != null) {
            size.apply(buildingResult);
        }
        if(point != null) {
            point.apply(buildingResult);
        }
    }

    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
        if(size != null) {
            size.apply(context, pegasusViewBuilder);
        }
        if(point != null) {
            point.apply(context, pegasusViewBuilder);
        }
    }

    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
        if(size != null) {
            size.onPreBuildView(context, parentViewBuilder, viewBuilder);
        }
        if(point != null) {
            point.onPreBuildView(context, parentViewBuilder, viewBuilder);
        }
    }
}
