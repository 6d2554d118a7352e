/*
 * Adds an underline or a strike-through to a TextView's paint flags, chosen by a decoration name.
 * setupValue finds the Decoration whose name matches. apply finds the TextView, either the built
 * view or the one an ITextViewContainer provides, and lets that constant set its flag.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PTextDecorationAttribute implements IXMLSceneAttribute {

  public enum Decoration {

    Underline("underline") {

      @Override
      protected void applyDecoration(TextView textView) {
        // OR-ing into the current flags keeps the other flags set. Applying the same decoration
        // again changes nothing, and no path here removes a decoration.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
      }
    },

    LineThrough("line-through") {

      @Override
      protected void applyDecoration(TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      }
    };

    public final String DECORATION_NAME;

    protected abstract void applyDecoration(TextView textView);

    private Decoration(String name) {
      this.DECORATION_NAME = name;
    }
  }

  /**
   * Null until a known name is given. While it is null, apply leaves the view untouched.
   */
  private Decoration decoration = null;

  @Override
  public void setupValue(String value) {
    if (!TextUtils.isEmpty(value)) {
      for (Decoration dec : Decoration.values()) {
        // Matching ignores case, so "Underline" and "underline" select the same constant. An
        // unknown value keeps the earlier choice.
        if (dec.DECORATION_NAME.equalsIgnoreCase(value)) {
          decoration = dec;
        }
      }
    }
  }

  @Override
  public void apply(BuildingResult buildingResult) {
    TextView textView = null;
    if (buildingResult != null) {
      if (buildingResult.view instanceof TextView) {
        textView = (TextView)buildingResult.view;
      } else if (buildingResult.view instanceof ITextViewContainer) {
        textView = ((ITextViewContainer)buildingResult.view).getTextView();
      }

      if (decoration != null && textView != null) {
        decoration.applyDecoration(textView);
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
