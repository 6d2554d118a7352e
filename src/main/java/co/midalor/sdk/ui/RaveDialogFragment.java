/*
 * Framework dialog fragment that hands scene XML loading, view lookup, CSS, tap handlers and
 * localized strings to a RaveSceneContext. The context is created once in the constructor, when
 * getActivity is still null; onAttach supplies the activity.
 */
package co.midalor.sdk.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.sdk.RaveSceneContext;

/**
 * Marks API level 11 use for lint, since the framework DialogFragment needs it.
 */
@TargetApi(11)
public abstract class RaveDialogFragment extends DialogFragment {
	private RaveSceneContext sceneContext;
	
	public RaveDialogFragment() {
		sceneContext = new RaveSceneContext(getActivity());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		sceneContext.setContext(activity);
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
	
	protected void addOnTapListener(String onTapId, View.OnClickListener onTapListener) {
		sceneContext.addOnTapListener(onTapId, onTapListener);
	}
	
	protected CharSequence getLocalizedString(String key){
		return sceneContext.getLocalizedString(key);
	}
}
