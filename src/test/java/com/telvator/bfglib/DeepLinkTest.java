/*
 * Calls TUNE's own deep link listener directly in place of a real fetch. The library's tracker
 * passes each link or failure on to the listener the game registered. Each delivery is recorded as
 * "url error provider", so a single string comparison checks the content, the order and the count.
 * The tracker is a shared singleton, so the test clears its listener at the end.
 */
package com.telvator.bfglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvator.bfglib.deeplinking.bfgDeferredDeepLinkListener;
import com.telvator.bfglib.deeplinking.bfgDeferredDeepLinkTracker;
import com.tune.Tune;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A deferred deep link that TUNE finds reaches the game's registered listener at once while
 * the game is in front, and on the next resume when it arrives with the game in the background.
 */
public class DeepLinkTest extends BfgServerTestBase {

	private final List<String> received = new ArrayList<String>();

	@Test
	public void deliveredNowOrOnTheNextResume() throws Exception {
		bfgSettings.initializeWithContext(RuntimeEnvironment.getApplication());
		bfgSettings.set("hasoffers", window(-DAY, DAY));
		// Taken before launch so that the wait below can tell when launch has put a different
		// instance in place to receive the calls.
		Tune earlier = Tune.getInstance();
		launch();
		awaitTuneAfter(earlier);
		bfgDeferredDeepLinkTracker.getInstance().setDeferredDeepLinkListener(new bfgDeferredDeepLinkListener() {
			public void didReceiveDeferredDeepLink(String url, String errorMessage, int providerId, long timeToFetchUrlInMilliSec) {
				received.add(url + " " + errorMessage + " " + providerId);
				assertTrue(timeToFetchUrlInMilliSec >= 0);
			}
		});

		Tune.getInstance().deeplinkListener.didReceiveDeeplink("lltg://level/3");
		// Sent while the game is in front, so it arrives at once with a null error.
		assertEquals("[lltg://level/3 null 1]", received.toString());

		background();
		Tune.getInstance().deeplinkListener.didReceiveDeeplink("lltg://level/4");
		Tune.getInstance().deeplinkListener.didFailDeeplink("no link");
		// Both the link and the failure are held while the game is in the background.
		assertEquals(1, received.size());
		bringBack(launcherIntent());
		// On resume both are delivered in the order they came, and the failure arrives with a null
		// url.
		assertEquals("[lltg://level/3 null 1, lltg://level/4 null 1, null no link 1]", received.toString());
		// Unset so that later deliveries on the shared tracker no longer add to this test's list.
		bfgDeferredDeepLinkTracker.getInstance().setDeferredDeepLinkListener(null);
	}
}
