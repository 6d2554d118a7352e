/*
 * Holds one scene context's root view and moves it into and out of the window. show attaches the
 * view and pushes it onto the RaveSceneViewManager stack. finish destroys the scene context, pops
 * the view and detaches it. The parent is chosen in this order: a configured RaveRootViewSource,
 * else the shared base dialog when RaveAndroidUseDialogOverlay is true, else the activity content
 * view. Across activity restarts, saveState records the hierarchy and focused child, and
 * createNewView copies them into a replacement view that addToWindow refocuses.
 */
package co.midalor.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import co.midalor.sdk.RaveRootViewSource;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.util.logger.RaveLog;

/**
 * A view container holding the root view of a scene context.
 */
public class SceneContextView extends FrameLayout {

    private static final String TAG = "SceneContextView";
    private RaveSceneContext sceneContext;
    /**
     * A dialog view never takes front status away from the view beneath it in the manager's stack.
     */
    private boolean isDialog;
    /**
     * Last value passed to onFrontChanged, used to skip repeated notifications of the same state.
     */
    private boolean isFront;
    /**
     * Used only when attaching to the activity content view; null means
     * createWindowManagerLayoutParams supplies the params.
     */
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Filled by saveState and handed to the replacement view in createNewView.
     */
    private SparseArray<Parcelable> viewHierarchyState = new SparseArray<Parcelable>();
    /**
     * -1 means there is no child to refocus; addToWindow resets it to -1 after one attempt.
     */
    private int focusedViewId = -1;
    /**
     * Makes finish run its body at most once, which also stops it re-entering through the manager.
     */
    private boolean finished;
    private boolean inWindow;

    public SceneContextView(Context context) {
        super(context);

        this.setup();
    }

    public SceneContextView(Context context, AttributeSet set) {
        super(context, set);
        this.setup();
    }

