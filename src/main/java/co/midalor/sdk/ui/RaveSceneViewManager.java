/*
 * Keeps the scene views on screen as an ordered stack, bottom first, and moves them through
 * activity lifecycle changes. onStart rebuilds each unfinished view against the new activity and
 * attaches it. onStop saves each view's state and detaches it. SceneContextView.show and finish
 * report back through onSceneViewAdded and onSceneViewRemoved. The topmost view whose isDialog is
 * false is the front view, and it is told through onFrontChanged when it gains or loses that role.
 * Connect plugins from the authentication manager are started and stopped alongside, and an
 * optional shared full-screen Dialog can host the views.
 */
package co.midalor.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Keeps a stack of the scene views displayed to the end user.
 */
public class RaveSceneViewManager {
		
	private static final String TAG = "RaveSceneViewManager";
	
    /**
     * STARTED holds between onStart and onStop; SceneContextView.show only attaches and pushes a
     * view while the state is STARTED.
     */
    public enum ViewManagerState {
        STOPPED,
        STARTED,
    }

    /**
     * Index 0 is the bottom view; the last element is the topmost view, and it is the one asked to
     * take focus.
     */
    private ArrayList<SceneContextView> viewStack;
    private Context context;
    private ViewManagerState state;
    /**
     * Set by the first onStart and never cleared; assertUsage reads it.
     */
    private boolean wasEverStarted;
    /**
     * Shared overlay dialog, created lazily by getOrCreateBaseDialog and released by
     * removeBaseDialog.
     */
    private Dialog baseDialog;

    public RaveSceneViewManager(Context context) {
        this.context = context;
        this.viewStack = new ArrayList<SceneContextView>();
        this.state = ViewManagerState.STOPPED;
        this.wasEverStarted = false;
    }

