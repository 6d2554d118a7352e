/*
 * Holds a drawable resource id and applies it to an ImageView when setContent is called.
 */
package co.midalor.sdk.ui.util;

import android.widget.ImageView;

public class ImageViewContentResourceSetter implements ImageViewContentSetter {

  private int resId;

  public ImageViewContentResourceSetter(int resId) {
    this.resId = resId;
  }

  public int getResId() {
    return resId;
  }

  @Override
  public void setContent(ImageView imageView) {
    // The id is resolved only here, against the resources of the view passed in.
    imageView.setImageResource(resId);
  }

  public void setResId(int resId) {
    this.resId = resId;
  }
  
}
