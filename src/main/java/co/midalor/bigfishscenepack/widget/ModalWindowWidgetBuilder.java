/*
 * Builds the relative layout for the "modal-window-widget" tag and centres every direct child in
 * it. Before the children are handed to the parent builder, each child builder receives a
 * relative-layout rule attribute set to CENTER_IN_PARENT. An empty collection adds nothing and is
 * passed on unchanged.
 */
package co.midalor.bigfishscenepack.widget;

import android.widget.RelativeLayout;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PRelativeLayoutRuleAttribute;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;
import co.midalor.xmlscene.view.impl.PRelativeLayoutBuilder;

import java.util.Collection;

/**
 * {@link co.midalor.xmlscene.view.IPViewBuilder} for 'modal-window-widget' Pegasus XML tag
 */
public class ModalWindowWidgetBuilder extends PRelativeLayoutBuilder {

    /**
     * Pegasus XML tag name
     */
    public static final String PEGASUS_XML_TAG_NAME = "modal-window-widget";

    @Override
    public IXMLSceneConcreteViewBuilder<PCustomLayout> addChildViewBuilders(final Collection<XMLSceneViewBuilder> collection) {
        for (XMLSceneViewBuilder b : collection) {
            // Each child gets its own attribute instance. Its value is the rule constant written
            // as a decimal string; for example, CENTER_IN_PARENT, which is 13, becomes "13".
            IXMLSceneAttribute rlrAttribute = new PRelativeLayoutRuleAttribute();
            rlrAttribute.setupValue(Integer.toString(RelativeLayout.CENTER_IN_PARENT));
            b.addAttribute(rlrAttribute);
        }
        // The attributes are added to the same collection that is then delegated, so the parent
        // builder sees the rule on every child.
        return super.addChildViewBuilders(collection);
    }

}
