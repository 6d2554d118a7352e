/*
 * A ViewGroup that sizes and places its children from CSS styles rather than from their own layout
 * rules. Each style is looked up through CSSUtil.getStyleForView with the engine given to
 * setEngine. onMeasure lets each child's style adjust its size, measures the child, and then lets
 * the style place it inside the padded area. Meanwhile it tracks the largest style bottom and
 * right to size the group. onLayout then reads left, top, right and bottom from each child's
 * style, the same fields onMeasure read after adjustLayout.
 */
package com.valrabex.cssengine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.CSSUtil;
import com.valrabex.cssengine.R;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;
import com.valrabex.cssengine.style.States;

public class CSSLayout extends ViewGroup {

    public static final String SPACE_STR = " ";

    private CSSStyle cssStyle = null;
    private CSSEngine engine = null;


    public CSSLayout(Context context) {
        super(context);
    }

    public CSSLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public CSSLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    public void setEngine(CSSEngine engine) {
        this.engine = engine;
    }

    private void init(Context context, AttributeSet attrs) {
        // The attributes must be released with recycle once read, which the method does after the
        // string is fetched.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CSSLayout, 0, 0);

        // first styleable attribute: space separated list of stylesheet files
        String cssFilesStr = a.getString(0);
        // getString returns null when the attribute is absent from the XML.
        if (cssFilesStr != null) {
            cssFilesStr.split(SPACE_STR);
        }
        a.recycle();
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams params) {
        // The copy goes through the ViewGroup.LayoutParams constructor, which takes only width and
        // height. That is why the margins are copied separately below.
        LayoutParams newParams = new LayoutParams(params);
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams srcParams = (ViewGroup.MarginLayoutParams) params;
            newParams.setMargins(srcParams.leftMargin, srcParams.topMargin,
                    srcParams.rightMargin, srcParams.bottomMargin);
        }

        super.addView(view, index, newParams);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {

        int maxHeight = 0;
        int maxRight = 0;

        int heightSpecSize =  MeasureSpec.getSize(heightSpec);
        int widthSpecSize = MeasureSpec.getSize(widthSpec);

        for (int i=0; i<getChildCount(); i++) {
            View child = getChildAt(i);

            CSSStyle style = CSSUtil.getStyleForView(engine, child);

            // The spec sizes are used as plain sizes whatever their mode.
            CSSMeasureParams params = new CSSMeasureParams(widthSpecSize, heightSpecSize);

            // set child measured params for dimension calculations
            params.childHeight = child.getMeasuredHeight();
            params.childWidth = child.getMeasuredWidth();

            // The style may rewrite childWidth and childHeight in params; the values after this
            // call become the child's minimum size.
            style.adjustMeasure(States.Default.stateName, child, params);

            child.setMinimumWidth(params.childWidth);
            child.setMinimumHeight(params.childHeight);

            // make sure to adjust the measure spec to view group
            int adjWidth = params.childWidth;
            int adjHeight = params.childHeight;

            ViewGroup.LayoutParams lP = child.getLayoutParams();

            if (lP instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mP = (ViewGroup.MarginLayoutParams) lP;

                adjWidth += (mP.leftMargin + mP.rightMargin);
                adjHeight += (mP.topMargin + mP.bottomMargin);
            }

            // UNSPECIFIED leaves the child free to pick its size, so the adjusted size acts only
            // as a hint.
            child.measure(MeasureSpec.makeMeasureSpec(adjWidth, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(adjHeight, MeasureSpec.UNSPECIFIED));

            // The rect spans the spec area inside the group's own padding.
            Rect parentPaddingRect = new Rect(getPaddingLeft(), getPaddingTop(),
                    widthSpecSize - getPaddingRight(), heightSpecSize - getPaddingBottom());

            // The last argument is the lowest bottom of the children placed so far, but never
            // above the top padding. For example, earlier bottoms of 120 with a top padding of 8
            // pass 120, while the first child gets 8.
            style.adjustLayout(States.Default.stateName, child, parentPaddingRect,
                    child.getMeasuredWidth(), child.getMeasuredHeight(), Math.max(maxHeight, getPaddingTop()));

            // these style properties also control the position of the view when layout happens
            if (maxHeight < style.bottom) {
                maxHeight = style.bottom;
            }

            if (maxRight < style.right) {
                maxRight = style.right;
            }
        }

        CSSStyle style = CSSUtil.getStyleForView(engine, this);

        // The group's height is the largest of the children's lowest bottom, its own style height
        // and the spec size. For example, a child bottom of 300, a style spanning 10 to 200 (190)
        // and a spec of 250 give 300. The width is chosen the same way.
        maxHeight = Math.max(Math.max(maxHeight, style.bottom-style.top), heightSpecSize);
        maxRight = Math.max(Math.max(maxRight, style.right-style.left), widthSpecSize);

        setMinimumHeight(maxHeight);
        setMinimumWidth(maxRight);

        // set the measured width and height of the view
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Used when a child is added without params: full width, height wrapping its content.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        for (int i=0; i<getChildCount(); i++) {
            View child = getChildAt(i);

            // set the view's position from CSS style
            CSSStyle style = CSSUtil.getStyleForView(engine, child);

            child.layout(style.left, style.top, style.right, style.bottom);
        }
    }

    /**
     * Margin params that can also carry a CSSStyle for the child; addView creates them without
     * one.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        private CSSStyle style;


        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public CSSStyle getStyle() {
            return style;
        }

        public void setStyle(CSSStyle style) {
            this.style = style;
        }
    }

    public CSSStyle getCssStyle() {
        return cssStyle;
    }

    public void setCssStyle(CSSStyle cssStyle) {
        this.cssStyle = cssStyle;
    }
}
