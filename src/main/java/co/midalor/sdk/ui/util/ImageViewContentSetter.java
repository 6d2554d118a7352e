/*
 * Lets callers set an ImageView's content without knowing whether it comes from a drawable, a
 * resource id or a Uri.
 */
package co.midalor.sdk.ui.util;

import android.widget.ImageView;

public interface ImageViewContentSetter {

  public void setContent(ImageView imageView);

}
