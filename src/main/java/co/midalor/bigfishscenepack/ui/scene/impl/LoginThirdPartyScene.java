/*
 * A login scene that reuses the parent's flow but loads LoginScene.xml under the scene name
 * "ThirdPartyLogin". It registers handleBack with no listener and hides the back button once the
 * view exists.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class LoginThirdPartyScene extends RaveLoginScene {

    public LoginThirdPartyScene(Activity activity) {
        super(activity);
    }

    @Override
    protected String getXmlResourceFileName() {
        return "LoginScene.xml";
    }

    @Override
    protected String getSceneName() {
        return "ThirdPartyLogin";
    }

    protected void addOnTapListeners() {
        super.addOnTapListeners();
        addOnTapListener("handleBack", null);
    }

    public void onSceneViewCreated(ViewGroup rootView) {
        super.onSceneViewCreated(rootView);
        if (backButtonView != null) {
            backButtonView.setVisibility(View.GONE);
        }
    }
}
