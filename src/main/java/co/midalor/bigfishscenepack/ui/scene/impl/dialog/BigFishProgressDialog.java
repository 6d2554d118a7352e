/*
 * Shows a modal progress scene with a status message and an optional cancel control.
 * createDefaultRootView loads the modal window layout and style into the base root, then fills the
 * "content-view" group and calls onSceneViewCreated. onSceneViewCreated marks the dialog active,
 * shows the cancel button only if a callback is set, and writes the stored message to the status
 * label. setMessage stores the text and updates the label only once the dialog is active, so a
 * message set earlier appears when the view is created. Taps on "cancel" and "dismiss" both notify
 * the callback; cancel then calls finish(true), and dismiss calls dismiss().
 */
package co.midalor.bigfishscenepack.ui.scene.impl.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.midalor.bigfishscenepack.ui.scene.BigFishDialogScene;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * Progress dialog
 */
public class BigFishProgressDialog extends BigFishDialogScene {

    public static final String SCENE_NAME = "Progress";

    private static final String TAG = BigFishProgressDialog.class.getSimpleName();

    public static final String PROGRESS_WIDGET_CSS_FILE_NAME = "ProgressWidget.css";
    public static final String PROGRESS_WIDGET_XML_FILE_NAME = "ProgressWidget.xml";

    public static final String FRAGMENT_TAG = BigFishProgressDialog.class.getName();

    public static void initializeProgressDialog(Context context) {
    }

    private CharSequence message;
    private RaveProgressDisplay.CancelHandler callback;
    private boolean isActive;

    private static ViewGroup rootView;

    /**
     * Wraps a replaceable inner listener, so a fixed object can be registered as a tap listener
     * before its behaviour is assigned. A tap that arrives while the inner listener is null does
     * nothing.
     */
    private static final class OnClickListenerWrapper implements View.OnClickListener {
        private View.OnClickListener listener;

        @Override
        public final void onClick(final View v) {
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }

    /**
     * Each instance owns its wrappers; the constructor sets the inner listener, and taps then act
     * on the dialog that was tapped.
     */
    private OnClickListenerWrapper onCancelTapListener = new OnClickListenerWrapper();
    private OnClickListenerWrapper onDismissTapListener = new OnClickListenerWrapper();

    public BigFishProgressDialog(Activity activity) {
        super(activity);

        // The wrappers are registered before their inner listeners are set. This works because
        // each wrapper reads its listener field only when a tap happens.
        addOnTapListener("cancel", onCancelTapListener);
        addOnTapListener("dismiss", onDismissTapListener);

        // The cancel tap notifies the callback if one is set, then closes the scene with
        // finish(true).
        onCancelTapListener.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
                finish(true);
            }
        };

        // The dismiss tap also reports onCancel to the callback, but closes with dismiss() instead
        // of finish.
        onDismissTapListener.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        };

    }

    @Override
    public ViewGroup createDefaultRootView() {

        ViewGroup root = super.createDefaultRootView();
        if (root != null) {
            loadSceneXML("ModalWindowWidget.xml", root);
            applyCSS("ModalWindowWidget.css", root);

            // Only a root with exactly one child has that child's background cleared. A root with
            // zero or several children keeps its backgrounds.
            if (root.getChildCount() == 1) {
                final View view = root.getChildAt(0);
                if (view != null) {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            // If "content-view" is missing or is not a ViewGroup, none of the three steps below
            // runs. isActive then stays false, and the message is never pushed to the label.
            View contentView = findViewByXMLId("content-view");
            if (contentView instanceof ViewGroup) {
                ViewGroup contentGroup = (ViewGroup) contentView;
                onSetupContentView(contentGroup);
                hashTaggedIds(root);
                onSceneViewCreated(contentGroup);
            }
        }
        return root;
    }

    /**
     * Sets the message to display
     *
     * @param message CharSequence
     */
    public void setMessage(CharSequence message) {
        this.message = message;
        // Before the view exists, the message is only stored; onSceneViewCreated applies it later.
        if (isActive) {
            updateMessage();
        }
    }

    /**
     * Callback to cancel progress.
     *
     * @param callback CancelHandler
     */
    public void setCallback(RaveProgressDisplay.CancelHandler callback) {
        // The cancel button's visibility is read only in onSceneViewCreated. The callback must
        // therefore be set before the view is created, or the button stays as it was.
        this.callback = callback;
    }

    @Override
    protected String getXmlResourceFileName() {
        return PROGRESS_WIDGET_XML_FILE_NAME;
    }

    @Override
    protected String getCSSResourceFileName() {
        return PROGRESS_WIDGET_CSS_FILE_NAME;
    }

    @Override
    public void onSceneViewCreated(ViewGroup viewGroup) {
        this.isActive = true;

        View view = findViewByXMLId("cancel-button");
        if (null != view) {
            // INVISIBLE hides the button but keeps its space in the layout, so the dialog keeps
            // the same size with or without a callback.
            view.setVisibility(callback != null ? View.VISIBLE : View.INVISIBLE);
        }
        updateMessage();
    }

    private void updateMessage() {
        View view = findViewByXMLId("status-label");
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setText(message);
        } else {
            // A missing or non-text status label is logged rather than thrown, so the dialog still
            // shows without its message.
            RaveLog.e(TAG, "Error finding status label");
        }
    }

    public static class Builder extends AbsPWidgetBuilder {
        /**
         * Pegasus XML tag name
         */
        public static final String PEGASUS_XML_TAG_NAME = "progress-widget";
    }
}
