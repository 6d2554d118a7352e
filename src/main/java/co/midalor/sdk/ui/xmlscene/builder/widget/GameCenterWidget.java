/*
 * Builds the game-center-widget element and always collapses it to zero size by appending a {0,0}
 * size attribute before the base class processes the attributes.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import java.util.Collection;

/**
 * This class is the XMLScene implementation of game-center-widget.
 * 
 */

public class GameCenterWidget extends AbsPWidgetBuilder {

    public static final String PEGASUS_XML_TAG = "game-center-widget";

    /****
     * Also adds a 0*0 size attribute.
     */
    @Override
    public IXMLSceneConcreteViewBuilder<View> addAttributes(Collection<IXMLSceneAttribute> attrs) {
        // The size attribute is added to the caller's collection in place, so the caller still
        // sees the extra entry after the call returns.
        PSizeAttribute sizeAttr = new PSizeAttribute();
        sizeAttr.setupValue("{0,0}");
        attrs.add(sizeAttr);
        return super.addAttributes(attrs);

    }

}
