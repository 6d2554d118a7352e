/*
 * The layout behind "view", "scene" and the other relative-layout tags: a RelativeLayout whose
 * children are placed by rules and margins. It also reports layout changes to compatible
 * listeners, for platforms without View.addOnLayoutChangeListener.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.midalor.xmlscene.ui.LayoutChangeManager;
import co.midalor.xmlscene.ui.view.OnLayoutChangeInfoProvider;
import co.midalor.xmlscene.ui.view.OnLayoutChangeListenerCompatible;

public class PCustomLayout extends RelativeLayout implements OnLayoutChangeInfoProvider {

	private final LayoutChangeManager layoutChangeManager = new LayoutChangeManager();

	public PCustomLayout(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		layoutChangeManager.onLayout(this, changed, l, t, r, b);
	}

	@Override
	public void addOnLayoutChangeListener(OnLayoutChangeListenerCompatible listener) {
		layoutChangeManager.addOnlayoutChangeListener(listener);
	}

	@Override
	public void removeOnLayoutChangeListener(OnLayoutChangeListenerCompatible listener) {
		layoutChangeManager.removeOnLayoutChangeListener(listener);
	}

	public static class LayoutParams extends RelativeLayout.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
