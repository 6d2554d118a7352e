/*
 * Dialog base class that hands scene building to a RaveSceneContext. Subclasses use the protected
 * helpers to create a root view, load scene XML into it, look views up by XML id, apply CSS and
 * attach tap handlers.
 */
package co.midalor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.sdk.RaveSceneContext;

public abstract class RaveDialog extends Dialog {
	private RaveSceneContext sceneContext;

	public RaveDialog(Context context) {
		super(context);
		// Each constructor builds its own scene context from the same context the dialog was built
		// with.
		sceneContext = new RaveSceneContext(context);
	}

	public RaveDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		sceneContext = new RaveSceneContext(context);
	}

	public RaveDialog(Context context, int theme) {
		super(context, theme);
		sceneContext = new RaveSceneContext(context);
	}

	protected ViewGroup createDefaultRootView() {
		return sceneContext.createDefaultRootView();
	}

	protected void loadSceneXML(String xmlFileName, ViewGroup view) {
		sceneContext.loadSceneXML(xmlFileName, view);
	}

	protected View findViewByXMLId(String viewId) {
		return sceneContext.findViewByXMLId(viewId);
	}

	protected void applyCSS(String cssFileName, ViewGroup view) {
		sceneContext.applyCSS(cssFileName, view);
	}

	protected void addOnTapListener(String onTapId,
			View.OnClickListener onTapListener) {
		sceneContext.addOnTapListener(onTapId, onTapListener);
	}
}
