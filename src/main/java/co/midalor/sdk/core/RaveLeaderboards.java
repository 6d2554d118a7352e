package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

import java.util.List;

/**
 * Static facade over MidaLor.leaderboardsManager; that field must be set before any call.
 */
public class RaveLeaderboards {
	/**
	 * Asks the Leaderboards Manager to update the leaderboard list from the server asynchronously.
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void updateLeaderboards(RaveCompletionListener completionListener) {
		// Asynchronous; getLeaderboards sees the new list only after the listener fires.
		MidaLor.leaderboardsManager.updateLeaderboards(completionListener);
	}
	
	/**
	 * Gets a cached list of currently open/available leaderboards
	 * @return array of leaderboards
	 */		
	public static List<RaveLeaderboard> getLeaderboards() {
		// Returns the cached list and never waits for the server.
		return MidaLor.leaderboardsManager.getLeaderboards();
	}
	
	/**
	 * Asks the Leaderboards Manager to update a specific leaderboard's metadata. Modifies the leaderboard in the getLeaderboards() list.
	 * @param key The leaderboard key UUID to update
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void updateLeaderboard(String key, RaveCompletionListener completionListener) {
		// Updates the entry already held in the getLeaderboards list rather than adding a new
		// object.
		MidaLor.leaderboardsManager.updateLeaderboard(key, completionListener);
	}
	
	/**
	 * Gets a Leaderboard by ID.
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @return Leaderboard or null if not found
	 */
	public static RaveLeaderboard getLeaderboard(String leaderboardKey) {
		// Local lookup; returns null for keys not yet loaded.
		return MidaLor.leaderboardsManager.getLeaderboard(leaderboardKey);
	}
	
	/**
	 * Sends a score to the users rank on a specific leaderboard.
	 * @param leaderboardKey The leaderboard key UUID to submit score on
	 * @param score The score to submit
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void submitScore(String leaderboardKey, int score, RaveCompletionListener completionListener) {
		// Completion, including any rejection, arrives through the listener.
		MidaLor.leaderboardsManager.submitScore(leaderboardKey, score, completionListener);
	}
	
	/**
	 * Updates leaderboard scores for the "global" leaderboard
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @param page the page being requested. 0 = first page
	 * @param pageSize the size of the page
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void updateGlobalScores(String leaderboardKey, int page, int pageSize, RaveCompletionListener completionListener) {
		// The page is 0-based; the same page and pageSize must be passed to getGlobalScores to
		// read the result.
		MidaLor.leaderboardsManager.updateGlobalScores(leaderboardKey, page, pageSize, completionListener);
	}

	/**
	 * Returns a list of scores from a specific leaderboard. 
	 * Call updateGlobalScores to the refresh the list of scores.
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @return array of leaderboard scores
	 */
	public static List<RaveScore> getGlobalScores(String leaderboardKey, int page, int pageSize) {
		// Reads the page cached by updateGlobalScores with matching page and pageSize.
		return MidaLor.leaderboardsManager.getGlobalScores(leaderboardKey, page, pageSize);
	}
	
	/**
	 * Updates leaderboard scores for the "friends" variant of the leaderboard
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @param page the page being requested. 0 = first page
	 * @param pageSize the size of the page
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void updateFriendsScores(String leaderboardKey, int page, int pageSize, RaveCompletionListener completionListener) {
		// The page is 0-based; read it back with getFriendsScores using the same arguments.
		MidaLor.leaderboardsManager.updateFriendsScores(leaderboardKey, page, pageSize, completionListener);
	}

	/**
	 * Returns a list of scores from a specific leaderboard. 
	 * Call updateFriendsScores to refresh the list of scores.
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @return array of leaderboard scores
	 */
	public static List<RaveScore> getFriendsScores(String leaderboardKey, int page, int pageSize) {
		// Reads only what updateFriendsScores cached for this page.
		return MidaLor.leaderboardsManager.getFriendsScores(leaderboardKey, page, pageSize);
	}
	
