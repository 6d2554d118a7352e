/*
 * Carries the connectedMessage text to the connect widget builders before they build their views.
 * setupValue stores the raw string, and onPreBuildView passes it to whichever of five widget
 * builder types the current builder is; the other hooks do nothing, so the attribute has no direct
 * effect on the built view.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;

import co.midalor.sdk.ui.xmlscene.builder.widget.FacebookConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.GPlusConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectFriendsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.TwitterConnectWidget;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Attribute passing the connected message to the connect widgets.
 */
public class ConnectedMessageAttribute implements IXMLSceneAttribute {

    public static final String ATTRIBUTE_NAME = "connectedMessage";

    private static final String TAG = ConnectedMessageAttribute.class.getSimpleName();

    /**
     * Null until setupValue runs, in which case the widgets receive null.
     */
    private String message;

    @Override
    public void setupValue(String value) {
        // Stored as given, including null or empty; no default is applied.
        this.message = value;
    }

    @Override
    public void apply(BuildingResult buildingResult) {

    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {

    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
        // The chain stops at the first matching type, so a builder that matched more than one of
        // these types gets only the earlier branch's setter; any other builder type is skipped
        // without error.
        if (viewBuilder instanceof FacebookConnectWidget) {
            ((FacebookConnectWidget) viewBuilder).setConnectedMessage(message);
        } else if (viewBuilder instanceof TwitterConnectWidget) {
            ((TwitterConnectWidget) viewBuilder).setConnectedMessage(message);
        } else if (viewBuilder instanceof GPlusConnectWidget) {
            ((GPlusConnectWidget) viewBuilder).setConnectedMessage(message);
        } else if (viewBuilder instanceof RaveConnectFriendsWidget) {
            ((RaveConnectFriendsWidget) viewBuilder).setConnectedMessage(message);
        } else if (viewBuilder instanceof RaveConnectWidget) {
            ((RaveConnectWidget) viewBuilder).setConnectedMessage(message);
        }
    }
}
