/*
 * Reuses the third-party login scene under the scene name "ConnectThirdParty". Instead of logging
 * in, it gets the BigFish token for the connect or login that opened it. Like its parent, it hides
 * the back button.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.bigfishscenepack.BFIDConnectPlugin;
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
                    callbackSuccess("BigFish", false);
                    finish();
                }
            }

        };
        // The token goes to the connect that opened the scene, which then closes; after a failure
        // it stays open.
        ((BFIDConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("BigFish")).getNewToken(loginListener);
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
