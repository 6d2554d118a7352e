package co.midalor.bigfishscenepack.ui.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.midalor.bigfishscenepack.BigFishScenePack;
import co.midalor.bigfishscenepack.ui.scene.BigFishDialogScene.DismissHandler;
import co.midalor.bigfishscenepack.ui.scene.impl.dialog.BigFishProgressDialog;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for scenes shown inside the shared modal window frame. The subclass's XML and CSS are
 * loaded into that frame's "content-view" element.
 */
public abstract class ModalWindowScene extends RaveSceneContext {

    // ========================================================================
    // Inner Classes and Delegate Interfaces
    // ========================================================================

    /**
     * Due to the nature of the {@link android.app.Dialog#setOnDismissListener(DialogInterface.OnDismissListener)} and
     * {@link AlertDialog.Builder#setOnCancelListener(DialogInterface.OnCancelListener)} being called when a button is pressed
     * especially the cancel button, this one single handler is the common interface it goes though.
     */
    public static class DismissHandlerWrapper implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        private final DismissHandler dismissHandler;
        private Runnable removal;

        /**
         * Either argument may be null; a null argument is skipped.
         */
        public DismissHandlerWrapper(DismissHandler dismissHandler, Runnable removal) {
            this.dismissHandler = dismissHandler;
            this.removal = removal;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (dismissHandler != null) {
                // Only the negative (Cancel) button counts as cancelled. The positive button
                // reports cancelled = false.
                dismissHandler.onDismiss(which == DialogInterface.BUTTON_NEGATIVE);
            }

            if (removal != null) {
                // Runs after the handler so that the pending-dialog record is removed whichever
                // way the dialog closed.
                removal.run();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (dismissHandler != null) {
                dismissHandler.onDismiss(true);
            }
            if (removal != null) {
                removal.run();
            }
        }
    }

    private Activity activity;

