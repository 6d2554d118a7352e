package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.dimention.PDimension;
import co.midalor.xmlscene.attr.dimention.PPointDimension;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;

/**
 * Implementation of origin pegasus xml attribute, also the first half of frame
 * "{x, y}"
 * The view is placed by its left and top margins. Each value is dp, "N%" of the parent builder's
 * size, or "@N" for N dp between the view's far edge and the parent's.
 */
public class PViewPositionAttribute implements IXMLSceneAttribute {

    private PPointDimension x = new PPointDimension(PDimension.DimensionType.WIDTH);
    private PPointDimension y = new PPointDimension(PDimension.DimensionType.HEIGHT);

    /**
     * A value without a top-level comma keeps the origin at {0,0}.
     */
    public void setupValue(String value) {
        Pair<String, String> pair = AttrUtil.parseStringPairInBraces(value);
        if (pair != null) {
            x = new PPointDimension(AttrUtil.parseDimension(PDimension.DimensionType.WIDTH, pair.first));
            y = new PPointDimension(AttrUtil.parseDimension(PDimension.DimensionType.HEIGHT, pair.second));
        }
    }

    /**
     * Sizes are the ones the builders hold after onPreBuildView, in pixels. A view without layout
     * params gets wrap-content custom-layout params to carry the margins.
     */
    public void apply(BuildingResult buildingResult) {
        if (buildingResult != null && buildingResult.builder != null && buildingResult.view != null) {
            View view = buildingResult.view;
            Context context = view.getContext();
            IXMLSceneConcreteViewBuilder builder = buildingResult.builder;
            IXMLSceneConcreteViewBuilder parentBuilder = builder.getParentBuilder();
            float parentWidth = parentBuilder == null ? 0 : parentBuilder.getWidth().getDipValue(context);
            float parentHeight = parentBuilder == null ? 0 : parentBuilder.getHeight().getDipValue(context);

            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new PCustomLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.leftMargin = (int) x.calculate(context, parentWidth, builder.getWidth().getDipValue(context));
                margins.topMargin = (int) y.calculate(context, parentHeight, builder.getHeight().getDipValue(context));
            }
            view.setLayoutParams(params);
        }
    }

    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
    }

    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
    }
}
