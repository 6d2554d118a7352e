/*
 * Makes a text view take password input when the attribute value is true. setupValue stores the
 * flag. apply(BuildingResult) then finds the TextView, which is either the built view itself or
 * the one an ITextViewContainer exposes, and switches its input type to masked text. The
 * builder-level hook and the pre-build hook do nothing here.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.InputType;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PSecureTextEntryAttribute implements IXMLSceneAttribute {

  private boolean isPassword = false;

  @Override
  public void setupValue(String value) {
    try {
      // Boolean.valueOf gives true only for "true" in any letter case. Every other value, null
      // included, sets the flag to false.
      isPassword = Boolean.valueOf(value);
    } catch (Throwable e) {
      // Do nothing
    }
  }

  @Override
  public void apply(BuildingResult buildingResult) {
    // A false flag changes nothing, so an input type set elsewhere stays as it is.
    if (isPassword && buildingResult != null) {
      TextView textView = null;
      if (buildingResult.view instanceof TextView) {
        textView = (TextView)buildingResult.view;
      } else if (buildingResult.view instanceof ITextViewContainer) {
        textView = ((ITextViewContainer)buildingResult.view).getTextView();
      }

      setupInputType(textView);
    }
  }

  private void setupInputType(TextView textView) {
    if (textView != null) {
      textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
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