    /**
     * Constructs a new ModalWindowScene for the given activity.  The scene's XML and
     * CSS, named by getXmlResourceFileName and getCSSResourceFileName, are loaded
     * when the root view is created.
     *
     * @param activity is the activity that it's associated with.
     */
    public ModalWindowScene(Activity activity) {
        super(activity);

        this.activity = activity;

        addOnTapListener("handleBack", getBackButtonListener());

        // Installs a process-wide progress display. Each new scene replaces the display set by the
        // previous one.
        setupCustomProgressDisplay();

        // a tap on 'dismiss' closes all scenes
        addOnTapListener("dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAll();
            }
        });

        // The scene is still built here; a missing scene pack initialization is only logged.
        if (!BigFishScenePack.isScenePackInitialized()) {
            RaveLog.e("Rave", "Unable to show scene.  Make sure the scene pack is initialized using an initialize method in BigFishScenePack instead of calling an initialize method in MidaLor directly.");
        }
    }

    protected View.OnClickListener getBackButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
    }

    // ========================================================================
    // Protected abstract interface
    // ========================================================================

    protected abstract String getCSSResourceFileName();

    protected abstract String getXmlResourceFileName();

    protected void onSetupContentView(ViewGroup sceneFragmentContentView) {
        loadSceneXML(getXmlResourceFileName(), sceneFragmentContentView);
        applyCSS(getCSSResourceFileName(), sceneFragmentContentView);
    }

    // ========================================================================
    // Public Interface
    // ========================================================================

    public abstract void onSceneViewCreated(ViewGroup contentViewLayout);

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();


    }

    public <T extends AbsPWidgetBuilder> T findWidgetById(String xmlId, Class<T> builderClass){
        // A raw cast, because findBuildersById's element type differs from the builder interface
        // type.
        List<IXMLSceneConcreteViewBuilder> builders = (List) findBuildersById(xmlId);

        for (IXMLSceneConcreteViewBuilder builder : builders) {
            // Requires an exact class match; subclasses of builderClass are not returned.
            if (builder.getClass().equals(builderClass)){
                return builderClass.cast(builder);
            }
        }
        return null;
    }

    @Override
    public ViewGroup createDefaultRootView() {
        ViewGroup rootView = super.createDefaultRootView();
        rootViewBuilt = false;
        // The shared frame is loaded first, and the subclass content is then put into its
        // "content-view" element.
        loadSceneXML("ModalWindowWidget.xml", rootView);
        applyCSS("ModalWindowWidget.css", rootView);
        View contentView = findViewByXMLId("content-view");
        // If the frame has no "content-view" ViewGroup, the subclass setup and onSceneViewCreated
        // are both skipped.
        if (contentView instanceof ViewGroup) {
            ViewGroup contentGroup = (ViewGroup) contentView;
            onSetupContentView(contentGroup);
            onSceneViewCreated(contentGroup);
        }

        rootViewBuilt = true;
        // show any pending dialogs - these are the ones that were waiting
        // for the view to build before showing
        if (dialogMetas != null && dialogMetas.size() > 0) {
            ArrayList<DialogMeta> oldMetas = dialogMetas;
            // The old list is detached first, so any change to the list while replaying cannot
            // throw ConcurrentModificationException.
            dialogMetas = null; // reset so that we don't double add
            for (DialogMeta meta : oldMetas) {
                showOkCancelDialog(meta.dismissHandler, meta.okText, meta.cancelText, meta.msg);
            }

        }
        return rootView;
    }

    // ========================================================================
    // Utility methods
    // ========================================================================

    /**
     * Output a setMessage to the user as a Modal AlertDialog.   It will
     * have an OK button, and clicking the button will dismiss the dialog.
     * <p/>
     * If multiple setMessage are passed into the setMessage varargs, then the dialog will
     * show a list of messages with divider line separators
     */
    public void showErrorAlertDialog(CharSequence... msg) {
        showErrorAlertDialog(null, msg);
    }

    /**
     * Output a setMessage to the user as a Modal AlertDialog.   It will
     * have an OK button, and clicking the button will dismiss the dialog.
     * <p/>
     * If multiple setMessage are passed into the setMessage varargs, then the dialog will
     * show a list of messages with divider line separators
     */
    public void showErrorAlertDialog(DismissHandler dismissHandler, CharSequence... msg) {
        // Shows only the OK button, because cancelText is null.
        showOkCancelDialog(dismissHandler, "Ok", null, msg);
    }

    /**
     * Output a setMessage to the user as a Modal AlertDialog.   It will
     * have an OK button, and clicking the button will dismiss the dialog.
     * <p/>
     * If multiple setMessage are passed into the setMessage varargs, then the dialog will
     * show a list of messages with divider line separators
     */
    public void showMessageAlertDialog(CharSequence... msg) {
        showMessageAlertDialog(null, msg);
    }

    /**
     * Arguments of one dialog requested before the root view is built, kept so the dialog can be
     * shown once it is built.
     */
    private static class DialogMeta {
        private DismissHandler dismissHandler;
        private CharSequence okText;
        private CharSequence cancelText;
        private CharSequence[] msg;

        private DialogMeta(DismissHandler dismissHandler, CharSequence okText, CharSequence cancelText, CharSequence... msg) {
            this.dismissHandler = dismissHandler;
            this.okText = okText;
            this.cancelText = cancelText;
            this.msg = msg;
        }
    }

    /**
     * Output a setMessage to the user as a Modal AlertDialog.   It will
     * have an OK button, and clicking the button will dismiss the dialog.
     * <p/>
     * If multiple setMessage are passed into the setMessage varargs, then the dialog will
     * show a list of messages with divider line separators
     */
    public void showMessageAlertDialog(DismissHandler dismissHandler, CharSequence... msg) {
        // Same as showErrorAlertDialog: an OK button only.
        showOkCancelDialog(dismissHandler, "Ok", null, msg);
    }

    /**
     * Records for dialogs waiting for the root view to be built, created on first use.
     */
    private ArrayList<DialogMeta> dialogMetas;

    private boolean rootViewBuilt;

    /**
     * Output a setMessage to the user as a Modal AlertDialog.   It will
     * have an OK button and an optional Cancel button.  Clicking Cancel or
     * cancelling the dialog notifies the dismissHandler with cancelled = true,
     * clicking OK with cancelled = false.
     * <p/>
     * If multiple setMessage are passed into the setMessage varargs, then the dialog will
     * show a list of messages with divider line separators
     */
    public void showOkCancelDialog(DismissHandler dismissHandler, CharSequence okText, CharSequence cancelText, CharSequence... msg) {
        if (dialogMetas == null) {
            dialogMetas = new ArrayList<DialogMeta>();
        }
        final DialogMeta meta = new DialogMeta(dismissHandler, okText, cancelText, msg);
        // Until the root view is built, the dialog is only recorded and is shown once it is built.
        if (!rootViewBuilt) {
            dialogMetas.add(meta);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // With several messages, each one becomes a list item. An entry with no localization shows
        // as empty.
        if (msg.length > 1) {
            CharSequence[] modified = new CharSequence[msg.length];

            for (int i = 0; i < msg.length; i++) {
                CharSequence localizedMessage = getLocalizedString(msg[i]);
                if (localizedMessage != null) {
                    modified[i] = Html.fromHtml(localizedMessage.toString());
                } else {
                    modified[i] = "";
                }
            }
            builder.setItems(modified, null);
        } else if (msg.length == 1) {
            String message = msg[0].toString();
            TextView messageView = new TextView(getContext());

            // 10 dp of padding; for example, at 320 dpi this is 20 px.
            int paddingPx = (int) toPx(10.0f);

            messageView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            CharSequence localizedMessage = getLocalizedString(message);
            if (localizedMessage != null) {
                messageView.setText(Html.fromHtml(localizedMessage.toString()));
            } else {
                messageView.setText("");
            }

            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setClickable(true);
            messageView.setGravity(Gravity.CENTER_HORIZONTAL);

            builder.setView(messageView);
        }

        DismissHandlerWrapper handlerWrapper = new DismissHandlerWrapper(dismissHandler, new Runnable() {
            @Override
            public void run() {
                dialogMetas.remove(meta);
            }
        });
        // The same wrapper serves both buttons and the cancel path, so the handler and the record
        // removal run exactly once for whichever one closes the dialog.
        builder.setPositiveButton(getLocalizedString(okText), handlerWrapper);
        if (cancelText != null) {
            builder.setNegativeButton(getLocalizedString(cancelText), handlerWrapper);
        }

        // Back-key or outside-touch cancellation is reported as cancelled = true.
        builder.setOnCancelListener(handlerWrapper);
        builder.create().show();
    }

    public float toPx(float dp) {
        Resources resources = getActivity().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Android's baseline is 160 dpi. For example, 10 dp at 480 dpi is 10 * 3 = 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public float toDp(float px) {
        Resources resources = getActivity().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of toPx; for example, 30 px at 480 dpi is 10 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Static, so a single progress dialog is shared by all scenes. The mutex only guards the
     * posting of work; the dialog field itself is changed on the UI thread.
     */
    private static Object mutex = new Object();
    private static BigFishProgressDialog dialog;

    private void setupCustomProgressDisplay() {
        MidaLor.setProgressDisplay(new RaveProgressDisplay() {

            @Override
            public void dismiss() {
                synchronized (mutex) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.finish();
                            }
                            // Cleared even if no dialog was open, so the next show builds a new
                            // one.
                            dialog = null;
                        }
                    });
                }

            }

            @Override
            public void setMessage(final CharSequence message) {
                synchronized (mutex) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.setMessage(getLocalizedString(message));
                            }
                        }
                    });
                }

            }

            @Override
            public void show(final CharSequence message, final CancelHandler callback) {
                synchronized (mutex) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The existing dialog is reused only while its view is still attached
                            // to a window; otherwise a new one is built.
                            boolean needsNew = dialog == null || (dialog.getView() == null || !dialog.getView().isInWindow());
                            if (needsNew) {
                                dialog = new BigFishProgressDialog(getActivity());
                            } else {
                                // A reused dialog is moved to the current activity, since the
                                // scene that created it may be gone.
                                dialog.setContext(getActivity());
                            }
                            dialog.setMessage(getLocalizedString(message));
                            dialog.setListener(new RaveSceneListener() {

                                @Override
                                public void onSceneComplete(boolean result, RaveException e) {
                                    synchronized (mutex) {
                                        // Once the dialog's scene completes, the next show builds
                                        // a new dialog.
                                        dialog = null;
                                    }

                                }
                            });
                            dialog.setCallback(callback);
                            // A reused dialog is already on screen; it only gets the new message
                            // and callback.
                            if (needsNew) {
                                showSceneContextDialog(dialog);
                            }
                        }
                    });
                }

            }
        });
    }

    private void showSceneContextDialog(RaveSceneContext sceneContext) {
        SceneContextView view = new SceneContextView(getActivity());
        view.setIsDialog(true);
        view.setSceneContext(sceneContext);

        sceneContext.setSceneContextView(view);

        // Wrap-content size, centered, so the progress dialog floats in the middle.
        FrameLayout.LayoutParams params = createWindowManagerLayoutParams(activity);
        view.setSceneLayoutParams(params);

        view.show();
    }


    protected void showNoConnectionDialog() {

        // This is a string key; it is localized when the dialog is built.
        showErrorAlertDialog("RSNoInternetConnectionErrorStr");

    }


    protected void showServerUnavailableDialog(){
    	showErrorAlertDialog("BFServerUnavailableStr");
    }

    private static FrameLayout.LayoutParams createWindowManagerLayoutParams(Context context) {

        FrameLayout.LayoutParams mLayoutParams;

        mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        mLayoutParams.gravity = Gravity.CENTER;

        return mLayoutParams;
    }

    private boolean isRootScene;

    public boolean isRootScene() {
        return isRootScene;
    }

    @Override
    public void show() {
        // Must be computed before this view is shown; otherwise the scene would find itself as the
        // top view.
        isRootScene = MidaLor.getManager().getSceneViewManager().getTopNonDialogView() == null;

        SceneContextView view = new SceneContextView(getActivity());
        view.setSceneContext(this);

        setSceneContextView(view);

        view.show();
    }

}
