/*
 * Before launch, one of two outside viewers is installed: the finder on its own scheme, or a store
 * on the market scheme. The test then runs showMoreGames on the engine thread and settles. With
 * the finder present, it expects a VIEW of the finder's scheme and no dialog. Without it, it
 * expects a dialog whose positive button starts the store link.
 */
package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgManagerInternal;
import com.telvator.kanji.engine.KanjiTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * More games: the engine's showMoreGames opens the game-finder app when it is installed,
 * and otherwise offers it from the store.
 */
public class MoreGamesTest extends KanjiTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theInstalledGameFinderIsOpened() throws Exception {
		// The finder's package name doubles as its link scheme.
		OutsideApps.install("com.telvator.gamesappandroidgooglefree", "com.telvator.gamesappandroidgooglefree");
		launch();
		onEngineThread(() -> { BfgLibWrapper.showMoreGames(); return null; });
		settle();

		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("com.telvator.gamesappandroidgooglefree://", opened.getDataString());
		// The offer dialog must not appear when the finder can be opened directly.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Opening the finder also records gamefinder as the manager's session end event.
		assertEquals("gamefinder", ((bfgManagerInternal) bfgManager.sharedInstance()).sessionEndEvent);
	}

	@Test
	public void withoutTheGameFinderTheStoreOffersIt() throws Exception {
		OutsideApps.install("com.android.vending", "market");
		launch();
		onEngineThread(() -> { BfgLibWrapper.showMoreGames(); return null; });
		settle();

		// Nothing opens until the offer is answered.
		assertNull(shadowOf(app).getNextStartedActivity());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The expected message is looked up by resource name in the game's own package, so it
		// follows the resource text.
		assertEquals(app.getString(app.getResources().getIdentifier("download_bfg_app_strategy_guide_message", "string", app.getPackageName())),
				shadowOf(offer).getMessage().toString());
		assertEquals("Download", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		// Tapping Download is what starts the store link.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=com.telvator.gamesappAndroidGoogleFree", store.getDataString());
	}
}
