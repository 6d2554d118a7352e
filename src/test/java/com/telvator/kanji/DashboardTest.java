package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.telvator.bfglib.bfgManagerInternal;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgwebview.bfgWebGDNViewController;
import com.telvator.kanji.engine.EngineStandIn;
import com.telvator.kanji.engine.KanjiTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The promo dashboard: shown on start and resume when active and online, and the engine's
 * cold-start continue when it closes or when it cannot be shown (offline). The dashboard being
 * off is KanjiStart's and KanjiActivityTest's case. The GDN pages come from a local server named
 * by the setting gdn_service.
 */
public class DashboardTest extends KanjiTestBase {

	private static final String COLD_START_CONTINUE = "BfgLibWrapper.onBfgSdkMethodResponse(2000 SHOW_DASHBOARD, resultCode=0, value=1)";

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer gdnServer;
	private String gdnBase;

	@Before
	public void startGdnServer() throws Exception {
		gdnServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gdnServer.createContext("/", exchange -> {
			byte[] page = "<html><body><div class=\"gdn-webview\">games</div></body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		gdnServer.start();
		gdnBase = "http://127.0.0.1:" + gdnServer.getAddress().getPort() + "/";

		// the device's id, from which bfgUDIDManager makes the device id the preload waits for
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		bfgSettings.initializeWithContext(app);
		bfgSettings.set("dashboard_active", 1);
		bfgSettings.set("gdn_service", gdnBase);
	}

	@After
	public void dashboardOff() {
		bfgSettings.set("dashboard_active", null);
		bfgSettings.set("dashboard_timeout", null);
		bfgSettings.set("gdn_service", null);
		gdnServer.stop(0);
	}

	@Test
	public void activeDashboardShowsTheGdnPageOnStartAndResumeAndItsCloseLetsTheGameContinue() throws Exception {
		launch();
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertNotNull("no dashboard on the cold start", shown);
		assertEquals(bfgWebGDNViewController.class.getName(), shown.getComponent().getClassName());
		assertFalse("the game went on under the dashboard", engineGot("BfgLibWrapper.onBfgSdkMethodResponse(2000"));

		LibraryWaits.awaitDeviceId(); // the continue preloads the page only for a device with an id
		ActivityController<bfgWebGDNViewController> gdn = openDashboard(shown);
		WebView page = (WebView) ((ViewGroup) gdn.get().findViewById(android.R.id.content)).getChildAt(0);
		ShadowWebView shadowPage = shadowOf(page);
		String pageUrl = shadowPage.getLastLoadedUrl();
		assertTrue(pageUrl, pageUrl.startsWith(gdnBase + "?appStore=google&"));

		// the page loads, reports itself valid, and its continue button is tapped
		shadowPage.getWebViewClient().onPageFinished(page, pageUrl);
		Object bridge = shadowPage.getJavascriptInterface("bfgWebGDNViewControllerInterface");
		Method valid = bridge.getClass().getMethod("ReportPageValid");
		valid.setAccessible(true);
		valid.invoke(bridge);
		settle();
		assertTrue(shadowPage.getWebViewClient().shouldOverrideUrlLoading(page, "http://bfg_android_sdk/bfgTapContinue"));
		assertTrue(gdn.get().isFinishing());
		closeDashboard(gdn);
		assertTrue("no continue when the dashboard closed: " + EngineStandIn.calls(), engineGot(COLD_START_CONTINUE));

		// the continue preloads the page the dashboard shows next time
		Field loader = bfgManagerInternal.class.getDeclaredField("gdnLoader");
		loader.setAccessible(true);
		assertEquals(pageUrl, shadowOf((WebView) loader.get(null)).getLastLoadedUrl());

		// back after the dashboard's timeout: it shows again, and the game is not told to start again
		bfgSettings.set("dashboard_timeout", 0);
		controller().pause().stop();
		Thread.sleep(1100);
		controller().restart().resume();
		settle();
		shown = shadowOf(app).getNextStartedActivity();
		assertNotNull("no dashboard on the resume", shown);
		assertEquals(bfgWebGDNViewController.class.getName(), shown.getComponent().getClassName());
		EngineStandIn.takeNew();
		closeDashboard(openDashboard(shown));
		assertTrue(EngineStandIn.takeNew().isEmpty());
	}

	@Test
	public void aMailLinkOnTheGdnPageIsLeftToTheWebView() throws Exception {
		launch();
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertNotNull("no dashboard on the cold start", shown);
		LibraryWaits.awaitDeviceId();
		ActivityController<bfgWebGDNViewController> gdn = openDashboard(shown);
		WebView page = (WebView) ((ViewGroup) gdn.get().findViewById(android.R.id.content)).getChildAt(0);

		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:support@example.com"));
		assertFalse(gdn.get().isFinishing());
		closeDashboard(gdn);
	}

	@Test
	public void offlineTheDashboardIsSkippedAndTheGameContinues() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launch();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue("no continue offline: " + EngineStandIn.calls(), engineGot(COLD_START_CONTINUE));
	}

	/** Opens the dashboard over the game, as Android does: the game pauses, then stops behind it. */
	private ActivityController<bfgWebGDNViewController> openDashboard(Intent shown) throws Exception {
		controller().pause();
		ActivityController<bfgWebGDNViewController> gdn = Robolectric.buildActivity(bfgWebGDNViewController.class, shown).setup();
		controller().stop();
		settle();
		return gdn;
	}

	/** Closes the dashboard: it pauses, the game comes back, then the dashboard goes. */
	private void closeDashboard(ActivityController<bfgWebGDNViewController> gdn) throws Exception {
		gdn.pause();
		controller().restart().resume();
		gdn.stop().destroy();
		settle();
	}
}
