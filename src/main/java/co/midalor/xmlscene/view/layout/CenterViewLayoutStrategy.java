/*
 * Centers every child of a layout on both axes, with no orientation or margins. The children are
 * the non-null views of the build results, or the root's own children when the list is null.
 * Rule-based params get a centre-in-parent rule and LinearLayout params get full centre gravity.
 * Either way the params are then set back on the view.
 */
package co.midalor.xmlscene.view.layout;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import java.util.List;

public class CenterViewLayoutStrategy implements IViewLayoutStrategy {

    @Override
    public void apply(View rootView, List<BuildingResult> childrenBuildResults) {
        if (childrenBuildResults == null) {
            if (rootView instanceof ViewGroup) {
                ViewGroup rootViewGroup = (ViewGroup) rootView;
                for (int i = 0; i < rootViewGroup.getChildCount(); i++) {
                    View child = rootViewGroup.getChildAt(i);
                    processChild(child);
                }
            }
        } else {
            for (BuildingResult res : childrenBuildResults) {
                View child = res.view;
                if (child != null) {
                    processChild(child);
                }
            }
        }
    }

    /**
     * Params of any other type are left unchanged, but they are still set back and the view is
     * invalidated.
     */
    private void processChild(View child) {
        ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
        if (childLayoutParams instanceof PCustomLayout.LayoutParams) {
            setupChildParams((PCustomLayout.LayoutParams) childLayoutParams);
        } else if (childLayoutParams instanceof LinearLayout.LayoutParams) {
            setupChildParams((LinearLayout.LayoutParams) childLayoutParams);
        }
        child.setLayoutParams(childLayoutParams);
        child.invalidate();
    }

    private void setupChildParams(PCustomLayout.LayoutParams layoutParams) {
        // Centers on both axes at once, unlike the single-axis rules of the linear-aware variant.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    private void setupChildParams(LinearLayout.LayoutParams layoutParams) {
        layoutParams.gravity = Gravity.CENTER;
    }
}
