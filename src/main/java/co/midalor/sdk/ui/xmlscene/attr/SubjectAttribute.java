/*
 * Keeps the subject value so other code can read it through getSubject; the build hooks leave
 * views and builders unchanged.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Attribute holding the subject value, available through its getter.
 */
public class SubjectAttribute implements IXMLSceneAttribute {

    public static final String ATTRIBUTE_NAME = "subject";

    private String subject;

    @Override
    public void setupValue(String value) {
        // Stored as given, with no trimming or null check.
        this.subject = value;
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
     * Null until setupValue runs; a later call overwrites the earlier value.
     */
    public String getSubject() {
        return subject;
    }
}