    public SceneContextView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        this.setup();
    }

    /**
     * Focusable in touch mode so the view can hold focus and receive key events such as Back.
     * Clickable so touches that its children do not handle are consumed here rather than passed
     * on.
     */
    private void setup() {
        this.setFocusableInTouchMode(true);
        this.setClickable(true);
    }

    public void setIsDialog(boolean isDialog) {
        this.isDialog = isDialog;
    }

    /**
     * The manager calls this just before detaching the view. Only the focused view's id is kept,
     * so a focused child without an id records View.NO_ID (-1), the same value that means nothing
     * to refocus.
     */
    public void saveState() {
        saveHierarchyState(this.viewHierarchyState);

        View focused = getDeepestFocusedChild();
        if (focused != null) {
            this.focusedViewId = focused.getId();
        }
    }

    /**
     * Follows getFocusedChild links down from this view until it reaches a view that is itself
     * focused. It returns null when the chain ends first at a non-ViewGroup or at a group with no
     * focused child.
     */
    private View getDeepestFocusedChild() {
        View v = this;

        while (v != null) {
            if (v.isFocused()) {
                return v;
            }

            if (v instanceof ViewGroup) {
                v = ((ViewGroup) v).getFocusedChild();
            } else {
                v = null;
            }

        }

        return null;
    }

    /**
     * The same scene context object is moved to the new view: after this call it refers to the new
     * context and the new view, not to this one. The finished and inWindow flags are not carried
     * over.
     */
    public SceneContextView createNewView(Context c) {
        SceneContextView newView = new SceneContextView(c);
        this.sceneContext.setContext(c);
        this.sceneContext.setSceneContextView(newView);

        newView.setSceneContext(this.sceneContext);
        newView.setIsDialog(this.isDialog);
        newView.layoutParams = this.layoutParams;
        newView.isFront = this.isFront;
        newView.restoreHierarchyState(this.viewHierarchyState);
        newView.focusedViewId = this.focusedViewId;

        return newView;
    }

    public boolean isDialog() {
        return this.isDialog;
    }

    /**
     * Each call adds another default root view and keeps any added earlier.
     */
    public void setSceneContext(RaveSceneContext sceneContext) {
        this.sceneContext = sceneContext;
        addView(sceneContext.createDefaultRootView());
    }

    public RaveSceneContext getSceneContext() {
        return this.sceneContext;
    }

    public void setSceneLayoutParams(FrameLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Back is consumed and routed to the scene context's onBackPressed. All other keys fall
     * through to FrameLayout.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean known = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                getSceneContext().onBackPressed();
                known = true;
                break;
        }

        if (!known) {
            return super.onKeyUp(keyCode, event);
        }

        return true;
    }

    /**
     * Throws through assertUsage when the manager was never started. While the manager is STOPPED
     * the view is neither attached nor pushed, so a later onStart will not bring it up.
     */
    public void show() {
        MidaLor.getManager().getSceneViewManager().assertUsage();

        if (MidaLor.getManager().getSceneViewManager().getState() == RaveSceneViewManager.ViewManagerState.STARTED) {
            this.addToWindow();
            MidaLor.getManager().getSceneViewManager().onSceneViewAdded(this);
        }
    }

    /**
     * Order: destroy the scene context, pop this view from the manager, which finishes any views
     * above it and moves front and focus, then detach.
     */
    public void finish() {
        if (!this.finished) {
            this.finished = true;
            this.sceneContext.onDestroy();
            MidaLor.getManager().getSceneViewManager().onSceneViewRemoved(this);

            this.removeFromWindow();
        }
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Has no effect when the state is unchanged. Gaining front also makes this view's activity the
     * manager's current activity before the scene context's onStart and onResume run.
     */
    public void onFrontChanged(boolean front) {
        if (this.isFront != front) {
            this.isFront = front;
            if (isFront) {
                if (this.getContext() instanceof Activity) {
                    MidaLor.getManager().setCurrentActivity(((Activity) this.getContext()));
                }
                this.sceneContext.onStart();
                this.sceneContext.onResume();
            } else {
                this.sceneContext.onPause();
                this.sceneContext.onStop();
            }
        }
    }

    /**
     * Attaches only when the context is an Activity. The dialog overlay path always fills the
     * parent and ignores layoutParams.
     */
    public void addToWindow() {
        Context context = getContext();

        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            RaveRootViewSource viewSource = MidaLor.getManager().getRootViewSource();
            if (viewSource == null) {
                if (RaveSettings.getAsBoolean("RaveAndroidUseDialogOverlay")) {
                    Dialog dialog = MidaLor.getManager().getSceneViewManager().getOrCreateBaseDialog(context);
                    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    dialog.addContentView(this, params);
                } else {
                    ViewGroup.LayoutParams params;
                    if (this.layoutParams != null) {
                        params = this.layoutParams;
                    } else {
                        params = createWindowManagerLayoutParams(getContext());
                    }

                    activity.addContentView(this, params);
                }
            } else {
                ViewGroup.LayoutParams params = viewSource.getLayoutParams();
                viewSource.getRootView().addView(this, params);
            }

            this.inWindow = true;
        }

        // The saved focus id is used once after attaching, whether or not a matching child is
        // found.
        if (this.focusedViewId != -1) {
            View focused = findViewById(this.focusedViewId);
            if (focused != null) {
                focused.requestFocus();
            }

            this.focusedViewId = -1;
        }


    }

    /**
     * Finds the same parent that addToWindow chose. In overlay mode nothing is removed when no
     * base dialog exists. When this view leaves the dialog's content view empty, the dialog is
     * dismissed.
     */
    public void removeFromWindow() {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity)context;

            RaveRootViewSource viewSource = MidaLor.getManager().getRootViewSource();
            ViewGroup rootView = null;

            boolean addToBase = false;

            if (viewSource == null) {
                if (RaveSettings.getAsBoolean("RaveAndroidUseDialogOverlay")) {
                    Dialog dialog = MidaLor.getManager().getSceneViewManager().getBaseDialog(context);
                    if (dialog != null) {
                        rootView = (ViewGroup)dialog.findViewById(android.R.id.content);
                        addToBase = true;
                    }
                } else {
                    rootView = (ViewGroup)activity.findViewById(android.R.id.content);
                }
            } else {
                rootView = viewSource.getRootView();
            }

            if (rootView != null) {
                for (int i = 0; i < rootView.getChildCount(); i++) {
                    if (rootView.getChildAt(i) == this) {
                        rootView.removeView(this);
                    }
                }

                if (addToBase && rootView.getChildCount() == 0) {
                    MidaLor.getManager().getSceneViewManager().removeBaseDialog(context);
                }
            }

            this.inWindow = false;
        }
    }

    /**
     * Logs each child of the content view or root view source, naming the scene context class for
     * scene views.
     */
    private void listViews() {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity)context;

            RaveRootViewSource viewSource = MidaLor.getManager().getRootViewSource();
            ViewGroup rootView = null;

            if (viewSource == null) {
                rootView = (ViewGroup)activity.findViewById(android.R.id.content);
            } else {
                rootView = viewSource.getRootView();
            }

            for (int i = 0; i < rootView.getChildCount(); i++) {
                View v = rootView.getChildAt(i);

                if (rootView.getChildAt(i) instanceof SceneContextView) {
                    SceneContextView scv = (SceneContextView)v;
                    RaveLog.d(TAG, "View " + scv.getSceneContext().getClass().getCanonicalName());
                } else {
                    RaveLog.d(TAG, "View " + v.getClass().getCanonicalName());
                }
            }
        }
    }

    /**
     * WindowManager.LayoutParams extends ViewGroup.LayoutParams, so addContentView accepts it.
     * Here it carries wrap-content size, centre gravity, panel type, translucent format and no
     * flags.
     */
    private WindowManager.LayoutParams createWindowManagerLayoutParams(Context context) {
        int layoutWidth = FrameLayout.LayoutParams.WRAP_CONTENT;
        int layoutHeight = FrameLayout.LayoutParams.WRAP_CONTENT;
        int layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        int layoutFlags = 0;
        int layoutFormat = PixelFormat.TRANSLUCENT;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(layoutWidth, layoutHeight, layoutType, layoutFlags, layoutFormat);
        params.gravity = Gravity.CENTER;
        params.packageName = context.getPackageName();
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        return params;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean isInWindow() {
        return this.inWindow;
    }
}
