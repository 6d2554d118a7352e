/*
 * Keeps a list of layout-change listeners for a view. On each onLayout call it hands every
 * listener the new bounds together with the bounds recorded at the end of the previous call.
 */
package co.midalor.xmlscene.ui;

import android.view.View;

import co.midalor.xmlscene.ui.view.OnLayoutChangeListenerCompatible;

import java.util.ArrayList;

public class LayoutChangeManager {

	/**
	 * Bounds of the view as read after the last onLayout. They are all zero before the first call,
	 * so the first dispatch reports an old rectangle of zeros.
	 */
	private int oldL;
	private int oldT;
	private int oldB;
	private int oldR;

	ListenerInfoCompatible mListenerInfo;

	public void onLayout(View view, boolean changed, int l, int t, int r, int b) {
		ListenerInfoCompatible li = mListenerInfo;
		if (li != null && li.mOnLayoutChangeListeners != null) {
			// Listeners are called on a clone, so a listener that adds or removes listeners during
			// dispatch does not change the loop in progress.
			ArrayList<OnLayoutChangeListenerCompatible> listenersCopy =
					(ArrayList<OnLayoutChangeListenerCompatible>)li.mOnLayoutChangeListeners.clone();
			int numListeners = listenersCopy.size();
			for (int i = 0; i < numListeners; ++i) {
				listenersCopy.get(i).onLayoutChange(view, l, t, r, b, oldL, oldT, oldR, oldB);
			}
		}
		// Stored after dispatch, even when no listener is registered, and read from the view's own
		// getters rather than from the l, t, r, b arguments.
		oldL = view.getLeft();
		oldT = view.getTop();
		oldB = view.getBottom();
		oldR = view.getRight();
	}


	private ListenerInfoCompatible getListenerCompatibleInfo() {
		return mListenerInfo != null ? mListenerInfo
				: (mListenerInfo = new ListenerInfoCompatible());
	}

	public void addOnlayoutChangeListener(OnLayoutChangeListenerCompatible listener) {
		if(listener != null) {
			ListenerInfoCompatible li = getListenerCompatibleInfo();
			if (li.mOnLayoutChangeListeners == null) {
				li.mOnLayoutChangeListeners = new ArrayList<>();
			}
			// contains uses equals, so registering the same listener twice keeps one entry. A null
			// listener is ignored.
			if (!li.mOnLayoutChangeListeners.contains(listener)) {
				li.mOnLayoutChangeListeners.add(listener);
			}
		}
	}

	public void removeOnLayoutChangeListener(OnLayoutChangeListenerCompatible listener) {
		ListenerInfoCompatible li = mListenerInfo;
		if (li == null || li.mOnLayoutChangeListeners == null) {
			return;
		}
		li.mOnLayoutChangeListeners.remove(listener);
	}

	static private class ListenerInfoCompatible {

		private ArrayList<OnLayoutChangeListenerCompatible> mOnLayoutChangeListeners;
	}
}
