/*
 * Stores the cssFiles value and writes it onto the built view under the css_attribute tag key,
 * where code reading that tag can find which style sheets apply. The builder apply keeps the
 * builder's assets context in a field.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.R;
import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Custom attribute to process cssFiles attribute.
 */

public class CSSFilesAttribute implements IXMLSceneAttribute {

    public static final String ATTRIBUTE_NAME = "cssFiles";

    /**
     * Kept exactly as given; no splitting or validation happens here.
     */
    private String cssFileNames;

    private IAssetsContext assetsContext;

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

    }

    @Override
    public void setupValue(String value) {
        // An empty input keeps the earlier value rather than clearing it, so a blank cssFiles does
        // not overwrite a list set before.
        if (!TextUtils.isEmpty(value)) {
            cssFileNames = value;
        }
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        // Only a non-null result that holds a view gets the tag.
        if (buildingResult != null && buildingResult.view != null) {
            // The tag is cleared to null when no file names were set.
            buildingResult.view.setTag(R.id.css_attribute, cssFileNames);
        }
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
        // Reads the assets context from the view builder; a null builder would throw a
        // NullPointerException here.
        assetsContext = pegasusViewBuilder.getAssetsContext();
    }
}
