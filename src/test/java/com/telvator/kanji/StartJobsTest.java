/*
 * Robolectric tests of the game's start-up, checked from outside. `launch()` brings up
 * `KanjiActivity`, and the tests then look at the library manager, the two wrappers' root
 * controllers, the session keys in `bfgSettings`, and the settings file written when the game
 * closes. They also check the values `KanjiProperies` reads from game.properties and the device
 * answers `MgAndroidTools` gives under a configured locale and screen. Each call the engine would
 * make goes through `onEngineThread`, so it runs on the engine's thread. `newProcess` clears
 * `bfgSettings`' static instance, so the next launch has to rebuild the store from disk and the
 * package defaults.
 */
package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import co.midalor.sdk.MidaLor;

import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgManagerInternal;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.telvator.kanji.engine.KanjiTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The start: the program started and left, the settings store across a
 * restart, game.properties and the device helpers, each read where the engine reads them.
 */
public class StartJobsTest extends KanjiTestBase {

	@Test
	public void startInitializesLibraryWrappersAndSessionAndLeavingEndsItAndWritesSettings() throws Exception {
		KanjiActivity activity = launch();

		assertTrue(bfgManager.isInitialized());
		// Both wrappers must be bound to this activity; a root controller left over from an
		// earlier launch would fail here.
		assertSame(activity, BfgLibWrapper.sharedInstance().getRootController());
		assertSame(activity, MgAndroidTools.sharedInstance().getRootController());
		assertNotNull(BfgLibWrapper.sharedInstance().getPurchaseController());
		// The social SDK starts asynchronously, so this polls with `LibraryWaits.until` instead of
		// asserting at once.
		LibraryWaits.until("social SDK started", () -> MidaLor.isInitialized());
		// bfg_app_resume: a session with its id and start, opened as a launch
		String sessionId = bfgSettings.getString("session_id", null);
		assertNotNull(sessionId);
		assertTrue(bfgSettings.getLong("session_starttime", 0) > 0);
		// The cast to `bfgManagerInternal` is what exposes `sessionStartType`.
		assertEquals("launch", ((bfgManagerInternal) bfgManager.sharedInstance()).sessionStartType);

		close();
		long end = bfgSettings.getLong("session_endtime", 0);
		// `close()` must record `session_endtime` in the store before the file is read below.
		assertTrue("the session did not end", end > 0);
		// the library's other threads write the file too: read it again while a write is halfway
		AtomicReference<Hashtable<String, Object>> written = new AtomicReference<>();
		// Each poll replaces the held table with a fresh read, and a null read makes the wait try
		// again. The last non-null table is the one the assertions below use.
		LibraryWaits.until("settings on disk", () -> written.updateAndGet(
				old -> bfgUtils.readFromDisk(RuntimeEnvironment.getApplication(), "bfglib_settings", null)) != null);
		assertEquals(sessionId, written.get().get("session_id"));
		// The file holds the end time as some `Number`, so it is compared through `longValue`
		// rather than by its boxed type.
		assertEquals(end, ((Number) written.get().get("session_endtime")).longValue());
		assertNotNull(written.get().get("game_playtime"));
	}

	@Test
	public void settingsComeFromThePackageOnFirstLaunchAndASetValueSurvivesARestart() throws Exception {
		// Clearing the in-memory store first makes this launch load settings the way a fresh
		// process would.
		newProcess();
		launch();
		assertEquals("com.telvator.lltggoogfree.fullgame", bfgSettings.getString("iap_default_product_id", null));
		assertEquals("google", bfgSettings.getString("app_store", null));
		// A key that was never set reads as null, so the value seen after the restart can only
		// have come from the file.
		assertNull(bfgSettings.get("startjobs_value"));

		// The write runs on the engine thread like the engine's own calls; returning null fits the
		// `Callable` form of `onEngineThread`.
		onEngineThread(() -> { bfgSettings.set("startjobs_value", "kept"); return null; });
		close();

		// Dropping the store that holds "kept" means the check below passes only if `close()`
		// saved the value and `launch()` reloaded it.
		newProcess();
		launch();
		assertEquals("kept", bfgSettings.getString("startjobs_value", null));
		// The package default is still present after the reload, so a saved key does not push the
		// defaults out.
		assertEquals("com.telvator.lltggoogfree.fullgame", bfgSettings.getString("iap_default_product_id", null));
	}

	@Test
	public void gamePropertiesAreReadAndAMissingKeyIsEmptyOrZero() throws Exception {
		launch();
		assertEquals(KanjiProperies.appStoreType.google, onEngineThread(() -> KanjiProperies.getAppStore()));
		assertEquals("google", onEngineThread(() -> KanjiProperies.getStringProperty("appstore.type")));
		assertEquals("", onEngineThread(() -> KanjiProperies.getGooglePublicKey()));
		assertEquals(0, (int) onEngineThread(() -> KanjiProperies.getMainObbFileVersion()));
		// A key absent from game.properties reads as an empty string and as 0 when read as an int,
		// whatever its name.
		assertEquals("", onEngineThread(() -> KanjiProperies.getStringProperty("no.such.key")));
		assertEquals(0, (int) onEngineThread(() -> KanjiProperies.getIntProperty("no.such.key")));
	}

	/**
	 * The qualifiers give French in France, an xlarge landscape screen and xhdpi density. xhdpi is
	 * 320 dpi, which `getDpi` must return, and the xlarge size is the only screen trait here that
	 * would back `isTablet`.
	 */
	@Test
	@Config(qualifiers = "fr-rFR-xlarge-land-xhdpi")
	public void deviceHelpersAnswerTheEngine() throws Exception {
		launch();
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("fr", onEngineThread(() -> MgAndroidTools.getCurrentLanguage()));
		assertEquals(Build.MODEL, onEngineThread(() -> MgAndroidTools.getDeviceModel()));
		assertEquals(app.getPackageName(), onEngineThread(() -> MgAndroidTools.getPackageName()));
		// This also pins the application id that the expected `iap_default_product_id` above
		// begins with.
		assertEquals("com.telvator.lltggoogfree", app.getPackageName());
		assertEquals(320, (int) onEngineThread(() -> MgAndroidTools.getDpi()));
		assertTrue(onEngineThread(() -> MgAndroidTools.isTablet()));
	}

	/** Drops the settings store kept in memory, as a new process starts without it. */
	private static void newProcess() throws Exception {
		// `sharedInstance` is static, so `set(null, null)` clears it for the class;
		// `setAccessible` lets the reflective write through whatever access the field declares.
		Field instance = bfgSettings.class.getDeclaredField("sharedInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
