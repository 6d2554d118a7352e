package com.telvator.kanji;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

/**
 * Apps outside the game (the game finder, a store, a browser), installed on the test device as an
 * activity that views links of one scheme.
 */
final class OutsideApps {

	private OutsideApps() {
	}

	static void install(String packageName, String scheme) {
		ComponentName viewer = new ComponentName(packageName, packageName + ".Viewer");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}
}
