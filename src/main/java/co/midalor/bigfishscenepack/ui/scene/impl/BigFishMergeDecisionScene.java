/*
 * Shows a modal window asking whether to merge the signed-in account with another account, built
 * from MergeDecisionScene.xml and MergeDecisionScene.css. Callers set the two users and the
 * decision listener. onSceneViewCreated then copies each user's picture, display name and email
 * into the matching views. The merge and cancel taps both close the scene and report true or false
 * to the listener. The listener is read only when a button is tapped, but it must be set by then.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.core.RaveMergePolicy;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.ui.xmlscene.builder.widget.UserProfilePictureWidget;

public class BigFishMergeDecisionScene extends ModalWindowScene {

    private static final String TAG = BigFishMergeDecisionScene.class.getSimpleName();
    public static final String SCENE_NAME = "MergeDecision";

    private UserProfilePictureWidget currentProfilePictureWidget = null;
    private RaveUser currentUser = null;
    private UserProfilePictureWidget otherProfilePictureWidget = null;
    private RaveUser otherUser = null;
    private UserProfilePictureWidget mergeProfilePictureWidget = null;

    private RaveMergePolicy.RaveMergeDecisionListener mergeDecisionListener;

    public BigFishMergeDecisionScene(Activity activity) {
        super(activity);
        // The tap handlers are registered by name in the constructor, before any view exists, so
        // they are bound as soon as the layout is built.
        addOnTapListeners();
    }

    public void setCurrentUser(RaveUser currentUser) {
        this.currentUser = currentUser;
    }

    public void setOtherUser(RaveUser otherUser) {
        this.otherUser = otherUser;
    }

    public void setMergeDecisionListener(RaveMergePolicy.RaveMergeDecisionListener mergeDecisionListener){
        this.mergeDecisionListener = mergeDecisionListener;
    }

    private void addOnTapListeners() {

        View.OnClickListener mergeListener = new View.OnClickListener() {
            public void onClick(View view) {
                // finish() runs before the listener is told, so the window is already closing when
                // the decision is handled. A listener that was never set throws
                // NullPointerException here.
                finish();
                mergeDecisionListener.mergeDecision(true);
            }
        };
        addOnTapListener("handleMerge", mergeListener);

        View.OnClickListener cancelListener = new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                mergeDecisionListener.mergeDecision(false);
            }
        };
        addOnTapListener("handleCancel", cancelListener);
    }

    @Override
    protected String getXmlResourceFileName() {
        return "MergeDecisionScene.xml";
    }

    @Override
    protected String getCSSResourceFileName() {
        return "MergeDecisionScene.css";
    }

    @Override
    public void onSceneViewCreated(ViewGroup rootView) {
        // Each user's block is skipped while that user is null, which leaves its views as the
        // layout defines them. The setters must be called before the view is created, because
        // nothing here refills the views later.
        if (currentUser != null) {

            currentProfilePictureWidget = findWidgetById("current-user-profile", UserProfilePictureWidget.class);
            // Every lookup can return null when the layout lacks that id, so each view is checked
            // before it is filled.
            if (currentProfilePictureWidget != null) {
                currentProfilePictureWidget.setUser(currentUser);
            }

            TextView currentDisplayName = (TextView) findViewByXMLId("current-user-displayname");
            if (currentDisplayName != null) {
                currentDisplayName.setText(currentUser.getDisplayName());
            }

            TextView currentEmail = (TextView) findViewByXMLId("current-user-email");
            if (currentEmail != null) {
                currentEmail.setText(currentUser.getEmail());
            }

        }

        if (otherUser != null) {

            otherProfilePictureWidget = findWidgetById("other-user-profile", UserProfilePictureWidget.class);
            if (otherProfilePictureWidget != null) {
                otherProfilePictureWidget.setUser(otherUser);
            }

            TextView otherDisplayName = (TextView) findViewByXMLId("other-user-displayname");
            if (otherDisplayName != null) {
                otherDisplayName.setText(otherUser.getDisplayName());
            }

            TextView otherEmail = (TextView) findViewByXMLId("other-user-email");
            if (otherEmail != null) {
                otherEmail.setText(otherUser.getEmail());
            }

            // The merge preview picture is given otherUser, not currentUser, and it is filled only
            // when otherUser is set.
            mergeProfilePictureWidget = findWidgetById("merge-user-profile", UserProfilePictureWidget.class);
            if (mergeProfilePictureWidget != null) {
                mergeProfilePictureWidget.setUser(otherUser);
            }

        }

    }
}
