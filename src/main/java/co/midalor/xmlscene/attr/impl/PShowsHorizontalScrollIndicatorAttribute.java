/*
 * Turns the horizontal scroll bar of the built view on or off from a parsed boolean. The
 * builder-level and pre-build hooks are empty.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PShowsHorizontalScrollIndicatorAttribute implements IXMLSceneAttribute {
  /**
   * Stays null until setupValue stores a parsed value. While it is null, apply leaves the view's
   * scroll bar setting untouched.
   */
  Boolean showScrollIndicator;

  @Override
  public void setupValue(String value) {
    this.showScrollIndicator = AttrUtil.parseBoolean(value);
  }

  @Override
  public void apply(BuildingResult buildingResult) {
    if (showScrollIndicator != null && buildingResult != null && buildingResult.view != null) {
      buildingResult.view.setHorizontalScrollBarEnabled(showScrollIndicator);
    }
  }

  @Override
  public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {

  }

  @Override
  public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

  }
}
