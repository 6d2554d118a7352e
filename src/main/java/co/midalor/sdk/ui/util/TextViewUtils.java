/*
 * Replaces the chosen compound drawables of a TextView and leaves the others as they are.
 */
package co.midalor.sdk.ui.util;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Contains various utilities for texts views
 */
public class TextViewUtils {
  
  /**
   * Position of a compound drawable; the ordinal is its index in the TextView's compound drawables.
   */
  public enum DrawablePosition {
    Left, Top, Right, Bottom;
  }

  /**
   * @param textView The TextView to set the drawable on
   * @param drawable The drawable to set, or {@code null} to remove the drawable at the given positions.
   * @param drawablePosition The drawable position to set the drawable at.
   */
  public static void setCompoundDrawable(TextView textView, Drawable drawable, DrawablePosition ... drawablePosition) {
    // A null view is ignored, so the call does nothing.
    if (textView != null) {
      // Starts from the current left, top, right and bottom drawables, so positions that are not
      // named keep their drawables.
      Drawable[] cd = textView.getCompoundDrawables();
      for (DrawablePosition dp : drawablePosition) {
        // Relies on the enum order matching the array order, so reordering DrawablePosition would
        // set the wrong side. With no positions given, the current drawables are simply reapplied.
        cd[dp.ordinal()] = drawable;
      }
      // With intrinsic bounds, each drawable is sized to its own natural width and height.
      textView.setCompoundDrawablesWithIntrinsicBounds(cd[0], cd[1], cd[2], cd[3]);
    }
  }
  
}
