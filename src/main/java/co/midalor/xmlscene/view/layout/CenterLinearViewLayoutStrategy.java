/*
 * Centers each child across the axis of a linear layout. The base strategy first stacks the
 * children and sets their margins and the orientation. Then each child is centered horizontally
 * when the layout is vertical, and vertically when it is horizontal. Rule-based params get a
 * RelativeLayout centering rule and LinearLayout params get a gravity.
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

public class CenterLinearViewLayoutStrategy extends LinearViewLayoutStrategy {

    public CenterLinearViewLayoutStrategy(String attributes) {
        super(attributes);
    }

    @Override
    public void apply(View rootView, List<BuildingResult> childrenBuildResults) {
        // Runs first so the orientation parsed by the base constructor and the margins are in
        // place before centering is added.
        super.apply(rootView, childrenBuildResults);
        // Null results mean the views already sit in the root, so its direct children are walked
        // instead; a root that is not a ViewGroup is left as is.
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

    private void processChild(View child) {
        ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
        if (childLayoutParams instanceof PCustomLayout.LayoutParams) {
            setupChildParams((PCustomLayout.LayoutParams) childLayoutParams);
        } else if (childLayoutParams instanceof LinearLayout.LayoutParams) {
            setupChildParams((LinearLayout.LayoutParams) childLayoutParams);
        }
        // Params of any other type are left unchanged, but they are still set back and the view is
        // invalidated.
        child.setLayoutParams(childLayoutParams);
        child.invalidate();
    }

    private void setupChildParams(PCustomLayout.LayoutParams layoutParams) {
        if (isVertical) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
    }

    private void setupChildParams(LinearLayout.LayoutParams layoutParams) {
        if (isVertical) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
        }
    }
}
