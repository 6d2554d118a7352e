package co.midalor.xmlscene.attr.impl;

import android.content.Context;

import co.midalor.xmlscene.attr.AttributeComparator;
import co.midalor.xmlscene.attr.AttributePriority;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.IXMLScenePrioritizedAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.Collections;
import java.util.List;

/**
 * Attribute includes another scene file in place of the element
 * "ProgressWidget.xml"
 * Urgent priority puts it first, and then XMLSceneViewBuilder applies only this attribute: it
 * gives the element the included root's view name, adds that root's attributes and children, and
 * then applies all of the element's attributes itself, the included ones among them. Adding is
 * idempotent (the same attribute and child objects are skipped), so a cached scene can be built
 * again. An xml file named inside the included root is not followed.
 */
public class PXmlFileAttribute implements IXMLScenePrioritizedAttribute {

    private String fileName;

    @Override
    public AttributePriority getPriority() {
        return AttributePriority.Urgent;
    }

    public void setupValue(String value) {
        this.fileName = value;
    }

    /**
     * A file the assets context cannot give leaves the element as written.
     */
    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
        XMLSceneViewBuilder included = pegasusViewBuilder.getAssetsContext().getXmlScene(context, fileName);
        if (included != null) {
            pegasusViewBuilder.setViewName(included.getViewName());
            for (IXMLSceneAttribute attr : included.getAttributes()) {
                pegasusViewBuilder.addAttribute(attr);
            }
            for (XMLSceneViewBuilder child : included.getChildViewBuilders()) {
                pegasusViewBuilder.addChildViewBuilder(child);
            }
        }
        List<IXMLSceneAttribute> attributes = pegasusViewBuilder.getAttributes();
        Collections.sort(attributes, Collections.reverseOrder(new AttributeComparator()));
        for (IXMLSceneAttribute attr : attributes) {
            if (!(attr instanceof PXmlFileAttribute)) {
                attr.apply(context, pegasusViewBuilder);
            }
        }
    }

    public void apply(BuildingResult buildingResult) {
    }

    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
    }
}
