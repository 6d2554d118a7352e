package com.telvator.bfglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Each time the game comes to the foreground a session starts, and each time it goes to the
 * background the session ends; the reporting server gets both, with how the session was started
 * and the play time.
 */
public class SessionTest extends BfgServerTestBase {

	@Test
	public void eachResumeStartsASessionOfItsTypeAndEachStopEndsItWithThePlayTime() throws Exception {
		String starts = reportingPath("/reporting", "sessionStart");
		String ends = reportingPath("/reporting", "sessionEnd");

		launch();
		JSONObject first = awaitPosted(starts, 0);
		assertEquals("launch", first.getJSONObject("data").getString("sessionStartedType"));
		assertEquals(bfgSettings.getString("session_id", null), first.getString("sessionId"));
		background();
		assertEquals("FAS", awaitPosted(ends, 0).getJSONObject("data").getString("sessionEndedType"));

		// A session of a little over two seconds adds those seconds to the play time, once.
		Intent launcher = launcherIntent();
		long playedBefore = bfgSettings.getLong("game_playtime", 0);
		long comingBack = System.currentTimeMillis();
		bringBack(launcher);
		JSONObject resumed = awaitPosted(starts, 1);
		Thread.sleep(2200);
		background();
		long inForeground = (System.currentTimeMillis() - comingBack) / 1000;
		assertEquals("resume", resumed.getJSONObject("data").getString("sessionStartedType"));
		// Back within 30 s: still the same play session.
		assertEquals(first.getString("playSessionId"), resumed.getString("playSessionId"));
		JSONObject end = awaitPosted(ends, 1).getJSONObject("data");
		assertTrue("session of " + end.getLong("sessionDuration") + " s", end.getLong("sessionDuration") >= 2);
		long played = end.getLong("playTime") - playedBefore;
		assertTrue("played " + played + " s in " + inForeground + " s", played >= 2 && played <= inForeground);
		assertEquals(end.getLong("playTime"), bfgSettings.getLong("game_playtime", 0));

		Intent[] comebacks = {
				new Intent(launcher).putExtra("opened_from_push", true),
				new Intent(launcher).putExtra("openedFromLocal", true),
				new Intent(Intent.ACTION_VIEW, Uri.parse("lltg://level/7"))};
		String[] types = {"push_notification", "local_notification", "deep_link"};
		for (int i = 0; i < types.length; i++) {
			bringBack(comebacks[i]);
			assertEquals(types[i], awaitPosted(starts, i + 2).getJSONObject("data").getString("sessionStartedType"));
			background();
			awaitPosted(ends, i + 2);
		}
	}
}
