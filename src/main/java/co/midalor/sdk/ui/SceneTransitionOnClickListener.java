package co.midalor.sdk.ui;

import android.view.View;

/**
 * Click listener holding a target scene name; clicking has no effect.
 */
@Deprecated
public class SceneTransitionOnClickListener implements View.OnClickListener{
	private final String targetSceneName;
	
	public SceneTransitionOnClickListener (String targetSceneName) {
		this.targetSceneName = targetSceneName;
	}

	@Override
	public void onClick(View v) {
		if (this.targetSceneName == null) {
			
		}
	}
}
