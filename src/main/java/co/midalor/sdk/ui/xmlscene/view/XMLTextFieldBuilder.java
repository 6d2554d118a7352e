/*
 * Builds text fields that start without focus and hand the back key to the nearest enclosing
 * SceneContextView instead of the default EditText handling.
 */
package co.midalor.sdk.ui.xmlscene.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import co.midalor.sdk.ui.SceneContextView;
import co.midalor.xmlscene.view.impl.PTextFieldBuilder;

public class XMLTextFieldBuilder extends PTextFieldBuilder {

	@Override
	protected EditText createNewView(Context context) {
		EditText editText = new EditText(context) {

			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					SceneContextView sceneContextView = findSceneContextView();
					if (sceneContextView != null) {
						clearFocus();
						sceneContextView.onKeyUp(keyCode, event);
						result = true; 
					} else {
						result = super.onKeyUp(keyCode, event);
					}
				} else {
					result = super.onKeyUp(keyCode, event);
				}
				return result;
			}
		};
		editText.clearFocus();
		return editText;
	}
	
	/**
	 * Searches from the builder's parent view, not the field's own parent: first that view itself,
	 * then each ViewParent up the chain, returning the first SceneContextView found or null.
	 */
	private SceneContextView findSceneContextView() {
		View parentView = getParentView();
		SceneContextView sceneView = null;
		if (parentView instanceof SceneContextView) {
			sceneView = (SceneContextView) parentView;
		} else {
			ViewParent parent = parentView.getParent();
			while (parent != null) {
				if (parent instanceof SceneContextView) {
					sceneView = (SceneContextView) parent;
					break;
				} else {
					parent = parent.getParent();
				}
			}
		}
		return sceneView;
	}

}
