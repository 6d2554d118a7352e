/*
 * Holds a Drawable and applies it to whichever ImageView is later passed to setContent, so the
 * image can be chosen before any view exists.
 */
package co.midalor.sdk.ui.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewContentDrawableSetter implements ImageViewContentSetter {

  /**
   * Can be replaced through setDrawable, and setContent uses the value held at call time; a null
   * drawable clears the image.
   */
  private Drawable drawable;

  public ImageViewContentDrawableSetter(Drawable drawable) {
    this.drawable = drawable;
  }

  public Drawable getDrawable() {
    return drawable;
  }

  @Override
  public void setContent(ImageView imageView) {
    imageView.setImageDrawable(drawable);
  }

  public void setDrawable(Drawable drawable) {
    this.drawable = drawable;
  }
  
}
