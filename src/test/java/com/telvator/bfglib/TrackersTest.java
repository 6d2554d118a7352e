/*
 * Checks that TUNE, Kochava and the Kontagent queue act only while the date windows that
 * openWindows writes into bfgSettings are open. The in-window test launches the game, has each
 * tracker given an event, and then reads what it got: Kochava's Feature list, the measured events
 * of the Tune instance, and the Kontagent requests recorded by BfgServerStandIn. The out-of-window
 * tests compare those same static holders with values captured before launch, because the holders
 * outlive a single launch. Kontagent sends only after the test runs the started
 * bfgKTCustomEventManager service with runStartedService.
 */
package com.telvator.bfglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;

import com.kochava.android.tracker.Feature;
import com.telvator.bfglib.bfgreporting.bfgGameReporting;
import com.telvator.bfglib.bfgreporting.bfgKTCustomEventManager;
import com.telvator.bfglib.bfgreporting.bfgKochava;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.telvator.bfgserver.BfgServerStandIn;
import com.tune.Tune;
import com.tune.TuneEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The marketing trackers (TUNE, Kochava and the Kontagent event queue) are given their
 * events while their date windows from the startup settings are open, and nothing otherwise.
 */
public class TrackersTest extends BfgServerTestBase {

	@Test
	public void eachTrackerIsGivenItsEventsInsideItsDateWindow() throws Exception {
		// A window from a day ago to a day ahead puts now inside it for all three vendors.
		openWindows(-DAY, DAY);
		// The player quits and starts the game again, in the same process.
		Tune earlier = Tune.getInstance();
		launch();
		awaitTuneAfter(earlier);
		close();
		// A first play of just now (offset 0) means no day has passed, so TUNE has no D1 to
		// measure yet on this launch.
		bfgSettings.set("hist", firstPlayed(0));
		Tune before = Tune.getInstance();
		launch();

		// Kochava: a tracker for the app id, given the game's event.
		bfgKochava.sharedInstance().sendEvent("tutorial_done", "{\"step\":3}");
		await("Kochava's event", new Callable<Boolean>() {
			public Boolean call() {
				Feature kochava = latestKochava();
				return kochava != null && "ko-lltg".equals(kochava.settings.get("kochava_app_id")) && !kochava.events.isEmpty();
			}
		});
		// Each recorded Kochava event is an array whose first element is the event name given to
		// sendEvent.
		assertEquals("tutorial_done", latestKochava().events.get(0)[0]);

		// TUNE: set up once the device id is known; a day after the first play it gets D1.
		final Tune tune = awaitTuneAfter(before);
		// Moving the first play 30 hours back makes it more than a day old, so the resume that
		// follows should measure D1.
		bfgSettings.set("hist", firstPlayed(-30 * HOUR));
		background();
		bringBack(launcherIntent());
		await("TUNE's D1", new Callable<Boolean>() {
			public Boolean call() {
				return !tune.measuredEvents.isEmpty();
			}
		});
		TuneEvent d1 = tune.measuredEvents.get(0);
		assertEquals("D1", d1.eventName);
		// attribute1 must hold the real device UDID, not the INVALID_BFGUDID placeholder.
		assertNotEquals(bfgConsts.INVALID_BFGUDID, d1.attribute1);
		assertEquals(bfgUtils.bfgUDID(), d1.attribute1);

		// Kontagent: the custom event is queued, and the queue service sends it to the server.
		Application app = RuntimeEnvironment.getApplication();
		// getNextStartedService removes each start as it returns it, so this empty loop discards
		// the starts made during launch and leaves only those that come after logCustomEvent.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("stars", 3);
		// The arguments are name level_up, value 5, level 2, st1 world1, and a data table that is
		// expected back in the Base64 data parameter.
		assertTrue(bfgGameReporting.sharedInstance().logCustomEvent("level_up", 5, 2, "world1", null, null, data));
		runStartedService(bfgKTCustomEventManager.class);
		await("Kontagent's event", new Callable<Boolean>() {
			public Boolean call() {
				return kontagentRequests() > 0;
			}
		});
		List<BfgServerStandIn.Request> kontagent = requests(BfgServerStandIn.KONTAGENT);
		// The last Kontagent request is read because earlier launches in this test may also have
		// sent some.
		BfgServerStandIn.Request last = kontagent.get(kontagent.size() - 1);
		// Path and query are stored apart, so they are joined back into one Uri before the
		// parameters are read.
		Uri sent = Uri.parse(last.path + "?" + last.query);
		// The path carries api_key1 from openWindows (kt-key1), which shows the event used this
		// window's key.
		assertEquals(BfgServerStandIn.KONTAGENT + "/api/v1/kt-key1/evt/", sent.getPath());
		assertEquals("level_up", sent.getQueryParameter("n"));
		assertEquals("5", sent.getQueryParameter("v"));
		assertEquals("2", sent.getQueryParameter("l"));
		assertEquals("world1", sent.getQueryParameter("st1"));
		// data is URL-safe Base64 of UTF-8 JSON, and the decoded object holds the given stars and
		// the bfgudid that was added to it.
		JSONObject sentData = new JSONObject(new String(Base64.getUrlDecoder().decode(sent.getQueryParameter("data")), StandardCharsets.UTF_8));
		assertEquals(3, sentData.getInt("stars"));
		assertEquals(bfgUtils.bfgUDID(), sentData.getString("bfgudid"));
	}

