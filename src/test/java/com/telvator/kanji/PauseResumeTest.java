package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;

import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgManagerPauseResumeDelegate;
import com.telvator.kanji.engine.KanjiTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's overlays pause the game while they show, and the game's registered delegate
 * hears it once for overlays that follow one another: pause when the first opens, resume when the
 * last closes. Here the feedback survey is followed by its thank-you dialog.
 */
public class PauseResumeTest extends KanjiTestBase {

	private final List<String> heard = new ArrayList<String>();

	@Test
	public void followingOverlaysPauseTheGameOnceAndResumeItWhenTheLastCloses() throws Exception {
		KanjiActivity activity = launch();
		bfgManager.addPauseResumeDelegate(new bfgManagerPauseResumeDelegate() {
			public void bfgManagerShouldPauseGame() {
				heard.add("pause");
			}

			public void bfgManagerShouldResumeGame() {
				heard.add("resume");
			}
		});

		onEngineThread(() -> { BfgLibWrapper.ratingShowFeedback(); return null; });
		settle();
		assertEquals("[pause]", heard.toString());

		// submitting the survey opens the thank-you dialog in its place
		tap(activity, "btnSubmit");
		assertTrue(bfgManager.isPaused());
		assertEquals("[pause]", heard.toString());

		tap(activity, "positive_button");
		assertFalse(bfgManager.isPaused());
		assertEquals("[pause, resume]", heard.toString());
	}

	/** Taps the view of that name in the dialog on top. */
	private void tap(KanjiActivity activity, String name) throws Exception {
		DialogFragment top = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
		Dialog dialog = top.getDialog();
		dialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).performClick();
		settle();
	}
}
