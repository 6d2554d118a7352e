/*
 * Turns a space-separated list of resize flags into a bit mask and, after the view is built, makes
 * the view follow its parent's layout. When the view has no parent at all, or its parent's width
 * or height depends on the grandparent, the view is forced to match its parent. When a parent view
 * exists, one OnAutoresizeLayoutListener built from the mask is fed by the parent's layout changes
 * and checked on the next pre-draw pass to force a relayout. The attribute reports
 * AttributePriority.Low.
 */
package co.midalor.xmlscene.attr.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import co.midalor.xmlscene.attr.AttributePriority;
import co.midalor.xmlscene.attr.IXMLScenePrioritizedAttribute;
import co.midalor.xmlscene.attr.autoresize_mask.AutoresizingMask;
import co.midalor.xmlscene.attr.autoresize_mask.OnAutoresizeLayoutListener;
import co.midalor.xmlscene.attr.dimention.PSizeDimension;
import co.midalor.xmlscene.ui.view.OnLayoutChangeInfoProvider;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;

/**
 * Makes a view flexible.
 */
public class PAutoresizingMaskAttribute implements IXMLScenePrioritizedAttribute {

    public static final String AUTORESIZING_MASK_SEPARATOR = " ";

    /**
     * Starts as the None flag and is rebuilt from scratch by each non-empty setupValue call; an
     * empty value keeps the previous mask.
     */
    private int maskBitmap = AutoresizingMask.None.maskFlag;

    /**
     * Fixed per instance from the running SDK; the platform layout-change listener API exists only
     * from Honeycomb.
     */
    private boolean canUseNewApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    @Override
    public AttributePriority getPriority() {
        return AttributePriority.Low;
    }