	/**
	 * Gets the current user's global leaderboard scores
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @param pageSize The number of aggregate scores back (and forward) to request
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void updateMyGlobalScores(String leaderboardKey, int pageSize, RaveCompletionListener completionListener) {
		// pageSize counts the scores on each side of the user, so 5 asks for up to 5 before and 5
		// after.
		MidaLor.leaderboardsManager.updateMyGlobalScores(leaderboardKey, pageSize, completionListener);
	}

	/**
	 * Gets the current user's cached global leaderboard scores
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @return array of leaderboard scores
	 */
	public static List<RaveScore> getMyGlobalScores(String leaderboardKey, int pageSize) {
		// Pass the same pageSize used in updateMyGlobalScores.
		return MidaLor.leaderboardsManager.getMyGlobalScores(leaderboardKey, pageSize);
	}

	/**
	 * Gets the current user's friends leaderboard scores
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @param pageSize The number of aggregate scores back (and forward) to request
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void updateMyFriendsScores(String leaderboardKey, int pageSize, RaveCompletionListener completionListener) {
		// pageSize counts scores each side of the user, as in updateMyGlobalScores.
		MidaLor.leaderboardsManager.updateMyFriendsScores(leaderboardKey, pageSize, completionListener);
	}

	/**
	 * Gets the current user's cached friends leaderboard scores
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @return array of leaderboard scores
	 */
	public static List<RaveScore> getMyFriendsScores(String leaderboardKey, int pageSize) {
		// Pass the same pageSize used in updateMyFriendsScores.
		return MidaLor.leaderboardsManager.getMyFriendsScores(leaderboardKey, pageSize);
	}

	/**
	 * Gets the current user's global leaderboard scores centered via adjacent score
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @param adjacent The adjacent score
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void updateMyGlobalScoresAdjacent(String leaderboardKey, int adjacent, RaveCompletionListener completionListener) {
		// adjacent sets the window of scores centred on the user.
		MidaLor.leaderboardsManager.updateMyGlobalScoresAdjacent(leaderboardKey, adjacent, completionListener);
	}

	/**
	 * Gets the cached current user's global leaderboard scores centered via adjacent score
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @return array of leaderboard scores
	 */
	public static List<RaveScore> getMyGlobalScoresAdjacent(String leaderboardKey, int adjacent) {
		// Pass the same adjacent value used in the update call.
		return MidaLor.leaderboardsManager.getMyGlobalScoresAdjacent(leaderboardKey, adjacent);
	}

	/**
	 * Gets the current user's friends leaderboard scores centered via adjacent score
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @param adjacent The adjacent score
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void updateMyFriendsScoresAdjacent(String leaderboardKey, int adjacent, RaveCompletionListener completionListener) {
		// Friends counterpart of updateMyGlobalScoresAdjacent.
		MidaLor.leaderboardsManager.updateMyFriendsScoresAdjacent(leaderboardKey, adjacent, completionListener);
	}

	/**
	 * Gets the current user's cached friends leaderboard scores centered via adjacent score
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @param adjacent The adjacent score
	 * @return array of leaderboard scores
	 */
	public static List<RaveScore> getMyFriendsScoresAdjacent(String leaderboardKey, int adjacent) {
		// Pass the same adjacent value used in the update call.
		return MidaLor.leaderboardsManager.getMyFriendsScoresAdjacent(leaderboardKey, adjacent);
	}
	
	/**
	 * Returns the user's high score for a specific leaderboard
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @return The user's high score or null if user has no high score
	 */
	public static Integer getHighScore(String leaderboardKey) {
		// Null means no high score, so unboxing it to int throws.
		return MidaLor.leaderboardsManager.getHighScore(leaderboardKey);
	}
	
	/**
	 * Returns the user's ranking against all other players based on a specific leaderboard's score
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @return The user's leaderboard ranking or null if user has no high score
	 */
	public static Integer getGlobalPosition(String leaderboardKey) {
		// Null when the user has no score; check before unboxing.
		return MidaLor.leaderboardsManager.getGlobalPosition(leaderboardKey);
	}
	
	/**
	 * Returns the user's ranking against all friends based on a specific leaderboard's score
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @return The user's leaderboard ranking or null if user has no high score
	 */
	public static Integer getFriendsPosition(String leaderboardKey) {
		// Null when the user has no score; check before unboxing.
		return MidaLor.leaderboardsManager.getFriendsPosition(leaderboardKey);
	}
}
