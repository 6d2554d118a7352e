/*
 * Reads a yes/no flag and, on apply, sets the built view's visibility. The other two hooks are
 * empty.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Attribute describes if view is hidden
 * "yes", "no", "true", "false"
 */
public class PHiddenAttribute implements IXMLSceneAttribute {
    private boolean hidden = false;

    public void setupValue(String value) {
        // Matching ignores case: "YES" or "True" hide the view, and any other text, such as "1",
        // shows it. The value must be non-null.
        value = value.toLowerCase();
        hidden = "true".equals(value) || "yes".equals(value);
    }

    public void apply(BuildingResult buildingResult) {
        View view = buildingResult.view;
        if (view != null) {
            // Hiding uses INVISIBLE, so the view still takes its layout space. Otherwise the view
            // is forced VISIBLE.
            view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {

    }

    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

    }
}
