package com.telvator.kanji.engine;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.telvator.bfglib.bfgSettings;
import com.telvator.kanji.KanjiActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Base of the tests that start the game as a launcher does: KanjiActivity through the manifest's
 * launcher intent, with EngineStandIn in place of the native engine.
 *
 * The program's traffic stays on this machine. HTTP through URLConnection (Volley and the time
 * server) to any host but the loopback goes to a closed local port, and the social SDK's and the
 * sign-in server settings point there too, unless a subclass names local servers in
 * raveServerUrl() and susiServerUrl(). The game
 * library keeps the social SDK and its settings in static fields: they stay as the first launch
 * set them for every later test in the same Robolectric sandbox (the same @Config).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineStandIn.BfgLibWrapperNatives.class, EngineStandIn.MgAndroidToolsNatives.class},
		instrumentedPackages = {"com.telvator.kanji"})
public abstract class KanjiTestBase {

	private ActivityController<? extends KanjiActivity> controller;
	private ProxySelector previousProxySelector;
	private int closedPort;

	@Before
	public void keepTrafficLocal() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		closedPort = socket.getLocalPort();
		socket.close();

		final List<Proxy> nowhere = Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
		previousProxySelector = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				String host = uri.getHost();
				if ("127.0.0.1".equals(host) || "localhost".equals(host)) {
					return Collections.singletonList(Proxy.NO_PROXY);
				}
				return nowhere;
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		EngineStandIn.clear();
	}

	/** The social SDK's server; a closed local port unless a subclass runs one. */
	protected String raveServerUrl() {
		return "http://127.0.0.1:" + closedPort;
	}

	/** The scene pack's sign-in server; a closed local port unless a subclass runs one. */
	protected String susiServerUrl() {
		return "http://127.0.0.1:" + closedPort;
	}

	/**
	 * Starts the activity that the launcher intent names, up to resumed and visible, and lets the
	 * main thread and the engine thread run what that queued.
	 */
	protected KanjiActivity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Hashtable<String, Object> rave = new Hashtable<String, Object>();
		rave.put("RaveSettings.General.ServerURL", raveServerUrl());
		rave.put("BigFishSettings.General.SusiServerURL", susiServerUrl());
		// the game's application at the social backend (as in assets/config.json)
		rave.put("RaveSettings.General.ApplicationID", "00000000-0000-4000-8000-000000000001");
		bfgSettings.initializeWithContext(app);
		bfgSettings.set(bfgSettings.BFG_SETTING_RAVE, rave);

		// no Google Play services on this device: their ad-id service cannot be bound
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("the manifest names no launcher activity", launcher);
		Class<? extends KanjiActivity> activityClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(KanjiActivity.class);
		controller = Robolectric.buildActivity(activityClass, launcher).setup();
		settle();
		return controller.get();
	}

	/**
	 * Runs call on the engine's thread (the surface view's GL thread), as the native engine calls
	 * into Java, and returns its result.
	 */
	protected <T> T onEngineThread(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		controller.get().getSurfaceView().setEvent(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	/**
	 * Runs what the main thread has queued, then what that handed to the engine thread, then
	 * what the engine thread handed back.
	 */
	protected void settle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		onEngineThread(() -> null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a call that reached the engine starts with call, e.g. "BfgLibWrapper.onBfgSdkMethodResponse(2000 ". */
	protected static boolean engineGot(String call) {
		for (String made : EngineStandIn.calls()) {
			if (made.startsWith(call)) {
				return true;
			}
		}
		return false;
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

	/** The running game's controller, to send it to the background and back. */
	protected ActivityController<? extends KanjiActivity> controller() {
		return controller;
	}

	/** Pauses, stops and destroys the activity, as leaving the game does. */
	protected void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	@After
	public void closeAndRestore() {
		close();
		ProxySelector.setDefault(previousProxySelector);
	}
}
