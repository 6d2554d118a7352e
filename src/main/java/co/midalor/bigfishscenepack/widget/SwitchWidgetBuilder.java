/*
 * Creates an Android Switch view for the "switch" tag. On API levels below 14, which lack Switch,
 * it returns null instead of a view.
 */
package co.midalor.bigfishscenepack.widget;

import android.content.Context;
import android.os.Build;
import android.widget.Switch;

import co.midalor.xmlscene.view.impl.AbsPConcreteViewBuilder;

/**
 * {@link co.midalor.xmlscene.view.IPViewBuilder} for 'switch' Pegasus XML tag
 */
public class SwitchWidgetBuilder extends AbsPConcreteViewBuilder<Switch> {

    /**
     * Pegasus XML tag name
     */
    public static final String PEGASUS_XML_TAG_NAME = "switch";

    @Override
    protected Switch createNewView(Context context) {
        // The SDK check runs before the constructor, so no Switch is built on older devices.
        return Build.VERSION.SDK_INT >= 14 ? new Switch(context) : null;
    }

}
