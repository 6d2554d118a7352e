/*
 * Holds a Uri and loads it into an ImageView when setContent is called; the Uri can be replaced
 * between calls.
 */
package co.midalor.sdk.ui.util;

import android.net.Uri;
import android.widget.ImageView;

public class ImageViewContentUriSetter implements ImageViewContentSetter {

  private Uri uri;

  public ImageViewContentUriSetter(Uri uri) {
    this.uri = uri;
  }

  public Uri getUri() {
    return uri;
  }

  @Override
  public void setContent(ImageView imageView) {
    // The image is read from the Uri at this call, not when the setter is built.
    imageView.setImageURI(uri);
  }

  public void setUri(Uri uri) {
    this.uri = uri;
  }
  
}