    @Override
    public void setupValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            // Splitting on a single space means doubled spaces give empty tokens, which fail
            // valueOf and end up as None.
            String[] split = value.split(AUTORESIZING_MASK_SEPARATOR);
            maskBitmap = AutoresizingMask.None.maskFlag;
            for (String mask : split) {
                AutoresizingMask tmpMask;
                try {
                    // Exact enum names are tried first. Other tokens go through case-insensitive
                    // aliases, where each margin alias selects the flexible flag of the opposite
                    // side; for example margin-right gives FlexibleLeftMargin.
                    tmpMask = AutoresizingMask.valueOf(mask);
                } catch (IllegalArgumentException ex) {
                    if ("height".equalsIgnoreCase(mask)) {
                        tmpMask = AutoresizingMask.FlexibleHeight;
                    } else if ("width".equalsIgnoreCase(mask)) {
                        tmpMask = AutoresizingMask.FlexibleWidth;
                    } else if ("margin-right".equalsIgnoreCase(mask)) {
                        tmpMask = AutoresizingMask.FlexibleLeftMargin;
                    } else if ("margin-left".equalsIgnoreCase(mask)) {
                        tmpMask = AutoresizingMask.FlexibleRightMargin;
                    } else if ("margin-top".equalsIgnoreCase(mask)) {
                        tmpMask = AutoresizingMask.FlexibleBottomMargin;
                    } else if ("margin-bottom".equalsIgnoreCase(mask)) {
                        tmpMask = AutoresizingMask.FlexibleTopMargin;
                    } else {
                        tmpMask = AutoresizingMask.None;
                    }
                }
                // Each token's flag is folded into the running mask through setFlag, starting from
                // None.
                maskBitmap = tmpMask.setFlag(maskBitmap);
            }
        }
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (buildingResult != null && buildingResult.view != null && buildingResult.builder != null) {
            // The match-parent rule below reads the parent builder's dimensions, while the
            // listeners need the real parent view.
            View parentView = buildingResult.builder.getParentView();
            IXMLSceneConcreteViewBuilder parentBuilder = buildingResult.builder.getParentBuilder();

            //make the view match its parent when there is no parent or the parent's size depends on its own parent
            if (parentView == null && parentBuilder == null || parentBuilder != null && (reliesOnParent(parentBuilder.getWidth())
                    || reliesOnParent(parentBuilder.getHeight()))) {
                setupViewMatchParentSize(buildingResult);
            }

            //if a parent view exists, listen for its layout changes to resize this view
            if (parentView != null) {
                setupOnLayoutChangeListener(buildingResult);
            }
        }
    }

    @SuppressLint("NewApi")
    private void setupOnLayoutChangeListener(BuildingResult buildingResult) {
        View parentView = buildingResult.builder.getParentView();
        // A single listener is shared by the pre-draw hook and the layout-change hook, so the
        // changes it records are what the pre-draw pass reacts to.
        OnAutoresizeLayoutListener onAutoresizeLayoutListener = new OnAutoresizeLayoutListener(buildingResult, maskBitmap);
        ViewTreeObserver observer = parentView.getViewTreeObserver();
        if (observer != null) {
            observer.addOnPreDrawListener(new MyOnPreDrawListener(parentView, onAutoresizeLayoutListener));
        }
        // Before Honeycomb, only parents implementing OnLayoutChangeInfoProvider report layout
        // changes; other parents then get only the pre-draw hook.
        if (canUseNewApi) {
            parentView.addOnLayoutChangeListener(new MyOnLayoutChangeListener(onAutoresizeLayoutListener));
        } else if (parentView instanceof OnLayoutChangeInfoProvider) {
            ((OnLayoutChangeInfoProvider) parentView).addOnLayoutChangeListener(onAutoresizeLayoutListener);
        }
    }

    private static boolean reliesOnParent(PSizeDimension dimension) {
        // True for negative plain values such as the -2 default, for percentages and for
        // parent-based sizes; a plain 0 or 100 gives false.
        return (dimension.value < 0 && !dimension.isPercent && !dimension.basedOnParentSize) || dimension.isPercent || dimension.basedOnParentSize;
    }

    private static void setupViewMatchParentSize(BuildingResult buildingResult) {
        // A view without params gets PCustomLayout params that fill both axes. Existing params
        // keep positive sizes, while any non-positive one, including WRAP_CONTENT, is replaced
        // with MATCH_PARENT.
        ViewGroup.LayoutParams params = buildingResult.view.getLayoutParams();
        if (params == null) {
            params = new PCustomLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            if (params.width <= 0) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (params.height <= 0) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
        // Setting the params back also requests a new layout for the view.
        buildingResult.view.setLayoutParams(params);
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {

    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

    }

    /**
     * One-shot pre-draw hook that forces a relayout of the parent if the shared listener saw a
     * change, then removes itself. A listenerCount of N re-registers a fresh hook N more times;
     * the two-argument constructor uses 0, so it fires once.
     */
    private final static class MyOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        private View view;

        private int listenerCount = 0;

        private final OnAutoresizeLayoutListener onAutoresizeLayoutListener;

        public MyOnPreDrawListener(View view, int listenerCount, OnAutoresizeLayoutListener onAutoresizeLayoutListener) {
            this.view = view;
            this.listenerCount = listenerCount;
            this.onAutoresizeLayoutListener = onAutoresizeLayoutListener;
        }

        public MyOnPreDrawListener(View view, OnAutoresizeLayoutListener onAutoresizeLayoutListener) {
            this.view = view;
            this.onAutoresizeLayoutListener = onAutoresizeLayoutListener;
        }

        @Override
        public boolean onPreDraw() {
            if (view != null) {
                if (onAutoresizeLayoutListener != null && onAutoresizeLayoutListener.isLayoutWasChanged()) {
                    view.requestLayout();
                    // requestLayout schedules a pass, while layout with the current bounds runs
                    // one right away, before this frame is drawn.
                    view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                }
                ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    viewTreeObserver.removeOnPreDrawListener(this);
                    if (listenerCount > 0) {
                        viewTreeObserver.addOnPreDrawListener(new MyOnPreDrawListener(view, --listenerCount, onAutoresizeLayoutListener));
                    }
                }
                // Clearing the view turns any further callback into a no-op after removal.
                view = null;
            }
            // Returning true lets the current frame draw.
            return true;
        }
    }

    /**
     * Forwards the platform layout-change callback to the shared listener; it is only created when
     * canUseNewApi is true, which is why the lint warning is suppressed.
     */
    @SuppressLint("NewApi")
    private static class MyOnLayoutChangeListener implements View.OnLayoutChangeListener {

        private final OnAutoresizeLayoutListener layoutChangeListener;

        public MyOnLayoutChangeListener(OnAutoresizeLayoutListener layoutChangeListener) {
            this.layoutChangeListener = layoutChangeListener;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (layoutChangeListener != null) {
                layoutChangeListener.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            }
        }
    }
}
