package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.List;

/**
 * Contract behind RaveLeaderboards; every score query takes the leaderboard key as its first
 * argument.
 */
public interface RaveLeaderboardsManager {
	/**
	 * Asks the Leaderboards Manager to update the leaderboard list from the server asynchronously.
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	void updateLeaderboards(RaveCompletionListener completionListener);
	
	/**
	 * Gets a cached list of currently open/available leaderboards
	 * @return array of leaderboards
	 */	
	List<RaveLeaderboard> getLeaderboards();
	
	/**
	 * Asks the Leaderboards Manager to update a specific leaderboard's metadata. Modifies the leaderboard in the getLeaderboards() list.
	 * @param key The leaderboard key UUID to update
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	void updateLeaderboard(String key, RaveCompletionListener completionListener);
	
	/**
	 * Gets a Leaderboard by ID.
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @return Leaderboard or null if not found
	 */
	RaveLeaderboard getLeaderboard(String leaderboardKey);
	
	/**
	 * Sends a score to the users rank on a specific leaderboard.
	 * @param leaderboardKey The leaderboard key UUID to submit score on
	 * @param score The score to submit
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	void submitScore(String leaderboardKey, int score, RaveCompletionListener completionListener);
	
	/**
	 * Updates leaderboard scores for the "global" leaderboard
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @param page the page being requested. 0 = first page
	 * @param pageSize the size of the page
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	void updateGlobalScores(String leaderboardKey, int page, int pageSize, RaveCompletionListener completionListener);

	/**
	 * Returns a list of scores from a specific leaderboard. 
	 * Call updateGlobalScores to the refresh the list of scores.
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @return array of leaderboard scores
	 */
	List<RaveScore> getGlobalScores(String leaderboardKey, int page, int pageSize);
	
	/**
	 * Updates leaderboard scores for the "friends" variant of the leaderboard
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @param page the page being requested. 0 = first page
	 * @param pageSize the size of the page
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	void updateFriendsScores(String leaderboardKey, int page, int pageSize, RaveCompletionListener completionListener);

	/**
	 * Returns a list of scores from a specific leaderboard. 
	 * Call updateFriendsScores to refresh the list of scores.
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @return array of leaderboard scores
	 */
	List<RaveScore> getFriendsScores(String leaderboardKey, int page, int pageSize);
	
	/**
	 * Gets the current user's global leaderboard scores
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @param pageSize The number of aggregate scores back (and forward) to request
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	void updateMyGlobalScores(String leaderboardKey, int pageSize, RaveCompletionListener completionListener);

	/**
	 * Gets the cached current user's global leaderboard scores
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @return array of leaderboard scores
	 */
	List<RaveScore> getMyGlobalScores(String leaderboardKey, int pageSize);

	/**
	 * Gets the current user's friends leaderboard scores
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @param pageSize The number of aggregate scores back (and forward) to request
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	void updateMyFriendsScores(String leaderboardKey, int pageSize, RaveCompletionListener completionListener);

	/**
	 * Gets the current user's cached friends leaderboard scores
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @return array of leaderboard scores
	 */
	List<RaveScore> getMyFriendsScores(String leaderboardKey, int pageSize);

	/**
	 * Gets the current user's global leaderboard scores centered via adjacent score
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @param adjacent The adjacent score
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	void updateMyGlobalScoresAdjacent(String leaderboardKey, int adjacent, RaveCompletionListener completionListener);

	/**
	 * Gets the cached current user's global leaderboard scores centered via adjacent score
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @return array of leaderboard scores
	 */
	List<RaveScore> getMyGlobalScoresAdjacent(String leaderboardKey, int adjacent);

	/**
	 * Gets the current user's friends leaderboard scores centered via adjacent score
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @param adjacent The adjacent score
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	void updateMyFriendsScoresAdjacent(String leaderboardKey, int adjacent, RaveCompletionListener completionListener);

	/**
	 * Gets the current user's cached friends leaderboard scores centered via adjacent score
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @param adjacent The adjacent score
	 * @return array of leaderboard scores
	 */
	List<RaveScore> getMyFriendsScoresAdjacent(String leaderboardKey, int adjacent);
	
	/**
	 * Returns the user's high score for a specific leaderboard
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @return The user's high score or null if user has no high score
	 */
	Integer getHighScore(String leaderboardKey);
	
	/**
	 * Returns the user's ranking against all other players based on a specific leaderboard's score
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @return The user's leaderboard ranking or null if user has no high score
	 */
	Integer getGlobalPosition(String leaderboardKey);
	
	/**
	 * Returns the user's ranking against all friends based on a specific leaderboard's score
	 * @param leaderboardKey The leaderboard key UUID to search by
	 * @return The user's leaderboard ranking or null if user has no high score
	 */
	Integer getFriendsPosition(String leaderboardKey);
}
