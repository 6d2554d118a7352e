/*
 * Sets a TextView's text color from either a named color or a string that Color.parseColor
 * accepts. setupValue first looks up the lowercased name in XMLSceneColorUtils.sColorNameMap and
 * falls back to parsing when it is not found. apply writes the result to the built TextView or to
 * the one an ITextViewContainer provides.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.util.XMLSceneColorUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.Locale;

public class PTextColorAttribute implements IXMLSceneAttribute {
  /**
   * -1 is the ARGB int 0xFFFFFFFF, which is opaque white. apply therefore paints white text when
   * no value was set or parsing failed.
   */
  private  int color = -1;

  public void setupValue(String stringValue) {
    if (!TextUtils.isEmpty(stringValue)) {
      // Locale.US keeps the lowercase conversion independent of the device locale, e.g. it avoids
      // the Turkish dotless i.
      Integer colorObj = XMLSceneColorUtils.sColorNameMap.get(stringValue.toLowerCase(Locale.US));
      if (colorObj == null) {
        try {
          color = Color.parseColor(stringValue);
        } catch (IllegalArgumentException iae) {
          // If we catch the exception, just set to default -1 value
          color = -1;
        }
      } else {
        color = colorObj;
      }
    }
  }

  public void apply(BuildingResult buildingResult) {
    if (buildingResult != null) {
      TextView textView = null;
      if (buildingResult.view instanceof TextView) {
        textView = (TextView)buildingResult.view;
      } else if (buildingResult.view instanceof ITextViewContainer) {
        textView = ((ITextViewContainer)buildingResult.view).getTextView();
      }
      setupColor(textView);
    }
  }

  private void setupColor(TextView textView) {
    if (textView != null) {
      textView.setTextColor(color);
    }
  }

  public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {

  }

  @Override
  public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

  }
}
