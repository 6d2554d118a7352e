/*
 * Stacks a layout's children along one axis with a fixed gap. It is configured by an attribute
 * string such as "horizontal 10": the first word picks the axis and the second gives the gap in
 * dp. apply converts the gap to pixels and takes one of two paths. For a PCustomLayout root, each
 * child's top or left margin is computed absolutely from the previous child. For other ViewGroups,
 * each child gets a leading margin. LinearLayout roots then have their orientation set to match.
 */
package co.midalor.xmlscene.view.layout;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinearViewLayoutStrategy implements IViewLayoutStrategy {
    private static final String ATTRIBUTES_SEPARATOR = " ";
    /**
     * Read by the centring subclass to choose which axis to center on; it defaults to true when no
     * attributes are given.
     */
    protected boolean isVertical;
    private int childMargins;

    public LinearViewLayoutStrategy(String attributes) {
        isVertical = true;
        childMargins = 0;
        if (attributes != null) {
            attributes = attributes.trim();
            if (!TextUtils.isEmpty(attributes)) {
                String[] attrValues = attributes.split(ATTRIBUTES_SEPARATOR);
                if (attrValues.length > 0) {
                    // Any first word other than "vertical", compared case-insensitively, makes the
                    // layout horizontal.
                    String oriValue = attrValues[0];
                    if ("vertical".equalsIgnoreCase(oriValue)) {
                        isVertical = true;
                    } else {
                        isVertical = false;
                    }
                }
                if (attrValues.length > 1) {
                    String margin = attrValues[1];
                    Pattern pattern = Pattern.compile("[-+]?[0-9]+");
                    Matcher matcher = pattern.matcher(margin);
                    // find takes the leading signed digits, so "10dp" gives 10 and "-4" gives -4.
                    if (matcher.find()) {
                        margin = matcher.group();
                        childMargins = Integer.parseInt(margin);
                    }

                }
            }
        }
    }

    @Override
    public void apply(View rootView, List<BuildingResult> childrenBuildResults) {
        Resources r = rootView.getContext().getResources();
        // Truncated to whole pixels; for example, 10 dp at density 1.5 gives 15 px and 3 dp gives
        // 4.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, childMargins, r.getDisplayMetrics());
        if (rootView instanceof ViewGroup) {
            if (rootView instanceof PCustomLayout) {
                processLayout((PCustomLayout) rootView, childrenBuildResults, margin);
            } else {
                processLayout((ViewGroup) rootView, childrenBuildResults, margin);
            }
            if (rootView instanceof LinearLayout) {
                ((LinearLayout) rootView).setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void processLayout(PCustomLayout root, List<BuildingResult> childrenBuildResults, int margin) {
        View prevChild = null;
        int level = 0;
        if (childrenBuildResults != null) {
            for (BuildingResult res : childrenBuildResults) {
                // Skipped entries neither become prevChild nor advance level, so each kept view is
                // placed after the previous kept one.
                if ((res != null)
                        && (res.builder != null)
                        && (res.view != null)) {
                    setupChildParams(prevChild, res.view, level, isVertical, margin);
                    prevChild = res.view;
                    level++;
                }
            }
        }
    }

    private void processLayout(ViewGroup root, List<BuildingResult> childrenBuildResults, int margin) {
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Children and build results are matched by index, so the list must be non-null, in
            // child order and at least as long as the child count.
            View child = childrenBuildResults.get(i).view;
            boolean isLast = (i == childCount - 1);
            setupChild(child, margin, i, isLast);
        }
        root.invalidate();
    }

    private void setupChild(View child, int margin, int childPosition, boolean isLast) {
        ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
        if (childLayoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childLayoutParams;
            setupChildParams(layoutParams, margin, isLast);
            child.postInvalidate();
        }
    }

    /**
     * Each child gets the leading margin and the last also gets the trailing one. With 8 px and
     * three vertical children, there are 8 px above each child and 8 px below the last.
     */
    private void setupChildParams(LinearLayout.LayoutParams layoutParams, int margin, boolean isLast) {
        if (isVertical) {
            layoutParams.topMargin = margin;
            if (isLast) {
                layoutParams.bottomMargin = margin;
            }
        } else {
            layoutParams.leftMargin = margin;
            if (isLast) {
                layoutParams.rightMargin = margin;
            }
        }

    }

    /**
     * Positions are cumulative: the previous child's LayoutParams height or width, plus its own
     * already-computed margin, plus the gap. With an 8 px gap and heights 50 and 30, the tops
     * become 8, 66 and 104.
     */
    private static void setupChildParams(View prevChild, View child, int childPosition, boolean isVertical, int childMargin) {
        PCustomLayout.LayoutParams layoutParams = (PCustomLayout.LayoutParams) child.getLayoutParams();
        int prevChildSpaceY = 0;
        int prevChildSpaceX = 0;
        if (childPosition > 0) {
            if (prevChild != null) {
                PCustomLayout.LayoutParams modelLP = (PCustomLayout.LayoutParams) prevChild.getLayoutParams();
                prevChildSpaceY = modelLP.height + modelLP.topMargin;
                prevChildSpaceX = modelLP.width + modelLP.leftMargin;
            }
        }
        if (isVertical) {
            layoutParams.topMargin = prevChildSpaceY + childMargin;
        } else {
            layoutParams.leftMargin = prevChildSpaceX + childMargin;
        }
        child.setLayoutParams(layoutParams);
    }
}
