/*
 * Supplies a ViewGroup together with the layout parameters to use with it.
 */
package co.midalor.sdk;

import android.view.ViewGroup;

public interface RaveRootViewSource {

	public ViewGroup getRootView();

	public ViewGroup.LayoutParams getLayoutParams();

}
