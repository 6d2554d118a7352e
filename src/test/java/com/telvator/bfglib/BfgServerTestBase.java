package com.telvator.bfglib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.telvator.bfgserver.BfgServerStandIn;
import com.telvator.kanji.KanjiActivity;
import com.telvator.kanji.engine.KanjiTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

	/**
	 * Takes the device off the network or puts it back on Wi-Fi, and tells the registered
	 * receivers as the system does.
	 */
	protected static void setNetwork(boolean up) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setActiveNetworkInfo(up ? wifi : null);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !up);
		app.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
