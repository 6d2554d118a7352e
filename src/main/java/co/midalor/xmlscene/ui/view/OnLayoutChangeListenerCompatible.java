package co.midalor.xmlscene.ui.view;

import android.view.View;

/**
 * Layout-change callback with the shape of View.OnLayoutChangeListener, for views that report
 * layout changes on their own (see OnLayoutChangeInfoProvider).
 */
public interface OnLayoutChangeListenerCompatible {

    void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom);

}
