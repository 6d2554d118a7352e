/*
 * Activity subclass whose single override hands startActivityForResult requests, with their
 * request codes, to a held RaveSceneContext instead of starting them itself.
 */
package co.midalor.sdk.ui;

import android.app.Activity;
import android.content.Intent;

import co.midalor.sdk.RaveSceneContext;

/**
 * An activity that forwards startActivityForResult calls to a scene context.
 */
public class SceneContextProxyActivity extends Activity {
	private RaveSceneContext sceneContext;
	
	public SceneContextProxyActivity (RaveSceneContext sceneContext) {
		this.sceneContext = sceneContext;
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		this.sceneContext.startActivityForResult(intent, requestCode);
	}
}
