/*
 * Before each test, a one-route HTTP server is started on a free local port and a browser able to
 * view http links is installed. Each test then checks what bfgManager.navigateToURL starts as an
 * activity. The tracking test turns on activity checking and waits off the main thread for the
 * redirect lookup. It then compares the request the server logged with the link finally opened.
 */
package com.telvator.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.telvator.bfglib.bfgManager;
import com.telvator.kanji.engine.KanjiTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Link navigation, as the dashboard, server alerts and rating use it: plain links opened,
 * tracking links resolved through their redirect (a tracking server on this machine), and store
 * links turned into web links when no store app answers.
 */
public class LinksTest extends KanjiTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The server's handler thread adds to this list and the test thread reads it, hence a
	 * thread-safe list.
	 */
	private final List<String> tracked = new CopyOnWriteArrayList<String>();
	private HttpServer trackingServer;
	private String tracker;

	@Before
	public void startTrackingServer() throws Exception {
		trackingServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each /click request is logged, then answered 302 with a store-scheme Location and no
		// body (length -1). The link is therefore only usable once the redirect is followed.
		trackingServer.createContext("/click", exchange -> {
			tracked.add(exchange.getRequestURI().toString());
			exchange.getResponseHeaders().set("Location", "market://details?id=com.telvator.lltggoogfree");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		trackingServer.start();
		tracker = "http://127.0.0.1:" + trackingServer.getAddress().getPort();
		// Only http gets an app here, so the store schemes below resolve to nothing.
		OutsideApps.install("com.android.browser", "http");
	}

	@After
	public void stopTrackingServer() {
		trackingServer.stop(0);
	}

	@Test
	public void aPlainLinkOpensWithItsKeywordsReplaced() throws Exception {
		launch();
		// VAR_BUNDLE_ID is replaced by the package name before the link is opened.
		assertTrue(bfgManager.sharedInstance().navigateToURL("http://news.gamepublisher.example/?game=VAR_BUNDLE_ID"));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://news.gamepublisher.example/?game=com.telvator.lltggoogfree", opened.getDataString());
	}

	@Test
	public void aTrackingLinkIsFollowedToItsStoreLinkWhichBecomesAWebLinkWithoutAStoreApp() throws Exception {
		launch();
		// From here on, an intent that no installed activity answers is not recorded as started.
		shadowOf(app).checkActivities(true);

		assertTrue(bfgManager.sharedInstance().navigateToURL(tracker + "/click?game=VAR_BUNDLE_ID&bfg_nav_tag=BFG_REDIRECT_URL"));
		// The redirect lookup is not synchronous, so nothing may be started yet.
		assertNull("the tracking link was opened unresolved", shadowOf(app).getNextStartedActivity());
		// the redirect is looked up off the main thread, and the link opened back on it
		Intent[] opened = new Intent[1];
		// A one-slot array lets the lambda keep the intent it takes, since each
		// getNextStartedActivity call consumes one.
		LibraryWaits.until("link opened", () -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
		// The keyword is replaced in the tracking request too, not only in opened links.
		assertEquals("/click?game=com.telvator.lltggoogfree&bfg_nav_tag=BFG_REDIRECT_URL", tracked.get(0));
		// The market link from the redirect had no app to answer it, so its web form was opened
		// instead.
		assertEquals("http://play.google.com/store/apps/details?id=com.telvator.lltggoogfree", opened[0].getDataString());

		// The second store scheme is converted in the same way, but with no lookup, so its link is
		// read at once.
		assertTrue(bfgManager.sharedInstance().navigateToURL("amzn://apps/android?p=com.telvator.lltggoogfree"));
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.telvator.lltggoogfree", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
