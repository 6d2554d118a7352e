package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.util.Pair;
import android.widget.TextView;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Attribute describes the offset of the text shadow
 * "{x, y}"
 * The offset is shared with the shadow color attribute through the building properties
 * "shadowOffsetX"/"shadowOffsetY" and "shadowColor", so the two work in either order. Without a
 * shadow color no shadow is drawn.
 */
public class PTextShadowOffsetAttribute implements IXMLSceneAttribute {

  private float offsetX = 0;
  private float offsetY = 0;

  /**
   * A value without a top-level comma, or a part that is not a number, gives 0 for that part.
   */
  @Override
  public void setupValue(String value) {
    Pair<String, String> pair = AttrUtil.parseStringPairInBraces(value);
    if (pair != null) {
      offsetX = getValue(pair.first);
      offsetY = getValue(pair.second);
    }
  }

  private static float getValue(String strValue) {
    try {
      return Float.parseFloat(strValue);
    } catch (NumberFormatException e) {
      return 0;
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

      if (textView != null) {
        buildingResult.properties.put("shadowOffsetX", offsetX);
        buildingResult.properties.put("shadowOffsetY", offsetY);
        Object color = buildingResult.properties.get("shadowColor");
        if (color instanceof Integer) {
          textView.setShadowLayer(.01f, offsetX, offsetY, (Integer)color);
        }
      }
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
