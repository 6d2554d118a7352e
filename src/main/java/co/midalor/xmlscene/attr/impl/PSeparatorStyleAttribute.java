/*
 * Maps a separator style name to the divider height of a ListView. setupValue picks the matching
 * Style. apply sets the height to zero for "none", or to one density-independent pixel converted
 * to device pixels for "single-line". Views that are not ListViews are left alone.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ListView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PSeparatorStyleAttribute implements IXMLSceneAttribute {

  private enum Style {
    None("none"),
    SingleLine("single-line");

    String styleName;

    Style(String styleName) {
      this.styleName = styleName;
    }
  }

  /**
   * Defaults to None, so a ListView given an unrecognised value ends up with no dividers.
   */
  private Style style = Style.None;

  @Override
  public void setupValue(String value) {
    // Names are compared ignoring case. An empty or unknown value keeps the previous style.
    if (!TextUtils.isEmpty(value)) {
      for (Style style : Style.values()) {
        if (style.styleName.equalsIgnoreCase(value)) {
          this.style = style;
        }
      }
    }
  }

  @Override
  public void apply(BuildingResult buildingResult) {
    if (buildingResult != null && buildingResult.view != null && buildingResult.view instanceof ListView) {
      switch (style) {
        case None:
          ((ListView)buildingResult.view).setDividerHeight(0);
          break;
        // applyDimension scales 1 dip by the display density, e.g. 1 × 2.0 = 2 px on a density-2
        // screen, and the cast truncates the result to an int.
        case SingleLine:
          ((ListView)buildingResult.view).setDividerHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, buildingResult.view
                  .getContext().getResources().getDisplayMetrics()));
      }
    }
  }

  @Override
  public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
    // Do nothing
  }

  @Override
  public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
    // Do nothing
  }
}
