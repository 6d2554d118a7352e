/*
 * Sizes a view from a pair value or a full-screen marker. setupValue records width and height
 * dimensions and full-axis flags. onPreBuildView resolves these against the screen or the parent
 * builder's size and writes them onto the view builder. apply then reads the builder's width and
 * height, converts them with getDipValue and puts them into the view's layout params. This means
 * apply sees resolved sizes only if onPreBuildView ran first.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.ViewGroup;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.dimention.PDimension;
import co.midalor.xmlscene.attr.dimention.PSizeDimension;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;

public class PSizeAttribute implements IXMLSceneAttribute {

  PSizeDimension width = new PSizeDimension(PDimension.DimensionType.WIDTH, -2.0f);
  PSizeDimension height = new PSizeDimension(PDimension.DimensionType.HEIGHT, -2.0f);

  private boolean fullX = false;
  private boolean fullY = false;

  public void setupValue(String stringValue) {
    if (AttrUtil.isFullScreenValue(stringValue)) {
      this.fullX = true;
      this.fullY = true;
    } else {
      // When the value does not parse as a pair, pair is null, and both the default dimensions and
      // the full flags stay as they were.
      Pair<String, String> pair = AttrUtil.parseStringPairInBraces(stringValue);
      if (pair != null) {
        // A "full" side sets its flag. The dimension parsed from that same string is later
        // replaced in onPreBuildView by a size derived from the screen.
        if (pair.first.equalsIgnoreCase("full")) {
          this.fullX = true;
        }
        if (pair.second.equalsIgnoreCase("full")) {
          this.fullY = true;
        }

        width = new PSizeDimension(AttrUtil.parseDimension(PDimension.DimensionType.WIDTH, pair.first));
        height = new PSizeDimension(AttrUtil.parseDimension(PDimension.DimensionType.HEIGHT, pair.second));
      }
    }
  }

  public void apply(BuildingResult buildingResult) {
    if (buildingResult != null && buildingResult.builder != null && buildingResult.view != null) {
      IXMLSceneConcreteViewBuilder builder = buildingResult.builder;
      // The sizes come from the builder, not from this attribute's fields, so they reflect what
      // onPreBuildView stored. The float from getDipValue is truncated to an int.
      int width = Float.valueOf(builder.getWidth().getDipValue(buildingResult.view.getContext()))
              .intValue();
      int height = Float.valueOf(builder.getHeight().getDipValue(buildingResult.view
              .getContext())).intValue();

      ViewGroup.LayoutParams params = buildingResult.view.getLayoutParams();

      if (params == null) {
        params = new PCustomLayout.LayoutParams(width, height);
        buildingResult.view.setLayoutParams(params);
      } else {
        params.width = width;
        params.height = height;
      }
    }
  }

  public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
  }

  public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    PSizeDimension width = this.width;
    PSizeDimension height = this.height;
    float scaleFactor;
    // The shorter screen side is divided by XMLSceneUtils.fixedScaleHeight. For example, a 1080 ×
    // 1920 screen with a fixed height of 360 gives a scaleFactor of 3, so a full width becomes
    // 1080 / 3 = 360.
    if (dm.heightPixels > dm.widthPixels) {
      scaleFactor = (float)dm.widthPixels / XMLSceneUtils.fixedScaleHeight;
    } else {
      scaleFactor = (float)dm.heightPixels / XMLSceneUtils.fixedScaleHeight;
    }
    if (fullX) {
      width = new PSizeDimension(PDimension.DimensionType.WIDTH, (int)((float)dm.widthPixels / scaleFactor));
      this.width = width;
    } else if (parentViewBuilder != null) {
      // Without a full flag, the width is resolved against the parent's width only when that width
      // is positive. Unlike the full case, the result is not stored back, so this.width keeps its
      // unresolved form for the next build.
      float maxWidth = parentViewBuilder.getWidth().value;
      if (maxWidth > 0) {
        width = new PSizeDimension(PDimension.DimensionType.WIDTH, this.width.getValue(maxWidth));
      }
    }

    if (fullY) {
      height = new PSizeDimension(PDimension.DimensionType.HEIGHT, (int)((float)dm.heightPixels / scaleFactor));
      this.height = height;
    } else if (parentViewBuilder != null) {
      float maxHeight = parentViewBuilder.getHeight().value;
      if (maxHeight > 0) {
        height = new PSizeDimension(PDimension.DimensionType.HEIGHT, this.height.getValue(maxHeight));
      }
    }

    setupNewSizeForView(viewBuilder, width, height);
  }

  private static void setupNewSizeForView(IXMLSceneConcreteViewBuilder viewBuilder, PSizeDimension width, PSizeDimension height) {
    if (viewBuilder != null) {
      viewBuilder.setWidth(width);
      viewBuilder.setHeight(height);
    }
  }
}
