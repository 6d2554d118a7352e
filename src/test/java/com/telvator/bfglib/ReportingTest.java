package com.telvator.bfglib;

import static org.junit.Assert.assertEquals;

import com.telvator.bfglib.bfgreporting.bfgMTSEventQueueManager;
import com.telvator.bfglib.bfgreporting.bfgReportableEvent;
import com.telvator.bfglib.bfgreporting.bfgReporting;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The library's events (install, session, custom, error and purchase error) go into the
 * event queue and to the reporting server; an event leaves the queue when the server answers ok,
 * stays there when sending fails, and is sent again when the network returns or when a new
 * process loads the queue.
 */
// its own sandbox: the reporting queue's statics start empty
@Config(instrumentedPackages = {"com.telvator.bfgserver"})
public class ReportingTest extends BfgServerTestBase {

	private static final String PRODUCT = "com.telvator.lltggoogfree.fullgame";

	private final List<String> failed = Collections.synchronizedList(new ArrayList<String>());

	/** Observer of reporting_event_failed: keeps the client event id of each event that failed. */
	public void reportingFailed(NSNotification notification) {
		failed.add(((bfgReportableEvent) notification.getObject()).getParams().clientEventId);
	}

	@Test
	public void eventsAreSentAndLeaveTheQueueWhenTheServerAnswersOk() throws Exception {
		// A first start after the install.
		bfgSettings.initializeWithContext(RuntimeEnvironment.getApplication());
		bfgSettings.set("first_launch", null);
		launch();

		Hashtable<String, Object> chapter = new Hashtable<String, Object>();
		chapter.put("chapter", 3);
		bfgReporting.sharedInstance().logCustomEvent("chapter_done", chapter);
		Hashtable<String, Object> disk = new Hashtable<String, Object>();
		disk.put("reason", "disk full");
		bfgReporting.sharedInstance().logGenericError("save_failed", disk);
		bfgReporting.sharedInstance().logPurchaseError(3, -1, 1, "", PRODUCT);

		JSONObject install = awaitPosted(reportingPath("/reporting", "install"), 0);
		JSONObject session = awaitPosted(reportingPath("/reporting", "sessionStart"), 0);
		JSONObject custom = awaitPosted(reportingPath("/telemetry", "custom"), 0);
		assertEquals("chapter_done", custom.getJSONObject("data").getString("eventName"));
		assertEquals(3, custom.getJSONObject("data").getJSONObject("eventData").getInt("chapter"));
		awaitPosted(reportingPath("/telemetry", "error"), 1);
		JSONObject error = null;
		JSONObject purchaseError = null;
		for (JSONObject posted : posted(reportingPath("/telemetry", "error"))) {
			if (posted.getJSONObject("data").getString("eventName").equals("save_failed")) {
				error = posted;
			} else {
				purchaseError = posted;
			}
		}
		assertEquals("disk full", error.getJSONObject("data").getJSONObject("eventData").getString("reason"));
		assertEquals(3, purchaseError.getJSONObject("data").getJSONObject("eventData").getInt("code"));
		assertEquals(PRODUCT, purchaseError.getJSONObject("data").getJSONObject("eventData").getString("intendedProductId"));

		awaitOffTheQueue(install, session, custom, error, purchaseError);
	}

	@Test
	public void aFailedEventStaysQueuedAndIsSentAgainWhenTheNetworkReturnsOrTheQueueIsLoaded() throws Exception {
		// The game was started and quit before in this process.
		launch();
		close();
		launch();
		awaitPosted(reportingPath("/reporting", "sessionEnd"), 0);
		awaitPosted(reportingPath("/reporting", "sessionStart"), 1);
		// The answers to the events sent so far are handled first: each sets off a resend of the
		// queue, which would send the event below again while the server is down.
		awaitOffTheQueue(posted("/reporting/").toArray(new JSONObject[0]));
		NSNotificationCenter.defaultCenter().addObserver(this, "reportingFailed", bfgReporting.BFG_REPORTING_EVENT_FAILED_NOTIFICATION, null);

		// Sending fails: the event stays in the queue; back on the network it is sent again.
		server.setReportingDown(true);
		bfgReporting.sharedInstance().logCustomEvent("offline_custom", null);
		JSONObject custom = awaitFailed(reportingPath("/telemetry", "custom"));
		assertQueued(custom);
		server.setReportingDown(false);
		setNetwork(false);
		setNetwork(true);
		awaitPosted(reportingPath("/telemetry", "custom"), 1);
		awaitOffTheQueue(custom);

		// The queue a new process loads from the settings holds a failed purchase error too.
		server.setReportingDown(true);
		bfgReporting.sharedInstance().logPurchaseError(3, -1, 1, "", PRODUCT);
		JSONObject purchaseError = awaitFailed(reportingPath("/telemetry", "error"));
		assertQueued(purchaseError);
		server.setReportingDown(false);
		bfgMTSEventQueueManager.sharedInstance().loadSavedEvents();
		awaitPosted(reportingPath("/telemetry", "error"), 1);
		awaitOffTheQueue(purchaseError);
	}

	/** The event first posted to path, once its failure has been handled. */
	private JSONObject awaitFailed(String path) throws Exception {
		final JSONObject event = awaitPosted(path, 0);
		await("the failure of " + event.getString("eventType"), new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return failed.contains(event.getString("clientEventId"));
			}
		});
		return event;
	}

	private static void assertQueued(final JSONObject event) throws Exception {
		await("event " + event.getString("clientEventId") + " in the queue", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return bfgSettings.getString("eventQueue", "").contains(event.getString("clientEventId"));
			}
		});
	}

	private static void awaitOffTheQueue(final JSONObject... events) throws Exception {
		await("the events off the queue", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				String queue = bfgSettings.getString("eventQueue", "");
				for (JSONObject event : events) {
					if (queue.contains(event.getString("clientEventId"))) {
						return false;
					}
				}
				return true;
			}
		});
	}
}
