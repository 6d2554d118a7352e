/*
 * Concrete builder that creates a new CSSLayout from the given Android context each time a view is
 * needed.
 */
package co.midalor.sdk.ui.xmlscene.view;

import android.content.Context;

import co.midalor.xmlscene.view.impl.AbsPConcreteViewBuilder;

import com.valrabex.cssengine.view.CSSLayout;

public class CSSLayoutBuilder extends AbsPConcreteViewBuilder<CSSLayout> {

    @Override
    protected CSSLayout createNewView(Context context) {
        return new CSSLayout(context);
    }

}
