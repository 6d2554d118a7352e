package co.midalor.bigfishscenepack.ui.scene;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.sdk.RaveSceneContext;

/**
 * Base class for scenes shown as dialogs; the scene's XML and CSS are loaded into the content view
 * supplied by the SDK.
 */
public abstract class BigFishDialogScene extends RaveSceneContext {

    // ========================================================================
    // Inner Classes and Delegate Interfaces
    // ========================================================================

    /**
     * An interface for defining a dismiss handler that gets called when the dialog
     * gets dismissed with either an OK press or a Cancel press
     */
    public interface DismissHandler {
        /**
         * cancelled is true when the dialog closed through a cancel path rather than OK.
         */
        public void onDismiss(boolean cancelled);
    }

    // ========================================================================
    // Constructors
    // ========================================================================
    protected DismissHandler dismissHandler;

    private Activity activity;

    private boolean dismissedWithOk;

    /**
     * Constructs a new BigFishDialogScene for the given activity.  A tap on the
     * "dismiss" element finishes the scene.
     *
     * @param activity is the activity that it's associated with.
     */
    public BigFishDialogScene(Activity activity) {
        super(activity);

        this.activity = activity;

        // The scene XML is expected to contain an element with id "dismiss"; tapping it finishes
        // the scene.
        addOnTapListener("dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public BigFishDialogScene(Activity activity, DismissHandler dismissHandler) {
        super(activity);

        this.activity = activity;
        this.dismissHandler = dismissHandler;

        addOnTapListener("dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // ========================================================================
    // Protected abstract interface
    // ========================================================================

    protected abstract String getCSSResourceFileName();

    protected abstract String getXmlResourceFileName();

    protected void onSetupContentView(ViewGroup sceneFragmentContentView) {
        // The XML has to be loaded before the CSS is applied, because the styles are applied to
        // the views it creates.
        loadSceneXML(getXmlResourceFileName(), sceneFragmentContentView);
        applyCSS(getCSSResourceFileName(), sceneFragmentContentView);
    }

    // ========================================================================
    // Public Interface
    // ========================================================================

    @Override
    public void onStop() {
        super.onStop();

        // Fires only when the scene has finished. A finish through dismiss() is reported as OK;
        // any other finish is reported to the handler as cancelled.
        if (isFinished()) {
            if (dismissHandler != null) {
                dismissHandler.onDismiss(!dismissedWithOk);
            }
        }
    }


    /**
     * Dismiss the dialog.   It's the same as calling the {@link #finish} method
     * without marking the scene as cancelled.
     */
    public void dismiss() {
        // Finishes the scene with canceled set to false.
        dismissedWithOk = true;
        finish(/*canceled*/false);
    }

    public abstract void onSceneViewCreated(ViewGroup contentViewLayout);

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Only an Activity replaces the stored activity; other contexts keep the one given to the
        // constructor.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public ViewGroup createDefaultRootView() {
        return super.createDefaultRootView();
    }

    /**
     * No-op here; subclasses override it to show errors.
     */
    public void showErrorAlertDialog(String ...msg){
    }
}
