package com.telvator.bfglib;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.kochava.android.tracker.Feature;
import com.telvator.bfgserver.BfgServerStandIn;
import com.upsight.android.analytics.event.milestone.UpsightMilestoneEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * At the start of a play session the game fetches the startup settings for the user's
 * language, its bundle id and its version; they are stored in the settings and the library's
 * observers are told (the Kochava tracker is made for the app id they name).
 */
public class StartupSettingsTest extends BfgServerTestBase {

	@Test
	public void settingsForTheLanguageBundleAndVersionAreStoredAndObserversTold() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String bundle = app.getPackageName();
		String version = String.valueOf(app.getPackageManager().getPackageInfo(bundle, 0).versionCode);
		server.putStartupSettings("en-US", bundle, version, settings("en"));
		server.putStartupSettings("fr-FR", bundle, version, settings("fr"));
		bfgSettings.initializeWithContext(app);
		bfgSettings.set("app_store_id", null);

		launch();
		awaitSettingsIn("en");

		// Back within 30 s but in another language: the settings are fetched again for it.
		background();
		Locale.setDefault(Locale.FRANCE);
		bringBack(launcherIntent());
		awaitSettingsIn("fr");

		List<String> asked = new ArrayList<String>();
		for (BfgServerStandIn.Request request : requests(BfgServerStandIn.STARTUP)) {
			asked.add(request.path);
		}
		assertEquals(Arrays.asList(
				BfgServerStandIn.STARTUP + "en-US/" + bundle + "/" + version,
				BfgServerStandIn.STARTUP + "fr-FR/" + bundle + "/" + version), asked);
	}

	/** The game closed and opened again in the same process logs its startup placement again. */
	@Test
	public void afterARestartTheStartupPlacementIsLoggedAgain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String bundle = app.getPackageName();
		server.putStartupSettings("en-US", bundle, String.valueOf(app.getPackageManager().getPackageInfo(bundle, 0).versionCode), settings("en"));
		launch();
		awaitPlacement();
		close();
		UpsightMilestoneEvent.RECORDED.clear();

		launch();
		awaitPlacement();
	}

	private static void awaitPlacement() throws Exception {
		await("a startup placement", new Callable<Boolean>() {
			public Boolean call() {
				return UpsightMilestoneEvent.RECORDED.contains("game_launched") || UpsightMilestoneEvent.RECORDED.contains("game_resumed");
			}
		});
	}

	private static void awaitSettingsIn(final String language) throws Exception {
		await("the startup settings in " + language, new Callable<Boolean>() {
			public Boolean call() {
				return ("lltg-" + language).equals(bfgSettings.getString("app_store_id", null));
			}
		});
		assertEquals("market://details?id=com.telvator.lltggoogfree&hl=" + language, bfgSettings.getString("review_url", null));
		assertEquals("ko-" + language, ((Hashtable<?, ?>) bfgSettings.get("kochava")).get("app_id"));
		await("a Kochava tracker for ko-" + language, new Callable<Boolean>() {
			public Boolean call() {
				Feature kochava = latestKochava();
				return kochava != null && ("ko-" + language).equals(kochava.settings.get("kochava_app_id"));
			}
		});
	}

	private static String settings(String language) {
		return "{\"appStoreId\": \"lltg-" + language + "\","
				+ " \"reviewUrl\": \"market://details?id=com.telvator.lltggoogfree&hl=" + language + "\","
				+ " \"reportingPercentage\": 100,"
				+ " \"tracking\": [{\"vendor\": \"kochava\", \"settings\": {"
				+ "\"start_datetime\": \"" + dateFromNow(-DAY) + "\", \"end_datetime\": \"" + dateFromNow(DAY) + "\","
				+ " \"app_id\": \"ko-" + language + "\"}}],"
				+ " \"notification\": []}";
	}
}
