/*
 * Shows both kinds of toast through one WelcomeBackToastWidget loaded from scene XML, and the
 * isUser flag tells the widget which kind it is showing. The first call with a non-empty message
 * builds a RaveSceneContext from the given context and loads the widget and its stylesheet. Later
 * calls reuse both. Null or empty messages are ignored, and nothing is shown while the XML does
 * not yield that widget type.
 */
package co.midalor.sdk.ui;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.ui.xmlscene.builder.widget.WelcomeBackToastWidget;
import co.midalor.xmlscene.view.BuildingResult;

public class RaveToastImplementation implements RaveToastDisplay {

    private RaveSceneContext sceneContext;
    private WelcomeBackToastWidget welcomeBackToastWidgetController;

    @Override
    public void showToast(Context context, String message) {
        showToast(context, message, false);
    }

    @Override
    public void showWelcomeUserToast(Context context, String userName) {
        showToast(context, userName, true);
    }

    private void showToast(Context context, String message, boolean isUser) {
        if (!TextUtils.isEmpty(message)) {
            // While the widget is still missing, init is retried on every call.
            if (sceneContext == null || welcomeBackToastWidgetController == null) {
                init(context, message);
            }

            if (welcomeBackToastWidgetController != null) {
                // The scene context's CSS engine is handed to the widget again on every show.
                welcomeBackToastWidgetController.setCssEngine(sceneContext.getCSSEngine());
                welcomeBackToastWidgetController.setMessage(message, isUser);
                welcomeBackToastWidgetController.showWidget(context);
            }
        }
    }

    private void init(Context context, String message) {
        if (sceneContext == null) {
            sceneContext = new RaveSceneContext(context);
        }

        if (welcomeBackToastWidgetController == null) {
            // BuildingResult carries both the builder and the built view. The builder is kept only
            // when it is a WelcomeBackToastWidget.
            BuildingResult welcomeToastWidgetBuilder = sceneContext.loadSceneViewBuilder("WelcomeBackToastWidget.xml", null);
            if (welcomeToastWidgetBuilder != null && welcomeToastWidgetBuilder.builder instanceof WelcomeBackToastWidget) {
                welcomeBackToastWidgetController = (WelcomeBackToastWidget) welcomeToastWidgetBuilder.builder;
            }
            // The stylesheet is loaded whenever a view was built, whether or not the builder
            // matched the expected type.
            if (welcomeToastWidgetBuilder != null && welcomeToastWidgetBuilder.view != null) {
                sceneContext.getCSSEngine().loadFromAssetsContext(context, "WelcomeBackToastWidget.css");
            }
        }
    }
}
