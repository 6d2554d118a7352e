/*
 * Sets a text shadow color on a TextView and records it for other attributes. setupValue resolves
 * a named color through XMLSceneColorUtils.sColorNameMap or Color.parseColor. apply reads any
 * shadow offsets already stored in the building result's properties map, publishes the color under
 * "shadowColor", and sets a shadow layer from those values.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.util.XMLSceneColorUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.Locale;

public class PTextShadowColorAttribute implements IXMLSceneAttribute {

  /**
   * Defaults to opaque black. An unparseable value sets -1, which is opaque white.
   */
  private  int color = Color.BLACK;

  @Override
  public void setupValue(String value) {
    if (!TextUtils.isEmpty(value)) {
      Integer colorObj = XMLSceneColorUtils.sColorNameMap.get(value.toLowerCase(Locale.US));
      if (colorObj == null) {
        try {
          color = Color.parseColor(value);
        } catch (IllegalArgumentException iae) {
          // If we catch the exception, fall back to -1
          color = -1;
        }
      } else {
        color = colorObj;
      }
    }
  }

  @Override
  public void apply(BuildingResult buildingResult) {
    if (buildingResult != null) {
      TextView textView = null;
      if (buildingResult.view instanceof TextView) {
        textView = (TextView)buildingResult.view;
      } else if (buildingResult.view instanceof ITextViewContainer) {
        textView = ((ITextViewContainer)buildingResult.view).getTextView();
      }

      applyShadowColor(textView, buildingResult);
    }
  }

  private void applyShadowColor(TextView textView, BuildingResult<View> buildingResult) {
    if (textView != null) {
      float offsetX = 0;
      // Offsets are read only if an earlier attribute put them in the map, so they take effect
      // only when those attributes are applied first. A missing key means an offset of zero.
      if (buildingResult.properties.containsKey("shadowOffsetX")) {
        offsetX = (Float)buildingResult.properties.get("shadowOffsetX");
      }
      float offsetY = 0;
      if (buildingResult.properties.containsKey("shadowOffsetY")) {
        offsetY = (Float)buildingResult.properties.get("shadowOffsetY");
      }
      buildingResult.properties.put("shadowColor", color);
      // A small non-zero radius is used because setShadowLayer removes the shadow layer when the
      // radius is 0.
      textView.setShadowLayer(.01f, offsetX, offsetY, color);
    }
  }

  @Override
  public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
    // Do nothing
  }

  @Override
  public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder,
                             IXMLSceneConcreteViewBuilder viewBuilder) {
    // Do nothing
  }
}
