/*
 * Sets the text gravity of a TextView from an alignment name. Each Alignment constant pairs a name
 * with a Gravity value. setupValue stores the gravity of the matching name, and apply finds the
 * TextView, either the built view or the one an ITextViewContainer provides, and assigns that
 * gravity to it.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PTextAligmentAttribute implements IXMLSceneAttribute {

  public enum Alignment {

    Center("center") {
      @Override
      protected int getGravity() {
        return Gravity.CENTER;
      }
    },
    Left("left") {
      @Override
      protected int getGravity() {
        // Left and right also centre the text vertically, while Center covers both axes.
        return Gravity.LEFT | Gravity.CENTER_VERTICAL;
      }
    },
    Right("right") {
      @Override
      protected int getGravity() {
        return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
      }
    };

    public final String alignmentStrName;

    protected abstract int getGravity();

    private Alignment(String alignmentStrName) {
      this.alignmentStrName = alignmentStrName;
    }
  }

  /**
   * Zero sets no gravity flags. When no name matched, apply still calls setGravity with 0, and
   * TextView fills in its defaults, giving top-start alignment.
   */
  private int gravity = 0;

  @Override
  public void setupValue(String value) {
    if (!TextUtils.isEmpty(value)) {
      for (Alignment alignment : Alignment.values()) {
        // Case-insensitive match. An empty or unknown name keeps the current gravity.
        if(alignment.alignmentStrName.equalsIgnoreCase(value)) {
          gravity = alignment.getGravity();
        }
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

      setupGravity(textView);
    }
  }

  private void setupGravity(TextView textView) {
    if (textView != null) {
      textView.setGravity(gravity);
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
