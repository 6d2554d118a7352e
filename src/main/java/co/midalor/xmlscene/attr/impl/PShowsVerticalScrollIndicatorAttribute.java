/*
 * Turns the vertical scroll bar of the built view on or off from a parsed boolean. The
 * builder-level and pre-build hooks are empty.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PShowsVerticalScrollIndicatorAttribute implements IXMLSceneAttribute {

  /**
   * Null until setupValue stores a parsed value. While it is null, apply skips the view, so the
   * view keeps its current scroll bar setting.
   */
  private Boolean showScrollIndicator;

  public void setupValue(String stringValue) {
    this.showScrollIndicator = AttrUtil.parseBoolean(stringValue);
  }

  public void apply(BuildingResult buildingResult) {
    if (showScrollIndicator != null && buildingResult != null && buildingResult.view != null) {
      buildingResult.view.setVerticalScrollBarEnabled(showScrollIndicator);
    }
  }

  public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {

  }

  @Override
  public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

  }
}
