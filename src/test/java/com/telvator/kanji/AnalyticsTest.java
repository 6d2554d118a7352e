package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telvator.bfglib.bfgSettings;
import com.telvator.kanji.engine.KanjiTestBase;
import com.upsight.android.analytics.event.milestone.UpsightMilestoneEvent;
import com.yandex.metrica.IMetricaService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The engine's analytics calls reach the placements (the Upsight stand-in
 * records each milestone) and the metrics SDK. The metrics SDK is the real mobmetricalib; it hands
 * its reports to the metrics service of the device, which is not here: a binder standing in for
 * that service records every custom event it is given.
 */
public class AnalyticsTest extends KanjiTestBase {

	/** A metrics key of the right form; nothing is sent anywhere with it. */
	private static final String METRICS_KEY = "00000000-0000-4000-8000-0000000000a1";
	/** CounterReport.Type of an event the app reports (not one the SDK makes itself). */
	private static final int CUSTOM_EVENT = 1;

	/** Custom events the metrics service got: name to attributes (JSON text, or null). */
	private static final Map<String, String> metricsGot = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	@Before
	public void standInForTheMetricsService() {
		Application app = RuntimeEnvironment.getApplication();
		// The SDK binds to the metrics service in the app's own package.
		Intent service = new Intent("com.yandex.metrica.IMetricaService", Uri.parse("metrica://" + app.getPackageName()))
				.setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
				new ComponentName(app, "com.yandex.metrica.MetricaService"), new IMetricaService.Stub() {
					public void reportEvent(String event, int type, String value, Bundle extras) {
					}

					public void reportData(Bundle data) {
						Bundle report = data.getBundle("CounterReport.Object");
						if (report.getInt("CounterReport.Type") == CUSTOM_EVENT) {
							metricsGot.put(report.getString("CounterReport.Event"), report.getString("CounterReport.Value"));
						}
					}
				});
		metricsGot.clear();

		// game.properties of this build has no metrics key
		KanjiProperies.initializeWithAssets(app.getAssets());
		KanjiProperies.sharedInstance().getProperties().setProperty("yandex.appmetrika.key", METRICS_KEY);
	}

	@Test
	public void engineAnalyticsCallsReachThePlacementsAndTheMetricsService() throws Exception {
		launch();
		UpsightMilestoneEvent.RECORDED.clear();

		onEngineThread(() -> {
			BfgLibWrapper.logMainMenuShown();
			BfgLibWrapper.logLevelStart("3");
			BfgLibWrapper.logIAPButtonTapped(0);
			BfgLibWrapper.logEvent("BossDefeated");
			MgAndroidTools.reportEvent("Shop", "gems", 5, 0);
			return null;
		});
		settle();
		awaitMetrics(4);

		assertEquals(Arrays.asList("mainmenu_shown", "level_started"), UpsightMilestoneEvent.RECORDED);
		assertNull(metricsGot.get("MainMenuShown"));
		assertTrue(metricsGot.containsKey("MainMenuShown"));
		assertNull(metricsGot.get("BossDefeated"));
		assertEquals("{\"buttonId\":\"0\"}", new JSONObject(metricsGot.get("IAPButtonTapped")).toString());
		JSONObject shop = new JSONObject(metricsGot.get("Shop"));
		assertEquals("gems", shop.getString("arg1"));
		assertEquals("5", shop.getString("arg2"));
	}

	@Test
	public void outsideThePlacementWindowOnlyTheMetricsGetTheEvent() throws Exception {
		launch();
		Hashtable<String, Object> window = new Hashtable<String, Object>();
		window.put("start_datetime", "2001-01-01T00:00:00+0000");
		window.put("end_datetime", "2002-01-01T00:00:00+0000");
		bfgSettings.set("playhaven", window);
		UpsightMilestoneEvent.RECORDED.clear();

		try {
			onEngineThread(() -> { BfgLibWrapper.logMainMenuShown(); return null; });
			settle();
			awaitMetrics(1);
		} finally {
			bfgSettings.set("playhaven", new Hashtable<String, Object>());
		}

		assertEquals(Collections.emptyList(), UpsightMilestoneEvent.RECORDED);
		assertTrue(metricsGot.containsKey("MainMenuShown"));
	}

	/**
	 * The SDK reports from its own thread once its binding is made on the main thread; runs the
	 * main thread until that many custom events came, for at most 10 seconds.
	 */
	private static void awaitMetrics(int count) throws InterruptedException {
		LibraryWaits.until(count + " metrics events", () -> metricsGot.size() >= count);
		assertEquals("metrics events: " + metricsGot, count, metricsGot.size());
	}
}
