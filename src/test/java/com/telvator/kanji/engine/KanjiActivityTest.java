/*
 * Tests how `KanjiActivity` responds to the engine's calls. `startLoadingAnim` and
 * `stopLoadingAnim` add and remove a `ProgressBar` in the surface view's parent. `shutdownApp`
 * finishes the activity, after which a new launch in the same process rebinds both wrappers and
 * sends the cold-start dashboard response again.
 */
package com.telvator.kanji.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.telvator.kanji.BfgLibWrapper;
import com.telvator.kanji.KanjiActivity;
import com.telvator.kanji.MgAndroidTools;

import org.junit.Test;

/**
 * What the engine's calls into KanjiActivity rest on: the surface's parent that holds the loading
 * spinner, and quitting and starting again in the same process.
 */
public class KanjiActivityTest extends KanjiTestBase {

	@Test
	public void engineLoadingSpinnerIsShownBesideTheSurfaceAndRemoved() throws Exception {
		KanjiActivity activity = launch();
		ViewGroup parent = (ViewGroup) activity.getSurfaceView().getParent();

		onEngineThread(() -> { MgAndroidTools.startLoadingAnim(); return null; });
		settle();
		// The parent holds only the surface at first, so a second child means the spinner was
		// added after it.
		assertEquals(2, parent.getChildCount());
		assertTrue(parent.getChildAt(1) instanceof ProgressBar);

		onEngineThread(() -> { MgAndroidTools.stopLoadingAnim(); return null; });
		settle();
		assertEquals(1, parent.getChildCount());
	}

	@Test
	public void engineShutdownFinishesTheGameAndTheNextStartIsColdAndBoundToTheNewActivity() throws Exception {
		KanjiActivity first = launch();
		onEngineThread(() -> { MgAndroidTools.shutdownApp(); return null; });
		settle();
		assertTrue(first.isFinishing());

		close();
		// Clearing the recorded engine calls means the `SHOW_DASHBOARD` response checked below
		// must come from the second launch.
		EngineStandIn.clear();
		KanjiActivity second = launch();
		// Both wrappers must now point at the new activity, not the finished one.
		assertSame(second, BfgLibWrapper.sharedInstance().getRootController());
		assertSame(second, MgAndroidTools.sharedInstance().getRootController());
		assertTrue("no cold-start continue after the restart: " + EngineStandIn.calls(),
				engineGot("BfgLibWrapper.onBfgSdkMethodResponse(2000 SHOW_DASHBOARD, resultCode=0, value=1)"));
	}
}
