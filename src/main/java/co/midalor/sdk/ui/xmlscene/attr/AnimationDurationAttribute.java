/*
 * Extends the inherited animation-duration attribute so that, just before a view is built, its
 * parsed value is handed to a welcome-back toast widget builder; builders of any other type are
 * left untouched.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;

import co.midalor.sdk.ui.xmlscene.builder.widget.WelcomeBackToastWidget;
import co.midalor.xmlscene.attr.impl.PAnimationDurationAttribute;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

public class AnimationDurationAttribute extends PAnimationDurationAttribute {

    public static final String ATTRIBUTE_NAME = "animationDuration";

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
        // The inherited animationDuration is cast to long, which drops any fractional part, e.g.
        // 250.7 becomes 250.
        if (viewBuilder instanceof WelcomeBackToastWidget) {
            ((WelcomeBackToastWidget) viewBuilder).setAnimationDuration((long) animationDuration);
        }
    }

}
