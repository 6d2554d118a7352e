/*
 * Support library dialog fragment that builds its content from scene XML through a
 * RaveSceneContext. The context is created without an Android context, and the activity is
 * supplied in onAttach. onCreateView returns a default root view, and subclasses load scene XML,
 * CSS and tap handlers into it through the protected helpers. A handleBack tap id is wired to
 * dismiss the dialog.
 */
package co.midalor.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

import com.valrabex.cssengine.CSSEngine;

import java.util.Collection;

public abstract class RaveDialogCompatFragment extends DialogFragment{
	private RaveSceneContext sceneContext;

	protected RaveDialogCompatFragment() {
		// Starts with a null context because no activity exists yet; onAttach supplies it.
		sceneContext = new RaveSceneContext(null);
		setStyle(STYLE_NO_TITLE, 0); 
		// Registered in the constructor, so scene XML that names handleBack closes the dialog with
		// no code in the subclass.
		addOnTapListeners();
	}

	private void addOnTapListeners() {
		addOnTapListener("handleBack", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		sceneContext.setContext(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is created by the scene context, after onAttach has supplied the activity.
		return sceneContext.createDefaultRootView();
	}

	protected void loadSceneXML(String xmlFileName, ViewGroup view) {
		sceneContext.loadSceneXML( xmlFileName, view);
	}

	protected View findViewByXMLId(String viewId) {
		return sceneContext.findViewByXMLId(viewId);
	}

	public Collection<IXMLSceneConcreteViewBuilder> findBuildersById(String viewId){
		return sceneContext.findBuildersById(viewId);
	}

	protected void applyCSS(View root) {
		sceneContext.applyCSS(root);
	}

	protected void applyCSS(String cssFileName, View root) {
		sceneContext.applyCSS(cssFileName, root);
	}

	protected void addOnTapListener(String onTapId,
			View.OnClickListener onTapListener) {
		sceneContext.addOnTapListener(onTapId, onTapListener);
	}

	protected ViewGroup createDefaultRootView() {
		return sceneContext.createDefaultRootView();
	}

	protected CSSEngine getCSSEngine() {
		return sceneContext.getCSSEngine();
	}

	protected ViewGroup getSceneFragmentContentView() {
		// getView is only available after onCreateView has returned a view.
		View view = getView().findViewById(RaveSceneContext.getSceneFragmentContentViewId());
		// Returns null when the content id is missing or the found view is not a ViewGroup.
		if (view instanceof ViewGroup){
			view = (ViewGroup)view;
		}else{
			view = null;
		}
		return (ViewGroup)view;
	}

	public BuildingResult loadSceneViewBuilder(String xmlFileName,
			ViewGroup view
			)
	{
		// Returns the building result instead of only inflating, so callers can inspect the
		// builders.
		return sceneContext.loadSceneViewBuilder(xmlFileName, view);

	}

	protected CharSequence getLocalizedString(CharSequence key){
		return sceneContext.getLocalizedString(key);
	}

	protected void hashTaggedIds(View view){
		sceneContext.hashTaggedIds(view);
	}
}
