package com.telvator.bfglib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.kochava.android.tracker.Feature;
import com.telvator.bfgserver.BfgServerStandIn;
import com.telvator.kanji.KanjiActivity;
import com.telvator.kanji.engine.KanjiTestBase;
import com.tune.Tune;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Base of the game-library tests that reach its servers: a BfgServerStandIn runs for each test,
 * and launch() points the library's server settings at it before the game starts.
 */
public abstract class BfgServerTestBase extends KanjiTestBase {

	protected static final long HOUR = 3600000L;
	protected static final long DAY = 24 * HOUR;

	protected BfgServerStandIn server;
	private boolean inBackground;

	@Before
	public void startServer() throws Exception {
		server = new BfgServerStandIn();
		server.start();
	}

	/** The game is closed first, so what it sends as it stops still finds the server. */
	@After
	public void stopServer() throws Exception {
		close();
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	/** Starts the game on a device with an Android id, its library pointed at the server. */
	@Override
	protected KanjiActivity launch() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f7a9c3b2d4e60");
		bfgSettings.initializeWithContext(RuntimeEnvironment.getApplication());
		bfgSettings.set("mobile_service", server.url(""));
		bfgSettings.set("reporting_service", server.url(""));
		bfgSettings.set("time_service", server.url(BfgServerStandIn.TIME));
		bfgSettings.set("kontagent_service", server.url(BfgServerStandIn.KONTAGENT));
		return super.launch();
	}

	/** Sends the game to the background: the activity is paused and stopped. */
	protected void background() throws Exception {
		controller().pause().stop();
		inBackground = true;
		settle();
	}

	/** Brings the game back with intent, as tapping a notification, a link or the launcher does. */
	protected void bringBack(Intent intent) throws Exception {
		controller().newIntent(intent);
		controller().restart().resume();
		inBackground = false;
		settle();
	}

	/** A game left in the background is brought back first, since closing pauses and stops it. */
	@Override
	protected void close() {
		if (inBackground && controller() != null) {
			controller().restart().resume();
		}
		inBackground = false;
		super.close();
	}

	/** Waits (about 15 s at most) for condition, running the main thread meanwhile. */
	protected static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 750; i++) {
			if (condition.call()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** The requests the server got at paths starting with pathPrefix, oldest first. */
	protected List<BfgServerStandIn.Request> requests(String pathPrefix) {
		List<BfgServerStandIn.Request> matching = new ArrayList<BfgServerStandIn.Request>();
		for (BfgServerStandIn.Request request : server.requests()) {
			if (request.path.startsWith(pathPrefix)) {
				matching.add(request);
			}
		}
		return matching;
	}

	/** The JSON bodies the server got at paths starting with pathPrefix, oldest first. */
	protected List<JSONObject> posted(String pathPrefix) throws Exception {
		List<JSONObject> events = new ArrayList<JSONObject>();
		for (String body : server.posted(pathPrefix)) {
			events.add(new JSONObject(body));
		}
		return events;
	}

	/** Waits for the index-th (from 0) post to paths starting with pathPrefix and returns it. */
	protected JSONObject awaitPosted(final String pathPrefix, final int index) throws Exception {
		await("post " + index + " to " + pathPrefix + "; got " + server.requests(), new Callable<Boolean>() {
			public Boolean call() {
				return server.posted(pathPrefix).size() > index;
			}
		});
		return posted(pathPrefix).get(index);
	}

	/** The intent the launcher starts the game with. */
	protected static Intent launcherIntent() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** A date and time offsetMillis from now, as the startup settings write them. */
	protected static String dateFromNow(long offsetMillis) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(System.currentTimeMillis() + offsetMillis));
	}

	/** The reporting path of an event, e.g. reportingPath("/reporting", "install"). */
	protected static String reportingPath(String service, String event) {
		return service + "/" + event + "/v1/" + RuntimeEnvironment.getApplication().getPackageName();
	}

	/** A tracker's date window from fromNow to untilNow, as the startup settings give it. */
	protected static Hashtable<String, Object> window(long fromNow, long untilNow) {
		Hashtable<String, Object> window = new Hashtable<String, Object>();
		window.put("start_datetime", dateFromNow(fromNow));
		window.put("end_datetime", dateFromNow(untilNow));
		return window;
	}

	/** The Kochava tracker made last, or null. */
	protected static Feature latestKochava() {
		synchronized (Feature.FEATURES) {
			return Feature.FEATURES.isEmpty() ? null : Feature.FEATURES.get(Feature.FEATURES.size() - 1);
		}
	}

	/** The TUNE tracker set up after before, once its set-up has finished. */
	protected static Tune awaitTuneAfter(final Tune before) throws Exception {
		await("TUNE set up", new Callable<Boolean>() {
			public Boolean call() {
				Tune tune = Tune.getInstance();
				return tune != before && tune.deeplinkListener != null;
			}
		});
		return Tune.getInstance();
	}

	/** Runs the service serviceClass with the intent the game last started it with, once it has, as the system would. */
	protected static void runStartedService(final Class<? extends Service> serviceClass) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] started = new Intent[1];
		await(serviceClass.getSimpleName() + " started", new Callable<Boolean>() {
			public Boolean call() {
				for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
					if (next.getComponent() != null && next.getComponent().getClassName().equals(serviceClass.getName())) {
						started[0] = next;
					}
				}
				return started[0] != null;
			}
		});
		Robolectric.buildService(serviceClass, started[0]).create().startCommand(0, 1);
	}
}
