/*
 * Sets the text of a TextView, optionally resolved through an assets context. apply(Context,
 * XMLSceneViewBuilder) captures the builder's IAssetsContext. apply(BuildingResult) then writes
 * into the TextView either the raw string or the string the assets context returns for it.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.widget.TextView;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PTextAttribute implements IXMLSceneAttribute {

  private String text;
  /**
   * Stays null unless the builder-level apply ran with a non-null builder. If that hook runs only
   * after the view-level apply, the raw text is used.
   */
  private IAssetsContext assetsContext;

  @Override
  public void setupValue(String value) {
    text = value;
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

      setupText(textView);
    }
  }

  private void setupText(TextView textView) {
    if (textView != null) {
      if (assetsContext == null) {
        textView.setText(text);
      } else {
        textView.setText(assetsContext.getString(textView.getContext(), text));
      }
    }
  }

  @Override
  public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
    if (pegasusViewBuilder != null) {
      assetsContext = pegasusViewBuilder.getAssetsContext();
    }
  }

  @Override
  public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder,
                             IXMLSceneConcreteViewBuilder viewBuilder) {
    // Do nothing
  }
}
