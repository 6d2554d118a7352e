/*
 * Parses presentationDuration as seconds and, before a welcome-back toast widget is built, passes
 * it on in milliseconds. An empty or unparsable value falls back to the default of two seconds, so
 * the widget gets a number either way.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.ui.xmlscene.builder.widget.WelcomeBackToastWidget;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Attribute to identify duration in seconds of presentation.
 */
public class PresentationDurationAttribute implements IXMLSceneAttribute {

    public static final String ATTRIBUTE_NAME = "presentationDuration";

    /**
     * Two seconds, which becomes 2000 ms in onPreBuildView.
     */
    public static final float DEFAULT_DURATION = 2f;

    private float duration = DEFAULT_DURATION;

    @Override
    public void setupValue(String value) {
        if (TextUtils.isEmpty(value)) {
            duration = DEFAULT_DURATION;
        } else {
            try {
                // Float.parseFloat ignores leading and trailing whitespace, so " 3 " parses to
                // 3.0.
                duration = Float.parseFloat(value);
            } catch (NumberFormatException e) {
                duration = DEFAULT_DURATION;
            }
        }
    }

    @Override
    public void apply(BuildingResult buildingResult) {

    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {

    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
        // Seconds become milliseconds and the cast drops any fraction: 1.5 gives 1500, while
        // 0.0015 gives 1.
        if (viewBuilder instanceof WelcomeBackToastWidget) {
            ((WelcomeBackToastWidget) viewBuilder).setPresentationDuration((long) (duration * 1000F));
        }
    }
}
