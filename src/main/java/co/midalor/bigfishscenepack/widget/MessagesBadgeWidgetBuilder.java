package co.midalor.bigfishscenepack.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * {@link co.midalor.xmlscene.view.IPViewBuilder} for 'messages-badge-widget' Pegasus XML tag
 */
public class MessagesBadgeWidgetBuilder extends AbsPWidgetBuilder {

    /**
     * Pegasus XML tag name
     */
    public static final String PEGASUS_XML_TAG_NAME = "messages-badge-widget";

}