	@Test
	public void outsideTheirDateWindowsTheTrackersAreGivenNothing() throws Exception {
		// This window runs from three days ago to one day ago, so it closed yesterday.
		openWindows(-3 * DAY, -DAY);
		// With the first play 30 hours ago, D1 would be due if TUNE were active, which makes the
		// unchanged Tune instance below a real check.
		bfgSettings.set("hist", firstPlayed(-30 * HOUR));
		Tune before = Tune.getInstance();
		int kochavaTrackers = Feature.FEATURES.size();
		launch();
		awaitPosted(reportingPath("/reporting", "sessionStart"), 0);

		bfgKochava.sharedInstance().sendEvent("tutorial_done", "{\"step\":3}");
		bfgGameReporting.sharedInstance().logCustomEvent("level_up", 5, 2, "world1", null, null, null);
		// The server's own report of the custom event still goes out.
		awaitPosted(reportingPath("/telemetry", "custom"), 0);
		runStartedService(bfgKTCustomEventManager.class);
		// Nothing observable can be awaited for an event that should never happen, so a fixed half
		// second gives any late send time to appear before the negative checks.
		Thread.sleep(500);

		assertEquals(kochavaTrackers, Feature.FEATURES.size());
		assertSame(before, Tune.getInstance());
		assertEquals(0, kontagentRequests());
	}

	@Test
	public void aCustomEventWithoutValueOrLevelGoesOutWithoutThem() throws Exception {
		openWindows(-DAY, DAY);
		launch();
		awaitPosted(reportingPath("/reporting", "sessionStart"), 0);

		Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedService() != null) {
		}
		assertTrue(bfgGameReporting.sharedInstance().logCustomEvent("level_up", null, null, "world1", null, null, null));
		// With null value and level, v and l are still sent, but empty: getQueryParameter returns
		// "" for a parameter that is present with no value, and null for one that is absent.
		runStartedService(bfgKTCustomEventManager.class);
		await("Kontagent's event", new Callable<Boolean>() {
			public Boolean call() {
				return kontagentRequests() > 0;
			}
		});
		// Index 0 is this event, because this launch sends no earlier Kontagent request.
		BfgServerStandIn.Request last = requests(BfgServerStandIn.KONTAGENT).get(0);
		Uri sent = Uri.parse(last.path + "?" + last.query);
		assertEquals("level_up", sent.getQueryParameter("n"));
		assertEquals("", sent.getQueryParameter("v"));
		assertEquals("", sent.getQueryParameter("l"));
		JSONObject custom = awaitPosted(reportingPath("/telemetry", "custom"), 0);
		assertEquals("level_up", custom.getJSONObject("data").getJSONObject("eventData").getString("name"));
	}

	/** The trackers' date windows, as the startup settings left them, with the vendors' ids. */
	private static void openWindows(long fromNow, long untilNow) {
		// The settings are initialised with the application before the three vendor tables are
		// written into them.
		bfgSettings.initializeWithContext(RuntimeEnvironment.getApplication());
		Hashtable<String, Object> hasOffers = window(fromNow, untilNow);
		Hashtable<String, Object> kochava = window(fromNow, untilNow);
		// Kochava's app id is the one the in-window test waits for on the tracker.
		kochava.put("app_id", "ko-lltg");
		Hashtable<String, Object> kontagent = window(fromNow, untilNow);
		kontagent.put("api_key1", "kt-key1");
		bfgSettings.set("hasoffers", hasOffers);
		bfgSettings.set("kochava", kochava);
		bfgSettings.set("kontagent", kontagent);
	}

	/** The retention history of a player who first played fromNow ago. */
	private static Hashtable<String, Object> firstPlayed(long fromNow) {
		Hashtable<String, Object> history = new Hashtable<String, Object>();
		// st is an absolute time in epoch milliseconds: -30 * HOUR sets it 30 hours before now,
		// and 0 sets it to now.
		history.put("st", System.currentTimeMillis() + fromNow);
		return history;
	}

	private int kontagentRequests() {
		return requests(BfgServerStandIn.KONTAGENT).size();
	}
}
