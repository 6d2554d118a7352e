/*
 * Wraps one cached leaderboard record for the public API. Key, name, description, sort order, high
 * score and positions are read straight from the held record. Every score query, refresh and
 * submission is forwarded to MidaLor.leaderboardsManager with this board's key. The get methods
 * return what that manager reads from the local cache, and each update method asks it to refresh
 * the same view and reports through the listener.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveLeaderboard;
import co.midalor.sdk.core.RaveScore;
import co.midalor.sdk.internal.dao.Leaderboard;

import java.util.List;

public class RaveLeaderboardImpl implements RaveLeaderboard {
	/**
	 * Held as passed in and never reloaded here; RaveLeaderboardsManagerImpl.getLeaderboards
	 * builds new wrappers from the cache on each call.
	 */
	private Leaderboard daoLeaderboard;

	public RaveLeaderboardImpl(Leaderboard daoLeaderboard) {
		this.daoLeaderboard = daoLeaderboard;
	}

	public String getKey() {
		return daoLeaderboard.getKey();
	}

	public String getDesc() {
		return daoLeaderboard.getDescription();
	}

	public String getName() {
		return daoLeaderboard.getName();
	}

	public Integer getSorter() {
		return daoLeaderboard.getSorter();
	}

	/**
	 * Methods come in pairs: a get reads the cached page through the manager, and the update with
	 * the same arguments asks the manager to refresh that page and calls the listener when done.
	 */
	public List<RaveScore> getGlobalScores(int page, int pageSize) {
		return MidaLor.leaderboardsManager.getGlobalScores(getKey(), page, pageSize);
	}

	public void updateGlobalScores(int page, int pageSize, RaveCompletionListener listener) {
		MidaLor.leaderboardsManager.updateGlobalScores(getKey(), page, pageSize, listener);
	}

	public List<RaveScore> getFriendsScores(int page, int pageSize) {
		return MidaLor.leaderboardsManager.getFriendsScores(getKey(), page, pageSize);
	}

	public void updateFriendsScores(int page, int pageSize, RaveCompletionListener listener) {
		MidaLor.leaderboardsManager.updateFriendsScores(getKey(), page, pageSize, listener);
	}

	/**
	 * The My variants take no page number. The manager selects the user's own entry by the cached
	 * id, and for guests on the global board by the cached high score.
	 */
	public List<RaveScore> getMyGlobalScores(int pageSize) {
		return MidaLor.leaderboardsManager.getMyGlobalScores(getKey(), pageSize);
	}

	public void updateMyGlobalScores(int pageSize, RaveCompletionListener listener) {
		MidaLor.leaderboardsManager.updateMyGlobalScores(getKey(), pageSize, listener);
	}

	public List<RaveScore> getMyFriendsScores(int pageSize) {
		return MidaLor.leaderboardsManager.getMyFriendsScores(getKey(), pageSize);
	}

	public void updateMyFriendsScores(int pageSize, RaveCompletionListener listener) {
		MidaLor.leaderboardsManager.updateMyFriendsScores(getKey(), pageSize, listener);
	}

	/**
	 * The Adjacent variants pass the adjacent count in place of a page size.
	 */
	public List<RaveScore> getMyGlobalScoresAdjacent(int adjacent) {
		return MidaLor.leaderboardsManager.getMyGlobalScoresAdjacent(getKey(), adjacent);
	}

	public void updateMyGlobalScoresAdjacent(int adjacent, RaveCompletionListener listener) {
		MidaLor.leaderboardsManager.updateMyGlobalScoresAdjacent(getKey(), adjacent, listener);
	}

	public List<RaveScore> getMyFriendsScoresAdjacent(int adjacent) {
		return MidaLor.leaderboardsManager.getMyFriendsScoresAdjacent(getKey(), adjacent);
	}

	public void updateMyFriendsScoresAdjacent(int adjacent, RaveCompletionListener listener) {
		MidaLor.leaderboardsManager.updateMyFriendsScoresAdjacent(getKey(), adjacent, listener);
	}

	/**
	 * The manager caches the score locally before anything else, and reports success at once for
	 * guests and for offline users.
	 */
	public void submitScore(int score, RaveCompletionListener listener) {
		MidaLor.leaderboardsManager.submitScore(getKey(), score, listener);
	}

	public Integer getGlobalPosition() {
		return daoLeaderboard.getGlobalPosition();
	}

	public Integer getHighScore() {
		return daoLeaderboard.getHighScore();
	}

	/**
	 * The friends position is taken from the record's contacts position.
	 */
	public Integer getFriendsPosition() {
		return daoLeaderboard.getContactsPosition();
	}

	public boolean isAscending() {
		return daoLeaderboard.getIsAsc();
	}

}
