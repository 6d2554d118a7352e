/*
 * Wraps the horizontal scroll view so that each layout pass, after the superclass has placed its
 * child, forwards the view, the changed flag and the bounds to a LayoutChangeManager. That manager
 * holds the listeners given to addOnLayoutChangeListener and drops those passed to
 * removeOnLayoutChangeListener.
 */
package co.midalor.xmlscene.ui.view;

import android.content.Context;
import android.widget.HorizontalScrollView;

import co.midalor.xmlscene.ui.LayoutChangeManager;

/**
 * HorizontalScrollView that reports its layout changes to OnLayoutChangeListenerCompatible listeners, for
 * platforms without View.addOnLayoutChangeListener.
 */
public class PHorizontslScrollViewCompatible extends HorizontalScrollView implements OnLayoutChangeInfoProvider {

	private final LayoutChangeManager layoutChangeManager = new LayoutChangeManager();

	public PHorizontslScrollViewCompatible(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The scroll view finishes its own layout first, so the manager sees the bounds from this
		// pass.
		super.onLayout(changed, l, t, r, b);
		layoutChangeManager.onLayout(this, changed, l, t, r, b);
	}

	/**
	 * A different parameter type from View.OnLayoutChangeListener makes this an overload of the
	 * platform method.
	 */
	@Override
	public void addOnLayoutChangeListener(OnLayoutChangeListenerCompatible listener) {
		layoutChangeManager.addOnlayoutChangeListener(listener);
	}

	@Override
	public void removeOnLayoutChangeListener(OnLayoutChangeListenerCompatible listener) {
		layoutChangeManager.removeOnLayoutChangeListener(listener);
	}
}