    /**
     * The body runs only when the state is not STARTED, so a second call before onStop has no
     * effect.
     */
    public void onStart(Activity activity) {
        this.wasEverStarted = true;

        if (this.state != ViewManagerState.STARTED) {
            // Each plugin gets its own try, so a plugin that throws is only logged and the
            // remaining plugins still start.
            for (RaveConnectPlugin plugin : (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager.getConnectPlugins()) {
                try {
                    plugin.onStart(activity);
                } catch (Throwable t) {
                    RaveLog.e(TAG, t.getMessage(), t);
                }
            }

            // The old views belong to the previous activity's context, so each is recreated for
            // the new activity by createNewView and then attached. Views whose scene context has
            // finished are left out of the rebuilt stack.
            ArrayList<SceneContextView> newViewStack = new ArrayList<SceneContextView>();

            for (SceneContextView view : this.viewStack) {
                if (view.getSceneContext().isFinished()) {
                    RaveLog.e(TAG, "View's scene context is finished!");
                    continue;
                }

                SceneContextView newView = view.createNewView(activity);
                newView.addToWindow();
                newViewStack.add(newView);
            }

            // The list is refilled in place, so the field keeps the same list object.
            this.viewStack.clear();
            this.viewStack.addAll(newViewStack);

            SceneContextView top = getTopNonDialogView();
            if (top != null) {
                top.onFrontChanged(true);
            }

            // Focus goes to the topmost entry even when it is a dialog, while front status went to
            // the top non-dialog view.
            if (this.viewStack.size() > 0) {
                SceneContextView view = this.viewStack.get(this.viewStack.size() - 1);

                if (!view.requestFocus()) {
                    RaveLog.w(TAG, "View did not accept focus after add");
                } else {
                    RaveLog.d(TAG, "View accepted focus after add");
                }
            }

            this.state = ViewManagerState.STARTED;
        }
    }

    /**
     * The body runs only when the state is STARTED.
     */
    public void onStop() {
        if (this.state != ViewManagerState.STOPPED) {
            // Tell the top non-dialog view that it's no longer in front.
            SceneContextView top = getTopNonDialogView();
            if (top != null) {
                top.onFrontChanged(false);
            }

            // Walks from the top down, saving each view's hierarchy and focused child before
            // detaching it, so that the next onStart can restore them. The views stay in
            // viewStack.
            int index = 0;
            for (index = this.viewStack.size(); index > 0; index--) {
                viewStack.get(index - 1).saveState();
                viewStack.get(index - 1).removeFromWindow();
            }

            // Remove any scene views still left in the activity's content view
            Context context = MidaLor.getManager().getCurrentActivity();
            if (context instanceof Activity) {
                ViewGroup rootView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
                for (int i = rootView.getChildCount(); i > 0; i--) {
                    View child = rootView.getChildAt(i - 1);
                    if (child instanceof SceneContextView) {
                        RaveLog.i(TAG, "cruft!");
                        rootView.removeViewAt(i - 1);
                    }
                }
            }

            for (RaveConnectPlugin plugin : (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager.getConnectPlugins()) {
                plugin.onStop();
            }

            this.state = ViewManagerState.STOPPED;
        }
    }

    /**
     * A new non-dialog view takes front from the previous front view. A new dialog leaves the view
     * beneath it in front, yet the dialog itself is still told it is in front.
     */
    public void onSceneViewAdded(SceneContextView view) {
        SceneContextView top = getTopNonDialogView();

        if (!view.isDialog()) {
            if (top != null && !top.isDialog()) {
                top.onFrontChanged(false);
            }
        }

        this.viewStack.add(view);
        view.onFrontChanged(true);

        if (!view.requestFocus()) {
            RaveLog.w(TAG, "View did not accept focus after add");
        } else {
            RaveLog.d(TAG, "View accepted focus after add");
        }
    }

    /**
     * Searches from the top for the view. Each view above it is finished first, and every such
     * finish re-enters this method to pop that view. For example, removing A from [A, B, C]
     * finishes C, then B, and then removes A.
     */
    public void onSceneViewRemoved(SceneContextView view) {
        for (int index = this.viewStack.size() - 1; index >= 0; index--) {
            if (this.viewStack.get(index).equals(view)) {
                for (int x = this.viewStack.size() - 1; x > index; x--) {
                    SceneContextView tmpView = this.viewStack.get(x);
                    if (tmpView != null) tmpView.finish();
                }

                // The stack has shrunk through those re-entrant calls, so this check keeps index
                // inside the list before removal.
                if (index < this.viewStack.size()) {
                    SceneContextView oldTop = this.viewStack.remove(index);
                    SceneContextView newTop = getTopNonDialogView();
                    // The removed view always loses front. The new top non-dialog view regains
                    // front only when the removed view was not a dialog, because adding a dialog
                    // never took front away from it.
                    oldTop.onFrontChanged(false);

                    if (newTop != null) {
                        if (!oldTop.isDialog()) {
                            newTop.onFrontChanged(true);
                        }

                        if (!newTop.requestFocus()) {
                            RaveLog.w(TAG, "View did not accept focus");
                        }
                    }
                }

                // Only the topmost matching entry is handled.
                break;
            }
        }
    }

    /**
     * Only drops the references; the views are not detached, finished or told they lost front.
     */
    public void clear() {
        this.viewStack.clear();
    }

    /**
     * Scans from the top down and returns null when the stack is empty or holds only dialogs.
     */
    public SceneContextView getTopNonDialogView() {
        for (int i = this.viewStack.size(); i > 0; i--) {
            SceneContextView view = this.viewStack.get(i - 1);
            if (!view.isDialog()) return view;
        }

        return null;
    }

    public void logStack() {
        for (int i = 0; i < this.viewStack.size(); i++) {
            SceneContextView view = this.viewStack.get(i);
            RaveLog.i(TAG, "Stack [" + i + "] " + view.getSceneContext().getClass().getCanonicalName());
        }
    }

    public ViewManagerState getState() {
        return this.state;
    }

    /**
     * Checks only that onStart ran at some point, not the current state.
     */
    public void assertUsage() {
        if (!this.wasEverStarted) {
            throw new RuntimeException("MidaLor requires calls to MidaLor.onStart(Activity) and MidaLor.onStop() corresponding with the standard Activity lifecycle.  Make sure you have called MidaLor.onStart before showing any scenes.");
        }
    }

    /**
     * Creates and shows the dialog at most once until removeBaseDialog runs; the context is used
     * only at creation. Any children already in the new dialog's content view are cleared.
     */
    public Dialog getOrCreateBaseDialog(Context context) {
        if (baseDialog == null) {
            baseDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            ViewGroup contentView = (ViewGroup) baseDialog.findViewById(android.R.id.content);

            if (contentView == null) {
                RaveLog.w(TAG, "No content view in base dialog");
            } else if (contentView.getChildCount() > 0) {
                RaveLog.v(TAG, "Removing children from base dialog content view");
                contentView.removeAllViews();
            }

            this.baseDialog.show();
        }

        return this.baseDialog;
    }

    /**
     * Returns null when no dialog exists; unlike getOrCreateBaseDialog it never creates one.
     */
    public Dialog getBaseDialog(Context context) {
        return this.baseDialog;
    }

    /**
     * SceneContextView.removeFromWindow calls this when the dialog's content view becomes empty;
     * the next overlay attach then builds a fresh dialog.
     */
    public void removeBaseDialog(Context context) {
        if (this.baseDialog != null) {
            this.baseDialog.dismiss();
        }

        this.baseDialog = null;
    }

    /**
     * Posts an onStop followed by an onStart to the UI thread, so every view is saved, detached
     * and rebuilt for the current activity. onStop sets STOPPED, which is what lets the following
     * onStart run its body.
     */
    public void onResourcesChanged() {
        RaveLog.v(TAG, "Resources Changed - Cycling views");

        Activity activity = MidaLor.getManager().getCurrentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RaveSceneViewManager.this.onStop();
                RaveSceneViewManager.this.onStart(MidaLor.getManager().getCurrentActivity());
            }
        });
    }

    /**
     * Walks from the top down, pausing and stopping each unfinished scene context, and only the
     * bottom one, at index 0, is also destroyed. Every view is then detached and the stack
     * emptied, without marking views finished or calling onFrontChanged.
     */
    public void dismissAll() {
        if (this.viewStack.size() > 0) {
            for (int index = this.viewStack.size(); index > 0; index--) {
                RaveSceneContext sceneContext = this.viewStack.get(index - 1).getSceneContext();

                if (!sceneContext.isFinished()) {
                    sceneContext.onPause();
                    sceneContext.onStop();
                    if (index - 1 == 0) sceneContext.onDestroy();
                }
            }
        }

        for (SceneContextView v : this.viewStack) {
            v.removeFromWindow();
        }

        this.viewStack.clear();
    }
}
