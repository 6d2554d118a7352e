package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.List;

/**
 * A single leaderboard plus its score queries. Position and score getters return Integer and may
 * be null.
 */
public interface RaveLeaderboard {
	/**
	 * Returns the key for this leaderboard.
	 */
	public String getKey();
	
	/**
	 * Returns the name for this leaderboard.
	 */
	public String getName();

	/**
	 * Returns the description for this leaderboard.
	 */
	public String getDesc();
	
	/**
	 * Returns the user's high score for this leaderboard.
	 */
	public Integer getHighScore();
	
	/**
	 * Returns the user's ranking against all friends for this leaderboard.
	 */
	public Integer getFriendsPosition();
	
	/**
	 * Returns the user's ranking against all other players for this leaderboard.
	 */
	public Integer getGlobalPosition();
	
	/**
	 * Returns the sort order.
	 */
	public Integer getSorter();
	
	/**
	 * Returns whether or not this leaderboard uses ascending score sorting.
	 */
	public boolean isAscending();
	
	/**
	 * Submits a score to the leaderboard.
	 * @param score score achieved in this submission
	 */
	public void submitScore(int score, RaveCompletionListener completionListener);

	/**
	 * Updates leaderboard scores for Friends leader board
	 * @param page the page being requested. 0 = first page
	 * @param pageSize the size of the page
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public void updateFriendsScores(int page, int pageSize, RaveCompletionListener completionListener);

	/**
	 * Updates leaderboard scores for the global leader board
	 * @param page the page being requested. 0 = first page
	 * @param pageSize the size of the page
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public void updateGlobalScores(int page, int pageSize, RaveCompletionListener completionListener);

	/**
	 * Returns an array of {@link RaveScore} objects identifying friend leaderboard scores
	 * @return array of {@link RaveScore} objects
	 */
	public List<RaveScore> getFriendsScores(int page, int pageSize);

	/**
	 * Returns an array of {@link RaveScore} objects identifying global leaderboard scores
	 * @return array of {@link RaveScore} objects
	 */
	public List<RaveScore> getGlobalScores(int page, int pageSize);
	
	/**
	 * Gets the current user's global leaderboard scores
	 * @param pageSize The number of aggregate scores back (and forward) to request
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public void updateMyGlobalScores(int pageSize, RaveCompletionListener completionListener);

	/**
	 * Gets the cached current user's global leaderboard scores
	 * @return array of leaderboard scores
	 */
	public List<RaveScore> getMyGlobalScores(int pageSize);
	
	/**
	 * Gets the current user's friends leaderboard scores
	 * @param pageSize The number of aggregate scores back (and forward) to request
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public void updateMyFriendsScores(int pageSize, RaveCompletionListener completionListener);

	/**
	 * Gets the current user's cached friends leaderboard scores
	 * @return array of leaderboard scores
	 */
	public List<RaveScore> getMyFriendsScores(int pageSize);

	/**
	 * Gets the current user's global leaderboard scores centered via adjacent score
	 * @param adjacent The adjacent score
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public void updateMyGlobalScoresAdjacent(int adjacent, RaveCompletionListener completionListener);

	/**
	 * Gets the cached current user's global leaderboard scores center via adjacent score
	 * @return array of leaderboard scores
	 */
	public List<RaveScore> getMyGlobalScoresAdjacent(int adjacent);

	/**
	 * Gets the current user's friends leaderboard scores centered via adjacent score
	 * @param adjacent The adjacent score
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public void updateMyFriendsScoresAdjacent(int adjacent, RaveCompletionListener completionListener);

	/**
	 * Gets the current user's cached friends leaderboard scores centered via adjacent score
	 * @return array of leaderboard scores
	 */
	public List<RaveScore> getMyFriendsScoresAdjacent(int adjacent);
}
