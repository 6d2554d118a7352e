/*
 * Applies a background to the View it is given.
 */
package co.midalor.sdk.ui.util;

import android.view.View;

public interface ViewBackgroundSetter {
  
  public void setBackground(View v);

}
