package com.telvator.bfglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvator.bfgserver.BfgServerStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * On each resume the library asks the time server for its Date, keeps the difference from
 * the device's clock, and adjustedDate() follows the server. Here the device's clock is an hour
 * fast.
 */
@Config(shadows = {ServerTimeTest.ClockAnHourFast.class},
		instrumentedPackages = {"com.telvator.bfglib.bfgDeviceTimeProvider"})
public class ServerTimeTest extends BfgServerTestBase {

	/** The device's clock, an hour ahead of the time. */
	@Implements(bfgDeviceTimeProvider.class)
	public static class ClockAnHourFast {
		@Implementation
		protected Date getDeviceDate() {
			return new Date(System.currentTimeMillis() + HOUR);
		}
	}

	@Test
	public void eachStartSetsTheDeltaFromTheServersDateAndAdjustedDateFollows() throws Exception {
		// Started, quit and started again in the same process: each start asks the time.
		for (int start = 0; start < 2; start++) {
			forgetDelta();
			launch();
			awaitDeltaOfAnHour(start + 1);
			assertEquals("HEAD", timeRequests().get(start).method);
			long adjusted = bfgTimeManager.sharedInstance().adjustedDate().getTime();
			assertTrue("adjusted " + (adjusted - System.currentTimeMillis()) + " ms off", Math.abs(adjusted - System.currentTimeMillis()) < 3000);
			close();
		}
	}

	@Test
	public void offlineTheTimeIsAskedWhenTheNetworkReturns() throws Exception {
		forgetDelta();
		setNetwork(false);
		launch();
		settle();
		assertEquals(0, timeRequests().size());

		setNetwork(true);
		awaitDeltaOfAnHour(1);
	}

	private static void forgetDelta() {
		bfgSettings.initializeWithContext(RuntimeEnvironment.getApplication());
		bfgSettings.set("time_manager_delta", 0L);
	}

	private void awaitDeltaOfAnHour(final int asked) throws Exception {
		await("a delta of an hour; asked " + timeRequests(), new Callable<Boolean>() {
			public Boolean call() {
				return timeRequests().size() == asked
						&& Math.abs(bfgSettings.getLong("time_manager_delta", 0) - HOUR) < 3000;
			}
		});
	}

	private List<BfgServerStandIn.Request> timeRequests() {
		return requests(BfgServerStandIn.TIME);
	}
}
