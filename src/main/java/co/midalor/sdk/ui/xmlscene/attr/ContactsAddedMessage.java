/*
 * Passes the contactsAddedMessage text to a phone book connect widget builder just before its view
 * is built; builders of other types are ignored, and the remaining hooks do nothing.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;

import co.midalor.sdk.ui.xmlscene.builder.widget.PhoneBookConnectWidget;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Attribute for identification of contact added message.
 */
public class ContactsAddedMessage implements IXMLSceneAttribute {

    public static final String ATTRIBUTE_NAME = "contactsAddedMessage";

    private static final String TAG = ContactsAddedMessage.class.getSimpleName();

    private String message;

    @Override
    public void setupValue(String value) {
        // Kept as given, so an empty or null value is forwarded unchanged.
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
        // If setupValue was never called, message is null and the widget receives null.
        if (viewBuilder instanceof PhoneBookConnectWidget) {
            ((PhoneBookConnectWidget) viewBuilder).setContactsAddedMessage(message);
        }
    }
}
