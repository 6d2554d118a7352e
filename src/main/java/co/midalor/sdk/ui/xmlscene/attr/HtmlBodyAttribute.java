/*
 * Holds the htmlBody value for code that reads it through getHtmlBody; none of the build hooks
 * touch the view or its builder.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class HtmlBodyAttribute implements IXMLSceneAttribute {

    public static final String ATTRIBUTE_NAME = "htmlBody";

    private String htmlBody;

    @Override
    public void setupValue(String value) {
        // Stored without trimming or checks, so null and empty values come back from the getter as
        // given.
        this.htmlBody = value;
    }

    @Override
    public void apply(BuildingResult buildingResult) {

    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {

    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

    }

    /**
     * Returns null until setupValue has been called.
     */
    public String getHtmlBody() {
        return htmlBody;
    }
}
