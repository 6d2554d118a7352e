/*
 * Leaderboard operations for the SDK. Update methods set a completion callback on the shared
 * me-manager and start a server fetch, while the matching get methods only read from the local
 * RaveMeCache and wrap the DAO records in public types. Score submission writes to the local cache
 * first; for registered users it then posts to the server and mirrors the score to the configured
 * connect plugins. Every score list read from the cache goes through postProcess, which can splice
 * the locally cached high score into the page and shift its neighbours' positions, so callers see
 * their local best on the page.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveLeaderboard;
import co.midalor.sdk.core.RaveLeaderboardsManager;
import co.midalor.sdk.core.RaveScore;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.dao.LeaderboardView;
import co.midalor.sdk.internal.dao.Score;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.util.logger.RaveLog;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RaveLeaderboardsManagerImpl extends RaveCoreSupport implements RaveLeaderboardsManager,
		RaveCoreLeaderboards {

	private static final String TAG = "RaveLeaderboardsManager";

	/**
	 * String.format fills %s with the leaderboard key in submitScoreDirect, so key "lb1" posts to
	 * /me/application/leaderboards/lb1/scores.
	 */
	private static final String PATH_ME_APPLICATION_LEADERBOARDS_SCORES = "/me/application/leaderboards/%s/scores";

	public RaveLeaderboardsManagerImpl(Context context) {
		super(context);
	}

	/**
	 * The callback is set on the shared me-manager before the fetch starts, so that the fetch's
	 * outcome reaches this listener; every update method below follows the same order.
	 */
	public void updateLeaderboards(RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getMeManager()
				.setOperationCallback(createCompletionCallback(TAG, listener));
		MidaLor.getManager().getMeManager().getLeaderboards();
	}

	/**
	 * Builds a fresh wrapper list from the cached leaderboards on every call. An empty cache gives
	 * an empty list, not null.
	 */
	public List<RaveLeaderboard> getLeaderboards() {
		assertInitialized();
		RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
		ArrayList<RaveLeaderboard> raveLeaderboards = new ArrayList<RaveLeaderboard>();
		List<Leaderboard> leaderboards = cache.loadLeaderboards();
		for (Leaderboard l : leaderboards) {
			raveLeaderboards.add(new RaveLeaderboardImpl(l));
		}

		return raveLeaderboards;
	}

	public void updateLeaderboard(String key, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getMeManager()
				.setOperationCallback(createCompletionCallback(TAG, listener));
		MidaLor.getManager().getMeManager().getLeaderboard(key);
	}

	/**
	 * Linear scan over a freshly built wrapper list, matching keys exactly. Returns null when no
	 * cached leaderboard has this key.
	 */
	public RaveLeaderboard getLeaderboard(String leaderboardKey) {
		assertInitialized();
		List<RaveLeaderboard> lbs = this.getLeaderboards();
		if (lbs != null) {
			for (RaveLeaderboard leaderboard : lbs) {
				if (leaderboard.getKey().equals(leaderboardKey)) {
					return leaderboard;
				}
			}
		}
		return null;
	}

	public void submitScore(String leaderboardKey, int score, final RaveCompletionListener listener) {
		assertInitialized();

		// When not logged in, the listener receives an error and nothing is cached or sent.
		if (!MidaLor.isLoggedIn()) {
			callSafely(TAG, listener, new RaveException("Not logged in"));
		} else {
			// The score is cached before any branch, so guests, offline users and online users all
			// have it as a local high score and in injected pages.
			RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
			cache.saveScoreToLocalLB(leaderboardKey, score);

			// Guests never reach the server. For registered users, only the online path ties the
			// listener to the server's answer.
			if (!MidaLor.isLoggedInAsGuest()) {

				if (MidaLor.isOfflineMode()) {

					// NOTE: the score is already cached locally above. Queue
					// the request and report completion right away.
					submitScoreDirect(leaderboardKey, score, new Date(), null);
					callSafely(TAG, listener, null);
				} else {
					submitScoreDirect(leaderboardKey, score, new Date(), listener);
				}

			} else {

				// for guests the score is only cached locally (saved above).
				callSafely(TAG, listener, null);
			}

		}
	}

	/**
	 * Does no initialization or login checks of its own; submitScore calls it only after those
	 * checks. The listener may be null.
	 */
	@SuppressWarnings("deprecation")
	public void submitScoreDirect(String leaderboardKey, int score, final Date date,
			final RaveCompletionListener listener) {
		// The body has the form {"leaderboard":{"score":n,"timestamp":t}}, with t from
		// toServerDate. If building it fails, the listener gets the error and nothing is queued or
		// mirrored.
		JSONObject reqObj = null;
		try {
			reqObj = new JSONObject().put("leaderboard",
					new JSONObject().put("score", score).put("timestamp", toServerDate(date)));
		} catch (JSONException e) {
			callSafely(TAG, listener, new RaveException(e));
			return;
		}

		JsonObjectRequest req = getServerGateway().createJSONPOSTRequest(
				String.format(PATH_ME_APPLICATION_LEADERBOARDS_SCORES, leaderboardKey), reqObj,
				new RaveServerGateway.RaveServerJSONResponseHandler() {
					@Override
					public void onResponse(JSONObject data, RaveException error) {
						callSafely(TAG, listener, error);
					}
				});

		// The retry policy is set before queueing, so it governs this request from its first
		// attempt.
		req.setRetryPolicy(this.getPersistentRetryPolicy());

		MidaLor.getManager().getServerGateway().queueRequest(req);

		// Also submit the score to the chosen "Achievements"
		// mirror plugin.
		List<String> pluginNames = RaveSettings.getAsList(RaveSettings.DataMirror.Achievements);
		// Mirroring runs right after queueing, without waiting for the server. Each plugin gets a
		// null listener, so mirror results never reach the caller. A listed name with no matching
		// plugin is logged and skipped.
		if (pluginNames != null) {
			for (String pluginKeyName : pluginNames) {
				RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager
						.getConnectPlugin(pluginKeyName);
				if (plugin == null) {
					RaveLog.e(TAG, "Listed mirror plugin for leaderboards is not found ["
							+ pluginKeyName + "]");
				} else {
					plugin.mirrorSubmitScore(leaderboardKey, score, null);
				}
			}
		}

	}

	public void updateGlobalScores(String leaderboardKey, int page, int pageSize,
			RaveCompletionListener listener) {
		assertInitialized();

		MidaLor.getManager().getMeManager()
				.setOperationCallback(createCompletionCallback(TAG, listener));
		// The final false selects global scores; updateFriendsScores passes true for friends.
		MidaLor.getManager().getMeManager().getLeaderboardScores(leaderboardKey, page, pageSize, false);
	}

	public List<RaveScore> getGlobalScores(String leaderboardKey, int page, int pageSize) {
		assertInitialized();
		RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
		// Selects by page and page size only: the user id, score and adjacent slots are left at
		// null or -1. The final false means global rather than friends.
		LeaderboardView view = cache.loadLeaderboardView(leaderboardKey, page, pageSize, null, -1, -1, false);

		return postProcess(leaderboardKey, view);
	}

	public void updateFriendsScores(String leaderboardKey, int page, int pageSize,
			RaveCompletionListener listener) {
		assertInitialized();

		MidaLor.getManager().getMeManager()
				.setOperationCallback(createCompletionCallback(TAG, listener));
		MidaLor.getManager().getMeManager().getLeaderboardScores(leaderboardKey, page, pageSize, true);
	}

	public List<RaveScore> getFriendsScores(String leaderboardKey, int page, int pageSize) {
		assertInitialized();
		RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
		LeaderboardView view = cache.loadLeaderboardView(leaderboardKey, page, pageSize, null, -1, -1, true);

		return postProcess(leaderboardKey, view);
	}

	public void updateMyGlobalScores(String leaderboardKey, int pageSize,
			RaveCompletionListener listener) {
		assertInitialized();
		String uuid = getCachedRaveID();
		MidaLor.getManager().getMeManager()
				.setOperationCallback(createCompletionCallback(TAG, listener));
		// A guest with no cached high score for this key falls back to the lookup by cached user
		// id, the same one registered users get.
		if (MidaLor.isLoggedInAsGuest()) {
			// for guests look up the page around the locally cached high score
			Integer highScore = MidaLor.getManager().getMeManager().getCache()
					.getHighScore(leaderboardKey);
			if (highScore != null) {
				MidaLor.getManager().getMeManager()
						.getLeaderboardScoresForScore(leaderboardKey, highScore, pageSize);
			} else {
				MidaLor.getManager().getMeManager()
						.getLeaderboardScoresForUser(leaderboardKey, uuid, pageSize, false);
			}
		} else {
			// for registered users, fetch the page around the user's own score.
			MidaLor.getManager().getMeManager()
					.getLeaderboardScoresForUser(leaderboardKey, uuid, pageSize, false);
		}
	}

	/**
	 * Follows the branching of updateMyGlobalScores, so the cache is read with the same selector
	 * (high score or user id) that the update requested. The page is passed as -1 together with
	 * the given page size.
	 */
	public List<RaveScore> getMyGlobalScores(String leaderboardKey, int pageSize) {
		assertInitialized();
		String uuid = getCachedRaveID();
		RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();

		LeaderboardView view;
		if (MidaLor.isLoggedInAsGuest()) {
			// for guests load the page around the locally cached high score
			Integer highScore = MidaLor.getManager().getMeManager().getCache()
					.getHighScore(leaderboardKey);
			if (highScore != null) {
				view = cache.loadLeaderboardView(leaderboardKey, -1, pageSize, null, highScore, -1, false);
			} else {
				view = cache.loadLeaderboardView(leaderboardKey, -1, pageSize, uuid, -1, -1, false);
			}
		} else {
			// for registered users, load the page around the user's own score.
			view = cache.loadLeaderboardView(leaderboardKey, -1, pageSize, uuid, -1, -1, false);
		}

		return postProcess(leaderboardKey, view);
	}

	/**
	 * Friends lookups always select by the cached user id, even for guests, with no high-score
	 * fallback.
	 */
	public void updateMyFriendsScores(String leaderboardKey, int pageSize,
			RaveCompletionListener listener) {
		assertInitialized();
		String uuid = getCachedRaveID();
		MidaLor.getManager().getMeManager()
				.setOperationCallback(createCompletionCallback(TAG, listener));
		MidaLor.getManager().getMeManager().getLeaderboardScoresForUser(leaderboardKey, uuid, pageSize, true);
	}

	public List<RaveScore> getMyFriendsScores(String leaderboardKey, int pageSize) {
		assertInitialized();
		String uuid = getCachedRaveID();
		RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();

		LeaderboardView view = cache.loadLeaderboardView(leaderboardKey, -1, pageSize, uuid, -1, -1, true);

		return postProcess(leaderboardKey, view);
	}

	public void updateMyGlobalScoresAdjacent(String leaderboardKey, int adjacent,
			RaveCompletionListener listener) {
		assertInitialized();
		String uuid = getCachedRaveID();
		MidaLor.getManager().getMeManager()
				.setOperationCallback(createCompletionCallback(TAG, listener));
		if (MidaLor.isLoggedInAsGuest()) {
			// for guests look up the scores around the locally cached high score
			Integer highScore = MidaLor.getManager().getMeManager().getCache()
					.getHighScore(leaderboardKey);
			if (highScore != null) {
				MidaLor.getManager().getMeManager()
						.getLeaderboardScoresForScoreAdjacent(leaderboardKey, highScore, adjacent);
			} else {
				MidaLor.getManager().getMeManager()
						.getLeaderboardScoresForUserAdjacent(leaderboardKey, uuid, adjacent, false);
			}
		} else {
			// for registered users, fetch the scores around the user's own score.
			MidaLor.getManager().getMeManager()
					.getLeaderboardScoresForUserAdjacent(leaderboardKey, uuid, adjacent, false);
		}
	}

	/**
	 * Adjacent reads pass -1 for both page and page size and give the adjacent count instead. The
	 * choice of selector matches updateMyGlobalScoresAdjacent.
	 */
	public List<RaveScore> getMyGlobalScoresAdjacent(String leaderboardKey, int adjacent) {
		assertInitialized();
		String uuid = getCachedRaveID();
		RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();

		LeaderboardView view;
		if (MidaLor.isLoggedInAsGuest()) {
			// for guests load the scores around the locally cached high score
			Integer highScore = MidaLor.getManager().getMeManager().getCache()
					.getHighScore(leaderboardKey);
			if (highScore != null) {
				view = cache.loadLeaderboardView(leaderboardKey, -1, -1, null, highScore, adjacent, false);
			} else {
				view = cache.loadLeaderboardView(leaderboardKey, -1, -1, uuid, -1, adjacent, false);
			}
		} else {
			// for registered users, load the scores around the user's own score.
			view = cache.loadLeaderboardView(leaderboardKey, -1, -1, uuid, -1, adjacent, false);
		}

		return postProcess(leaderboardKey, view);
	}

	public void updateMyFriendsScoresAdjacent(String leaderboardKey, int adjacent,
			RaveCompletionListener listener) {
		assertInitialized();
		String uuid = getCachedRaveID();
		MidaLor.getManager().getMeManager()
				.setOperationCallback(createCompletionCallback(TAG, listener));
		MidaLor.getManager().getMeManager()
				.getLeaderboardScoresForUserAdjacent(leaderboardKey, uuid, adjacent, true);
	}

	public List<RaveScore> getMyFriendsScoresAdjacent(String leaderboardKey, int adjacent) {
		assertInitialized();
		String uuid = getCachedRaveID();
		RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();

		LeaderboardView view = cache.loadLeaderboardView(leaderboardKey, -1, -1, uuid, -1, adjacent, true);

		return postProcess(leaderboardKey, view);
	}

	/**
	 * A null view gives an empty list that stays empty, because injecting into an empty page needs
	 * a view on page 1.
	 */
	private List<RaveScore> postProcess(String leaderboardKey, LeaderboardView view) {

		List<RaveScore> scores;

		if (view != null) {
			scores = convert(view.getScoreList());
		} else {
			scores = new ArrayList<RaveScore>();
		}

		injectLocalGlobalScore(leaderboardKey, view, scores);
		return scores;
	}

	/**
	 * Every element becomes a RaveScoreImpl. removeScore and injectScore cast list elements to
	 * that type, so the lists they edit come only from here or from createFakeScore. A null input
	 * gives an empty list.
	 */
	private List<RaveScore> convert(List<Score> scores) {
		ArrayList<RaveScore> raveScores = new ArrayList<RaveScore>(scores != null ? scores.size() : 0);
		if (scores != null) {
			for (Score s : scores) {
				raveScores.add(new RaveScoreImpl(s));
			}
		}
		return raveScores;
	}

	// =================================================================================
	// SCORE INJECTION
	// =================================================================================

	private boolean scoreIsBetter(boolean ascending, int left, int right) {
		// True when left ranks at least as well as right: left <= right on ascending boards, left
		// >= right otherwise, so ties count as better. Example: descending, 90 vs 80 is true;
		// ascending, 90 vs 80 is false.
		boolean result = true;

		if (ascending) {
			if (right < left) {
				result = false;
			}
		} else {
			if (left < right) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Edits the scores list in place. It returns early when the board or its cached high score is
	 * missing. For registered users it acts only when their own entry is on the page and the local
	 * score is at least as good; guests always attempt it. The page can still end up unchanged
	 * when the local score falls outside it.
	 */
	private void injectLocalGlobalScore(String leaderboardKey, LeaderboardView view, List<RaveScore> scores) {
		RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
		Leaderboard lb = cache.loadLeaderboardByKey(leaderboardKey);
		String myRaveId = getCachedRaveID();
		// Guest entries are matched by the same fixed id that createFakeScore gives to guest
		// entries.
		if (MidaLor.isLoggedInAsGuest()) {
			myRaveId = "00000000000000000000000000000000";
		}

		if (lb == null) {
			return;
		}

		Integer localScore = lb.getHighScore();
		if (localScore == null) {
			return;
		}

		int idx = 0;
		int myScoreInViewIdx = -1;
		Integer myScoreInView = null;
		boolean inject = false;
		boolean removedOnPage = false;

		// Iterate through the view of scores.
		// Set highScore to the best score on the page.
		// Also find the user's own score on this page and see if we should
		// remove it.

		int highScore = 0;
		// The best-on-page value starts at 0 on descending boards and at Integer.MAX_VALUE on
		// ascending ones. An empty page leaves it there, so on page 1 an ascending local score, or
		// a descending one of at least 0, goes to the top.
		boolean isAscending = lb.getIsAsc();

		if (isAscending) {
			highScore = Integer.MAX_VALUE;
		}

		for (RaveScore s : scores) {
			if (scoreIsBetter(isAscending, s.getScore(), highScore)) {
				highScore = s.getScore();
			}

			// If the user appears more than once, the last match wins.
			if (s.getUserRaveId().equals(myRaveId)) {
				myScoreInView = s.getScore();
				myScoreInViewIdx = idx;
			}

			idx++;
		}

		// If the view holds the user's score and the local score is better,
		// the server's entry is replaced by the local one.
		if (myScoreInView != null) {
			// Because ties count as better, an equal local score still replaces the server's
			// entry. The removal also moves later entries up by one position.
			if (scoreIsBetter(isAscending, localScore, myScoreInView)) {
				removeScore(myScoreInViewIdx, scores);
				inject = true;
				removedOnPage = true;
			}
		}

		// For guests, we should always inject something.
		if (MidaLor.isLoggedInAsGuest()) {
			inject = true;
		}

		// Page-1 example on a descending board with page size 3: entries 50(1), 40(2), 30(3) and
		// local 60. Every entry shifts down one place, 60 goes in at index 0 with position 1, and
		// 30 is dropped because the page was full and nothing had been removed.
		if (inject) {

			// On the first page a local score better than every listed one
			// goes to the top.
			if (view != null && view.getQPage() != null && view.getQPage().intValue() == 1
					&& scoreIsBetter(isAscending, localScore, highScore)) {
				// On page 1 the fake entry takes position 1 at index 0. If the user's own entry
				// was already removed, the list is one short, so nothing is dropped. Otherwise the
				// last entry of a full page is dropped to keep the page size.
				injectScore(localScore, 1, scores, 0, !removedOnPage && scores.size() >= view.getQPageSize().intValue());
			} else {
				// Otherwise see if the local score fits into this page.

				int index = 0;
				int lastScore = 0;
				int position = 0;
				boolean injectBetween = false;

				// Finds the first entry after index 0 that the local score beats while not beating
				// the entry before it; index 0 itself is never chosen here. On a break, index and
				// position point at that entry. Otherwise index ends at the list size and position
				// holds the last entry's position, or 0 for an empty list. Example, descending:
				// 50(4), 40(5), 30(6) with local 45 stops at index 1, position 5.
				for (RaveScore s : scores) {
					position = s.getPosition();

					if (index > 0) {
						if (!scoreIsBetter(isAscending, localScore, lastScore)) {

							// Inject between scores only if we're better than
							// the current index
							// We have already made sure that we aren't better
							// than the previous one, so any score that we're
							// better than now is where we should be injected.
							if (scoreIsBetter(isAscending, localScore, s.getScore())) {
								// we are between current and previous score
								injectBetween = true;
								break;
							}
						}
					}

					lastScore = s.getScore();
					index++;
				}

				if (injectBetween) {
					// The new score isn't high enough to be the first place.
					// Inject it between two other scores.
					boolean isFull = scores.size() >= view.getQPageSize().intValue();
					injectScore(localScore, position, scores, index, isFull);
				} else {
					// Reached when no slot was found. If the user's own entry was removed, the
					// local score still goes back on the page: first, when it beats the page's
					// best, or else after the last entry with the next position. Nothing is
					// dropped in either case.
					if (removedOnPage) {

						if (scoreIsBetter(isAscending, localScore, highScore)) {
							injectScore(localScore, scores.isEmpty() ? 1 : scores.get(0).getPosition(), scores, 0, false);
							return;
						} else {

							injectScore(localScore, position + 1, scores, index, false);
							return;
						}
					}

					// when all else fails, don't inject the score since the
					// local score doesn't fit in this page.
				}
			}

		}
	}

	/**
	 * Later positions are decremented first and then the entry is removed. For example, removing
	 * index 1 from positions 4, 5, 6 leaves 4, 5.
	 */
	private void removeScore(int index, List<RaveScore> scores) {
		for (int i = index + 1; i < scores.size(); i++) {
			RaveScore s = scores.get(i);
			RaveScoreImpl sc = (RaveScoreImpl) s;
			sc.overridePosition(s.getPosition() - 1);
		}

		scores.remove(index);
	}

	/**
	 * Shifts every position from index onward up by one, inserts the fake entry at index with the
	 * given position, and, when removeLast is true, drops the final entry to keep the page size.
	 */
	private void injectScore(Integer score, Integer position, List<RaveScore> scores, int index,
							 boolean removeLast) {

		for (int i = index; i < scores.size(); i++) {
			RaveScore s = scores.get(i);
			RaveScoreImpl sc = (RaveScoreImpl) s;
			sc.overridePosition(s.getPosition() + 1);
		}

		scores.add(index, createFakeScore(score, position));

		if (removeLast) {
			scores.remove(scores.size() - 1);
		}
	}

	/**
	 * Both Long slots of the Score are -1 for injected entries. Guests get the fixed guest id, the
	 * name "Guest" and an empty picture. Registered users get the current user's details, or the
	 * cached meta user's id and display name with an empty picture when there is no current user.
	 */
	private RaveScore createFakeScore(int score, int position) {
		RaveScoreImpl impl;

		if (MidaLor.isLoggedInAsGuest()) {
			impl = new RaveScoreImpl(new Score(Long.valueOf(-1), "00000000000000000000000000000000",
					"Guest", "", score, position, Long.valueOf(-1)));

		} else {
			RaveUser currentUser = MidaLor.getCurrentUser();

			if (currentUser != null) {
				impl = new RaveScoreImpl(new Score(Long.valueOf(-1), currentUser.getRaveId(),
						currentUser.getDisplayName(), currentUser.getPictureURL(), score,
						position, Long.valueOf(-1)));
			} else {
				String myRaveId = getCachedRaveID();
				String myDisplayName = getCachedDisplayName();
				impl = new RaveScoreImpl(new Score(Long.valueOf(-1), myRaveId, myDisplayName,
						"", score, position, Long.valueOf(-1)));
			}
		}

		return impl;
	}

	// =================================================================================
	// INDIVIDUAL LEADERBOARD INFO
	// =================================================================================

	public Integer getHighScore(String leaderboardKey) {
		// This and the two position getters below look the board up through getLeaderboard, which
		// rebuilds the wrapper list from the cache. They return null for an unknown key.
		assertInitialized();
		RaveLeaderboard leaderboard = this.getLeaderboard(leaderboardKey);
		return leaderboard != null ? leaderboard.getHighScore() : null;
	}

	public Integer getGlobalPosition(String leaderboardKey) {
		assertInitialized();
		RaveLeaderboard leaderboard = this.getLeaderboard(leaderboardKey);
		return leaderboard != null ? leaderboard.getGlobalPosition() : null;
	}

	public Integer getFriendsPosition(String leaderboardKey) {
		assertInitialized();
		RaveLeaderboard leaderboard = this.getLeaderboard(leaderboardKey);
		return leaderboard != null ? leaderboard.getFriendsPosition() : null;
	}

	// =================================================================================
	// UTILITY
	// =================================================================================

	private String getCachedRaveID() {
		// Reads the meta user held by the authentication manager, cast to RaveCoreAuthentication.
		// Returns null when there is no meta user.
		RaveMetaUser metaUser = ((RaveCoreAuthentication) MidaLor.authenticationManager)
				.getMetaUser();
		return (metaUser == null) ? null : metaUser.getRaveId();
	}

	private String getCachedDisplayName() {
		RaveMetaUser metaUser = ((RaveCoreAuthentication) MidaLor.authenticationManager)
				.getMetaUser();
		return (metaUser == null) ? null : metaUser.getDisplayName();
	}

}
