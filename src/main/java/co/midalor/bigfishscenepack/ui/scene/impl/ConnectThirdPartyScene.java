/*
 * Reuses the third-party login scene under the scene name "ConnectThirdParty". Instead of logging
 * in, it links a BigFish account through the authentication manager. Like its parent, it hides the
 * back button.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;

public class ConnectThirdPartyScene extends LoginThirdPartyScene {

    public ConnectThirdPartyScene(Activity activity) {
        super(activity);
    }

    @Override
    protected void loginWithBigFish() {
        RaveCompletionListener loginListener = new RaveCompletionListener() {

            @Override
            public void onComplete(RaveException e) {
                if (e == null) {
                    finish();
                }
            }

        };
        // A successful connect closes the scene; after a failure it stays open.
        MidaLor.authenticationManager.connectTo("BigFish", loginListener);
    }

    @Override
    protected String getSceneName() {
        return "ConnectThirdParty";
    }

    protected void addOnTapListeners() {
        super.addOnTapListeners();
        // handleBack is registered with no listener, after all of the parent's handlers.
        addOnTapListener("handleBack", null);
    }

    public void onSceneViewCreated(ViewGroup rootView) {
        super.onSceneViewCreated(rootView);
        // backButtonView comes from the parent and is checked because it may be absent.
        if (backButtonView != null) {
            backButtonView.setVisibility(View.GONE);
        }
    }
}
