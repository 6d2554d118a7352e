/*
 * Forwards each layout pass of the LinearLayout, after its children are placed, to a
 * LayoutChangeManager together with the changed flag and the four bounds. The same manager keeps
 * the OnLayoutChangeListenerCompatible listeners added and removed through this view.
 */
package co.midalor.xmlscene.ui.view;

import android.content.Context;
import android.widget.LinearLayout;

import co.midalor.xmlscene.ui.LayoutChangeManager;

/**
 * LinearLayout that reports its layout changes to OnLayoutChangeListenerCompatible listeners, for
 * platforms without View.addOnLayoutChangeListener.
 */
public class PLinearLayoutCompatible extends LinearLayout implements OnLayoutChangeInfoProvider {

	private final LayoutChangeManager layoutChangeManager = new LayoutChangeManager();

	public PLinearLayoutCompatible(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The children are laid out before the manager is given the new bounds.
		super.onLayout(changed, l, t, r, b);
		layoutChangeManager.onLayout(this, changed, l, t, r, b);
	}

	/**
	 * Because the listener type is OnLayoutChangeListenerCompatible, this overloads rather than
	 * overrides the View method of the same name.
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
