/*
 * Persists the signed-in user's cached data (users, achievements, leaderboards, leaderboard score
 * pages, gifts, gift requests, contacts, per-application friends and applications) through the
 * DaoSession that the session mediator supplies on every call. Most save methods reconcile a
 * server list with stored rows: they match by key or uuid, update or replace existing rows, insert
 * new ones and, in several cases, delete rows that are absent. Leaderboard views are keyed by
 * every parameter of a scores request, with -1 (NOT_SPECIFIED) for each absent number, so
 * loadLeaderboardView finds a view only when it gets the same values that saveLeaderboardView
 * parsed. Contacts and friends are User rows of FRIEND kind. They are linked to ContactSource rows
 * by user uuid and to UserApplication rows by user row id.
 */
package co.midalor.sdk.internal.cache;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveLeaderboards;
import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.sdk.internal.core.RaveContactImpl;
import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.dao.AchievementDao;
import co.midalor.sdk.internal.dao.Application;
import co.midalor.sdk.internal.dao.ApplicationDao;
import co.midalor.sdk.internal.dao.ContactSource;
import co.midalor.sdk.internal.dao.ContactSourceDao;
import co.midalor.sdk.internal.dao.DaoSession;
import co.midalor.sdk.internal.dao.Gift;
import co.midalor.sdk.internal.dao.GiftDao;
import co.midalor.sdk.internal.dao.GiftRequest;
import co.midalor.sdk.internal.dao.GiftRequestDao;
import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.dao.LeaderboardDao;
import co.midalor.sdk.internal.dao.LeaderboardView;
import co.midalor.sdk.internal.dao.LeaderboardViewDao;
import co.midalor.sdk.internal.dao.Resources;
import co.midalor.sdk.internal.dao.ResourcesDao;
import co.midalor.sdk.internal.dao.Score;
import co.midalor.sdk.internal.dao.ScoreDao;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.dao.UserApplication;
import co.midalor.sdk.internal.dao.UserApplicationDao;
import co.midalor.sdk.internal.dao.UserDao;
import co.midalor.sdk.internal.net.action.v2.enums.UserKind;
import co.midalor.sdk.internal.net.action.v2.me.GetLeaderboardScores;
import co.midalor.sdk.internal.net.action.v2.me.pojo.Contact;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookContact;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardScoresResponseEntity;
import co.midalor.util.logger.RaveLog;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class RaveMeCache {

	/**
	 * Stored in a leaderboard view's page, page size, adjacent and score columns when the
	 * request's query map lacks that parameter. Callers of loadLeaderboardView pass it for those
	 * same parameters to match such a view.
	 */
	public static final int NOT_SPECIFIED = -1;

	private static final String TAG = "RaveMeCache";
	/**
	 * Every DAO getter below asks this mediator for the session again on each call, so all reads
	 * and writes go to whichever session it currently returns.
	 */
	private RaveSessionMediator mMediator;

	public RaveMeCache(RaveSessionMediator mediator) {
		mMediator = mediator;
	}

	private UserDao getUserDao() {
		return mMediator.getDaoSession().getUserDao();
	}

	/**
	 * Writes by row id with insertOrReplace. When a row with the same uuid exists, its id and
	 * third-party id are copied into the incoming user first, so the replace overwrites that row
	 * instead of adding a second one, and it keeps the stored token. The kind is stored as the
	 * enum ordinal, so stored rows depend on the order of UserKind's constants.
	 */
	public void saveUser(UserKind kind, User user) {
		RaveLog.d(TAG, "Saving user (" + kind + ") [" + user.getUuid() + "]");

		User cachedUser = loadUserByUuid(user.getUuid());

		if (cachedUser != null) { // now we have to preserve some stuff
			RaveLog.d(TAG, "Found cached user " + cachedUser.getId());
			user.setId(cachedUser.getId());
			user.setThirdPartyId(cachedUser.getThirdPartyId());
		}
		user.setKind(kind.ordinal());
		getUserDao().insertOrReplace(user);
	}

	/**
	 * Copies only uuid, names, username state and image URL onto an existing row, so its id, kind
	 * and third-party fields stay as stored. An unknown uuid inserts the user exactly as given,
	 * with whatever kind it carries.
	 */
	public void saveUserPartial(User user) {
		RaveLog.d(TAG, "Saving user (partial) " + user.getUuid());
		User cachedUser = loadUserByUuid(user.getUuid());
		if (cachedUser != null) {
			cachedUser.setUuid(user.getUuid());
			cachedUser.setUsername(user.getUsername());
			cachedUser.setName(user.getName());
			cachedUser.setDisplayName(user.getDisplayName());
			cachedUser.setUsernameState(user.getUsernameState());
			cachedUser.setPImageUrl(user.getPImageUrl());
			cachedUser.update();
		} else {
			getUserDao().insert(user);
		}
	}

	/**
	 * Sets the token on the loaded row and goes through saveUser, which copies the row's own (just
	 * updated) third-party id back and forces the kind to ACTIVE. An unknown uuid only logs a
	 * warning.
	 */
	public void saveUserThirdPartyToken(String uuid, String token) {
		User user = loadUserByUuid(uuid);
		if (user == null) {
			RaveLog.w(TAG, "No user found for " + uuid);
		} else {
			user.setThirdPartyId(token);
			saveUser(UserKind.ACTIVE, user);
		}
	}

	/**
	 * A null uuid returns null without running a query.
	 */
	private List<User> loadUserListByUuid(String uuid) {
		return uuid == null ? null : getUserDao()
		        .queryBuilder()
		        .where(UserDao.Properties.Uuid.eq(uuid))
		        .build().list();
	}

	/**
	 * Returns the first row for the uuid, or null when the uuid is null or unknown.
	 */
	public User loadUserByUuid(String uuid) {
		List<User> userList = loadUserListByUuid(uuid);
		return (userList != null && userList.size() >= 1) ? userList.get(0) : null;
	}

	private AchievementDao getAchievementDao() {
		return mMediator.getDaoSession().getAchievementDao();
	}

	/**
	 * Reconciles stored achievements with the given list by key. For example, with stored {a, b},
	 * incoming {b, c} and delete true, a is deleted, b is updated in place and c is inserted. With
	 * delete false, a stays. currentAchievements is loaded once before any deletion. A deleted
	 * entry's key is not in the incoming list, so the second loop never matches it.
	 */
	public void saveAchievements(List<Achievement> achievements, boolean delete) {
		List<Achievement> currentAchievements = getAchievementDao().loadAll();
		if (delete) {
			for (Achievement achievement : currentAchievements) {
				boolean found = false;
				for (Achievement otherAchiev : achievements) {
					// Every stored and incoming achievement must have a non-null key here, because
					// equals is called on the key.
					if (achievement.getKey().equals(otherAchiev.getKey())) {
						found = true;
						break;
					}
				}
				if (!found) {
					RaveLog.d(TAG, "Deleting achievement from cache " + achievement.getKey());
					getAchievementDao().delete(achievement);
				}
			}
		}
		// Update achievements already in the DB, insert the new ones
		for (Achievement achiev : achievements) {
			Achievement current = null;
			for (Achievement currentAchiev : currentAchievements) {
				if (achiev.getKey().equals(currentAchiev.getKey())) {
					current = currentAchiev;
					break;
				}
			}
			// Only these fields are copied, so the stored row keeps its id and key and is updated
			// rather than replaced.
			if (current != null) {
				current.setName(achiev.getName());
				current.setDescription(achiev.getDescription());
				current.setSorter(achiev.getSorter());
				current.setUnlocked(achiev.getUnlocked());
				current.setImageUrl(achiev.getImageUrl());
				current.setUuid(achiev.getUuid());
				getAchievementDao().update(current);
			} else {
				// Incoming achievements with no stored match are inserted as given.
				getAchievementDao().insert(achiev);
			}
		}
	}

	/**
	 * Replaces by primary key. To overwrite a stored row, the entity must carry that row's id. A
	 * null id inserts a new row.
	 */
	public void updateAchievement(final Achievement achievement) {
		getAchievementDao().insertOrReplace(achievement);
	}

	/**
	 * Looks the row up by uuid first. An unknown uuid is a no-op.
	 */
	public void deleteAchievement(String achievementUuid) {
		Achievement achievement = loadAchievementByUuid(achievementUuid);
		if (achievement != null) {
			getAchievementDao().delete(achievement);
		}
	}

	public List<Achievement> loadAchievements() {
		return getAchievementDao().queryBuilder().build().list();
	}

	/**
	 * Returns only the achievements whose unlocked flag equals the argument.
	 */
	public List<Achievement> loadAchievements(boolean unlocked) {
		return getAchievementDao().queryBuilder().where(AchievementDao.Properties.Unlocked.eq(unlocked))
		        .build().list();
	}

	/**
	 * Returns the first achievement with the key, or null when none.
	 */
	public Achievement loadAchievementByKey(String key) {
		List<Achievement> achList = getAchievementDao().queryBuilder().where(AchievementDao.Properties.Key.eq(key))
		        .list();
		return achList != null && achList.size() >= 1 ? achList.get(0) : null;
	}

	public Achievement loadAchievementByUuid(String achievementUuid) {
		List<Achievement> achList = getAchievementDao().queryBuilder()
		        .where(AchievementDao.Properties.Uuid.eq(achievementUuid))
		        .list();
		return achList != null && achList.size() >= 1 ? achList.get(0) : null;
	}

	private LeaderboardDao getLeaderboardDao() {
		return mMediator.getDaoSession().getLeaderboardDao();
	}

	/**
	 * Always deletes stored leaderboards whose key is missing from the list. Their cached views
	 * and scores are removed before the leaderboard row. Existing rows get only name, description,
	 * sorter and direction, so their high score, positions and entries survive. Unknown keys are
	 * inserted as given. Example: stored {x, y}, incoming {y}: x and its views go, and y is
	 * updated.
	 */
	public void saveLeaderboards(List<Leaderboard> leaderboards) {
		List<Leaderboard> currentLbs = getLeaderboardDao().loadAll();
		for (Leaderboard lb : currentLbs) {
			boolean found = false;
			for (Leaderboard otherLb : leaderboards) {
				if (lb.getKey().equals(otherLb.getKey())) {
					found = true;
					break;
				}
			}
			if (!found) {
				RaveLog.d(TAG, "Deleting Leaderboard from cache " + lb.getKey());
				deleteLeaderboardViews(lb.getKey());
				getLeaderboardDao().delete(lb);
			}
		}
		// Update leaderboards already in the DB, insert the new ones
		for (Leaderboard lb : leaderboards) {
			Leaderboard current = null;
			for (Leaderboard currentLb : currentLbs) {
				if (lb.getKey().equals(currentLb.getKey())) {
					current = currentLb;
					break;
				}
			}
			if (current != null) {
				current.setName(lb.getName());
				current.setDescription(lb.getDescription());
				current.setSorter(lb.getSorter());
				current.setIsAsc(lb.getIsAsc());
				getLeaderboardDao().update(current);
			} else {
				getLeaderboardDao().insert(lb);
			}
		}

	}

	// Whether the new score is better than the old score.
	private boolean scoreIsBetter(boolean ascending, int newScore, int oldScore) {
		boolean isBetter = true;
		if (ascending) {
			// They want to be less than or equal to
			isBetter = (newScore <= oldScore);
		} else {

			// They want to be greater than or equal to
			isBetter = (newScore >= oldScore);
		}

		return isBetter;
	}

	/**
	 * Merges one leaderboard by key. The direction is taken from the incoming board before scores
	 * are compared. A non-worse incoming high score replaces the stored one. When the stored score
	 * is better, it is kept locally and submitted to the server asynchronously. Null incoming
	 * positions or entries leave the stored values. An unknown key inserts the leaderboard as
	 * given.
	 */
	public void saveLeaderboard(Leaderboard leaderboard) {

		List<Leaderboard> matches = getLeaderboardDao().queryBuilder()
		        .where(LeaderboardDao.Properties.Key.eq(leaderboard.getKey())).build().list();
		// There should only be one or zero matches.
		if (matches.size() > 0) {
			Leaderboard current = matches.get(0);
			current.setName(leaderboard.getName());
			current.setDescription(leaderboard.getDescription());
			current.setSorter(leaderboard.getSorter());
			current.setIsAsc(leaderboard.getIsAsc());
			// Read after setIsAsc above, so the comparison uses the incoming sort direction.
			boolean isAscending = current.getIsAsc();
			if (leaderboard.getHighScore() != null) {
				if (current.getHighScore() != null) {
					// If the new high score is better than the old one then set it.
					if (scoreIsBetter(isAscending, leaderboard.getHighScore(), current.getHighScore())) {
						current.setHighScore(leaderboard.getHighScore());
					} else if (!scoreIsBetter(isAscending, leaderboard.getHighScore(), current.getHighScore())) {
						// If the old high score was better, post it to the server
						RaveLeaderboards.submitScore(leaderboard.getKey(), current.getHighScore(),
						        new RaveCompletionListener() {

							        @Override
							        public void onComplete(RaveException exception) {

								        if (exception == null) {
									        RaveLog.d(TAG, "Successfully posted score");
								        } else {
									        RaveLog.w(TAG,
									                "Error posting the score to the server - " + exception.getMessage());
								        }
							        }
						        });
					}

				} else {
					// No stored score yet, so the incoming one is taken without comparison.
					current.setHighScore(leaderboard.getHighScore());
				}
			}
			if (leaderboard.getGlobalPosition() != null) {
				current.setGlobalPosition(leaderboard.getGlobalPosition());
			}
			if (leaderboard.getContactsPosition() != null) {
				current.setContactsPosition(leaderboard.getContactsPosition());
			}
			if (leaderboard.getEntries() != null) {
				current.setEntries(leaderboard.getEntries());
			}

			getLeaderboardDao().update(current);
		} else {
			getLeaderboardDao().insert(leaderboard);
		}
	}

	/**
	 * Returns null both when no leaderboard has the key and when it has no high score.
	 */
	public Integer getHighScore(String lbKey) {
		List<Leaderboard> matches = getLeaderboardDao().queryBuilder()
		        .where(LeaderboardDao.Properties.Key.eq(lbKey)).build().list();
		// There should only be one or zero matches.
		return matches.size() > 0 ? matches.get(0).getHighScore() : null;
	}

	/**
	 * Keeps the better of the stored and given scores for an already-cached leaderboard. An
	 * unknown key creates nothing. The score must be non-null when a high score is already stored,
	 * because it is unboxed for the comparison. Example on an ascending board with 50 stored: 48
	 * is saved, and 52 leaves 50.
	 */
	public void saveScoreToLocalLB(String lbKey, Integer score) {

		List<Leaderboard> matches = getLeaderboardDao().queryBuilder()
		        .where(LeaderboardDao.Properties.Key.eq(lbKey)).build().list();
		// There should only be one or zero matches.
		if (matches.size() > 0) {
			Leaderboard current = matches.get(0);
			// Might be newly created.
			if (current.getHighScore() != null) {
				// Set the high score if we got one back that's better than the current
				// high score
				if (scoreIsBetter(current.getIsAsc(), score, current.getHighScore())) {
					current.setHighScore(score);
				}

			} else {
				current.setHighScore(score);
			}
			getLeaderboardDao().update(current);
		}

	}

	public List<Leaderboard> loadLeaderboards() {
		return getLeaderboardDao().loadAll();
	}

	/**
	 * Returns the first leaderboard with the key, or null when none.
	 */
	public Leaderboard loadLeaderboardByKey(String key) {
		List<Leaderboard> result = getLeaderboardDao().queryBuilder().where(LeaderboardDao.Properties.Key.eq(key))
		        .build().list();
		return result != null && result.size() > 0 ? result.get(0) : null;
	}

	private LeaderboardViewDao getLeaderboardViewDao() {
		return mMediator.getDaoSession().getLeaderboardViewDao();
	}

	/**
	 * Matches every stored query column exactly. A null key or uuid is matched with IS NULL,
	 * because an SQL equality test against NULL never matches. Absent numeric parameters must be
	 * passed as NOT_SPECIFIED to find views saved by saveLeaderboardView. With several matches the
	 * first is returned and a warning is logged. With none, null is returned.
	 */
	public LeaderboardView loadLeaderboardView(String key, int page, int pageSize, String uuid, int score,
	        int adjacent, boolean isFriends) {
		RaveLog.d(TAG, "Attempting to load leaderboard view for key=" + key + " page=" + page + " pageSize=" +
		        pageSize + " useruuid=" + uuid + " score=" + score + " adjacent=" + adjacent + " isFriends=" +
		        isFriends);
		LeaderboardView view = null;
		QueryBuilder<LeaderboardView> qb = getLeaderboardViewDao().queryBuilder();
		if (key == null) {
			qb = qb.where(LeaderboardViewDao.Properties.LeaderboardKey.isNull());
		} else {
			qb = qb.where(LeaderboardViewDao.Properties.LeaderboardKey.eq(key));
		}
		qb = qb.where(LeaderboardViewDao.Properties.QPage.eq(page));
		qb = qb.where(LeaderboardViewDao.Properties.QPageSize.eq(pageSize));
		if (uuid == null) {
			qb = qb.where(LeaderboardViewDao.Properties.QUserUuid.isNull());
		} else {
			qb = qb.where(LeaderboardViewDao.Properties.QUserUuid.eq(uuid));
		}
		qb = qb.where(LeaderboardViewDao.Properties.QScore.eq(score));
		qb = qb.where(LeaderboardViewDao.Properties.QAdjacent.eq(adjacent));
		List<LeaderboardView> views = qb
		        .where(LeaderboardViewDao.Properties.QIsFriends.eq(isFriends))
		        .build().list();
		if (views != null && views.size() > 0) {
			if (views.size() > 1) {
				RaveLog.w(TAG, "Multiple leaderboard views found matching criteria!");
			}
			view = views.get(0);
			RaveLog.d(TAG, "Found view with " + view.getScoreList().size() + " scores");
			RaveLog.d(TAG, "LB View ID is " + view.getId());
		} else {
			RaveLog.d(TAG, "No leaderboard view found for key=" + key + " page=" + page + " pageSize=" + pageSize +
			        " useruuid=" + uuid + " score=" + score + " adjacent=" + adjacent + " isFriends=" + isFriends);
		}
		return view;
	}

	/**
	 * Caches the scores page returned for a GetLeaderboardScores action. Any other action type
	 * returns without writing, but result must be non-null because getData is read first. The view
	 * is found or created from the request parameters, and its scores are then replaced wholesale.
	 */
	public void saveLeaderboardView(GetLeaderboardScoresResponseEntity result, Object action) {
		GetLeaderboardScoresResponseEntity.ContainerForLeaderboardScores resultData = result.getData();
		if (!(action instanceof GetLeaderboardScores)) {
			return;
		}
		GetLeaderboardScores leaderboardByQueryAction = (GetLeaderboardScores) action;
		Map<String, String> queryMap = leaderboardByQueryAction.getQueryMap();
		String key = leaderboardByQueryAction.getLeaderboardKey();
		// These query-map names must match the ones the action puts in its query map, or the
		// parameter reads as absent.
		String userUuid = queryMap.get("user_uuid");
		String pageString = queryMap.get("page");
		String pageSizeString = queryMap.get("page_size");
		String adjacentString = queryMap.get("adjacent");
		String scoreString = queryMap.get("score");

		// Example: a query map of {page=2, page_size=25} gives page 2, pageSize 25, adjacent -1
		// and score -1. Integer.parseInt throws NumberFormatException on a non-numeric value.
		int page = NOT_SPECIFIED;
		int pageSize = NOT_SPECIFIED;
		int adjacent = NOT_SPECIFIED;
		int score = NOT_SPECIFIED;

		if (pageString != null) {
			page = Integer.parseInt(pageString);
		}
		if (pageSizeString != null) {
			pageSize = Integer.parseInt(pageSizeString);
		}
		if (adjacentString != null) {
			adjacent = Integer.parseInt(adjacentString);
		}
		if (scoreString != null) {
			score = Integer.parseInt(scoreString);
		}
		boolean isFriends = leaderboardByQueryAction.getWithFriends();
		DaoSession daoSession = mMediator.getDaoSession();
		LeaderboardViewDao leaderboardViewDao = daoSession.getLeaderboardViewDao();
		QueryBuilder<LeaderboardView> leaderboardViewQueryBuilder = leaderboardViewDao.queryBuilder();
		// Same null-aware matching as loadLeaderboardView, so both methods resolve to the same
		// view for the same parameters.
		if (key == null) {
			leaderboardViewQueryBuilder = leaderboardViewQueryBuilder
			        .where(LeaderboardViewDao.Properties.LeaderboardKey.isNull());
		} else {
			leaderboardViewQueryBuilder = leaderboardViewQueryBuilder
			        .where(LeaderboardViewDao.Properties.LeaderboardKey.eq(key));
		}
		leaderboardViewQueryBuilder = leaderboardViewQueryBuilder
		        .where(LeaderboardViewDao.Properties.QPage.eq(page));
		leaderboardViewQueryBuilder = leaderboardViewQueryBuilder
		        .where(LeaderboardViewDao.Properties.QPageSize.eq(pageSize));
		if (userUuid == null) {
			leaderboardViewQueryBuilder = leaderboardViewQueryBuilder
			        .where(LeaderboardViewDao.Properties.QUserUuid.isNull());
		} else {
			leaderboardViewQueryBuilder = leaderboardViewQueryBuilder
			        .where(LeaderboardViewDao.Properties.QUserUuid.eq(userUuid));
		}
		leaderboardViewQueryBuilder = leaderboardViewQueryBuilder
		        .where(LeaderboardViewDao.Properties.QScore.eq(score));
		leaderboardViewQueryBuilder = leaderboardViewQueryBuilder
		        .where(LeaderboardViewDao.Properties.QAdjacent.eq(adjacent));
		List<LeaderboardView> leaderboardViews = leaderboardViewQueryBuilder
		        .where(LeaderboardViewDao.Properties.QIsFriends.eq(isFriends))
		        .build().list();

		LeaderboardView view = null;
		if (leaderboardViews.size() == 1) {
			view = leaderboardViews.get(0);
		} else if (leaderboardViews.size() > 1) {
			view = leaderboardViews.get(0);
			RaveLog.d(TAG, "Deleting " + (leaderboardViews.size() - 1) + " extra leaderboard views");
			for (int i = 1; i < leaderboardViews.size(); i++) {
				getLeaderboardViewDao().delete(leaderboardViews.get(i));
			}
		} else {
			// The new view is inserted before its scores so that it has a row id for them to
			// reference.
			view = new LeaderboardView();
			view.setLeaderboardKey(key);
			view.setQPage(page);
			view.setQPageSize(pageSize);
			view.setQUserUuid(userUuid);
			view.setQScore(score);
			view.setQAdjacent(adjacent);
			view.setQIsFriends(isFriends);
			leaderboardViewDao.insert(view);
		}
		RaveLog.d(TAG, "Saving leaderboard view for key=" + key + " page=" +
		        page + " pageSize=" + pageSize + " useruuid=" + userUuid + " score=" + score + " adjacent=" + adjacent
		        + " isFriends=" + isFriends);
		RaveLog.d(TAG, "LB View ID is " + view.getId());

		ScoreDao scoreDao = daoSession.getScoreDao();
		// Old scores are deleted and the entity's cached score list is reset, so the next
		// getScoreList reads the newly inserted rows rather than the deleted ones.
		scoreDao.deleteInTx(view.getScoreList());
		view.resetScoreList();
		List<Score> scores = resultData.getScores();
		// Each score is pointed at this view's id. Any score whose user uuid is not cached gets a
		// minimal User row with only uuid, display name and image URL.
		for (Score score1 : scores) {
			score1.setLeaderboardViewId(view.getId());
			User user = loadUserByUuid(score1.getUserUuid());
			if (user == null) {
				User newUser = new User();
				newUser.setUuid(score1.getUserUuid());
				newUser.setDisplayName(score1.getUserDisplayName());
				newUser.setPImageUrl(score1.getUserProfileImageUrl());
				getUserDao().insert(newUser);
			}
		}
		RaveLog.d(TAG, "Saving " + scores.size() + " scores");
		// All scores are inserted in one transaction after every link has been set.
		scoreDao.insertInTx(scores);
	}

	/**
	 * Used when a leaderboard is removed. Each view's scores are deleted before the views
	 * themselves, so no score row is left pointing at a deleted view.
	 */
	private void deleteLeaderboardViews(String key) {
		RaveLog.d(TAG, "Deleting Leaderboard Views for key " + key);
		List<LeaderboardView> views = getLeaderboardViewDao().queryBuilder()
		        .where(LeaderboardViewDao.Properties.LeaderboardKey.eq(key))
		        .build().list();
		for (LeaderboardView view : views) {
			getScoreDao().deleteInTx(view.getScoreList());
		}
		getLeaderboardViewDao().deleteInTx(views);
	}

	private ScoreDao getScoreDao() {
		return mMediator.getDaoSession().getScoreDao();
	}

	/**
	 * Returns every score linked to the given view row id.
	 */
	public List<Score> loadScoresByLeaderboardViewId(Long leaderboardViewId) {
		return getScoreDao().queryBuilder()
		        .where(ScoreDao.Properties.LeaderboardViewId.eq(leaderboardViewId))
		        .build().list();
	}

	private GiftDao getGiftDao() {
		return mMediator.getDaoSession().getGiftDao();
	}

	/**
	 * Full replacement: all stored gifts are deleted, then the list is inserted, so an empty list
	 * leaves no gifts.
	 */
	public void saveGifts(List<Gift> gifts) {
		getGiftDao().deleteAll();
		getGiftDao().insertInTx(gifts);
	}

	/**
	 * Replaces by primary key, inserting when the id is null or unknown.
	 */
	public void saveGift(Gift gift) {
		getGiftDao().insertOrReplaceInTx(gift);
	}

	/**
	 * An unknown uuid is a no-op.
	 */
	public void deleteGift(String giftUuid) {
		Gift gift = loadGiftByUuid(giftUuid);
		if (gift != null) {
			getGiftDao().delete(gift);
		}
	}

	public List<Gift> loadGifts() {
		return getGiftDao().loadAll();
	}

	/**
	 * Returns the first gift with the uuid, or null when none.
	 */
	public Gift loadGiftByUuid(String giftUuid) {
		List<Gift> result = getGiftDao().queryBuilder().where(GiftDao.Properties.Uuid.eq(giftUuid)).build().list();
		return result != null && result.size() > 0 ? result.get(0) : null;
	}

	public long countGifts() {
		return getGiftDao().count();
	}

	private GiftRequestDao getGiftRequestDao() {
		return mMediator.getDaoSession().getGiftRequestDao();
	}

	/**
	 * Full replacement of gift requests, like saveGifts.
	 */
	public void saveGiftRequests(List<GiftRequest> giftRequests) {
		getGiftRequestDao().deleteAll();
		getGiftRequestDao().insertInTx(giftRequests);
	}

	/**
	 * An unknown uuid is a no-op.
	 */
	public void deleteGiftRequest(String giftRequestUuid) {
		GiftRequest giftRequest = loadGiftRequestByUuid(giftRequestUuid);
		if (giftRequest != null) {
			getGiftRequestDao().delete(giftRequest);
		}
	}

	public List<GiftRequest> loadGiftRequests() {
		return getGiftRequestDao().loadAll();
	}

	/**
	 * Returns the first gift request with the uuid, or null when none.
	 */
	public GiftRequest loadGiftRequestByUuid(String giftRequestUuid) {
		List<GiftRequest> result = getGiftRequestDao().queryBuilder().where(
		        GiftRequestDao.Properties.Uuid.eq(giftRequestUuid)).build().list();
		return result != null && result.size() > 0 ? result.get(0) : null;
	}

	private ContactSourceDao getContactSourceDao() {
		return mMediator.getDaoSession().getContactSourceDao();
	}

	/**
	 * Pages FRIEND-kind users with the given offset and limit. Each is paired with its source
	 * names, looked up by the user's uuid (ContactSource.userId holds a uuid, not a row id), and
	 * with its stored third-party source. The argument order here is (limit, offset), the reverse
	 * of loadApps.
	 */
	public List<Contact> loadContacts(int limit, int offset) {
		List<User> listOfFriends = getUserDao().queryBuilder().where(UserDao.Properties.Kind.eq(UserKind.FRIEND.ordinal()))
		        .offset(offset).limit(limit).list();

		List<Contact> contactList = new ArrayList<Contact>(listOfFriends.size());

		for (User user : listOfFriends) {
			Contact contact = new Contact();
			contact.user = user;
			List<ContactSource> sources = getContactSourceDao()
			        .queryBuilder()
			        .where(ContactSourceDao.Properties.UserId.eq(user.getUuid()))
			        .build().list();
			contact.source = getSourceStrings(sources);
			contact.third_party_source = user.getThirdPartySource();
			contactList.add(contact);
		}
		return contactList;
	}

	/**
	 * Same as the paged overload, but returns every FRIEND user.
	 */
	public List<Contact> loadContacts() {
		List<User> listOfFriends = getUserDao().queryBuilder().where(UserDao.Properties.Kind.eq(UserKind.FRIEND.ordinal()))
		        .list();

		List<Contact> contactList = new ArrayList<Contact>(listOfFriends.size());

		for (User user : listOfFriends) {
			Contact contact = new Contact();
			contact.user = user;

			List<ContactSource> sources = getContactSourceDao()
			        .queryBuilder()
			        .where(ContactSourceDao.Properties.UserId.eq(user.getUuid()))
			        .build().list();
			contact.source = getSourceStrings(sources);
			contact.third_party_source = user.getThirdPartySource();
			contactList.add(contact);
		}

		return contactList;
	}

	/**
	 * Fully syncs the FRIEND users with the list. Each contact's user is upserted by uuid, reusing
	 * an existing row id, forced to FRIEND kind, and has its source rows replaced. Afterwards
	 * every FRIEND user whose id was not just saved is deleted. A user already cached with another
	 * kind becomes a FRIEND here. Example: stored friends 3 and 7, with the list holding 7 and one
	 * new user given id 9: the id list is "7,9" and row 3 is deleted.
	 */
	public void saveContacts(final List<Contact> contactList) {
		// Sized for every contact. updatedIdsCount tracks the filled slots, since a user left
		// without an id is not recorded.
		long[] updatedIds = new long[contactList.size()];
		int updatedIdsCount = 0;
		for (Contact contact : contactList) {

			// insert or replace
			Long id = getUserIdByUuid(contact.user.getUuid());
			// A null id (unknown uuid) makes insertOrReplace insert a new row. The generated id is
			// read back from the entity right after.
			contact.user.setId(id);
			contact.user.setKind(UserKind.FRIEND.ordinal());
			contact.user.setThirdPartySource(contact.third_party_source);
			getUserDao().insertOrReplaceInTx(contact.user);
			id = contact.user.getId();
			if (id != null) {
				updatedIds[updatedIdsCount++] = id;
			} else {
				RaveLog.e(TAG, "Expected user " + contact.user.getUuid() + " to have ID after insert into db");
			}
			// delete the corresponding contact sources
			List<ContactSource> sources = getContactSourceDao().queryBuilder()
			        .where(ContactSourceDao.Properties.UserId.eq(contact.user.getUuid()))
			        .build().list();
			// The user's old source rows are deleted before the new ones are inserted, so the
			// stored set equals contact.source. A null source list leaves the user with none.
			getContactSourceDao().deleteInTx(sources);
			// insert contact sources
			List<String> sourceStrings = contact.source;
			if (sourceStrings != null) {
				for (String source : sourceStrings) {
					ContactSource cs = new ContactSource();
					cs.setSource(source);
					cs.setUserId(contact.user.getUuid());
					getContactSourceDao().insert(cs);
				}
			}
		}
		// remove friends that are no longer in the list
		String idList = getIdSQLList(updatedIds, updatedIdsCount);
		// Raw delete on the USER table. It combines the FRIEND ordinal with the saved ids, so
		// users of other kinds are never removed by this statement.
		getUserDao().getDatabase()
		        .delete("USER", UserDao.Properties.Kind.columnName + "=" + UserKind.FRIEND.ordinal() + " AND " +
		                UserDao.Properties.Id.columnName + " NOT IN (" + idList + ")", null);

	}

	// Function to turn a list of longs into a string to use in IN sql queries. For example you
	// would pass an array of longs with the values [1, 2, 3] in to this method and it would return
	// "1,2,3"
	private String getIdSQLList(long[] ids, int count) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < count; i++) {
			if (i != 0) {
				buf.append(',');
			}
			buf.append(ids[i]);
		}
		return buf.toString();
	}

	/**
	 * Deletes by the entity's key, so contact.user must carry its row id.
	 */
	public void deleteContact(Contact contact) {
		getUserDao().delete(contact.user);
	}

	/**
	 * Looks the user up by uuid. An unknown uuid is a no-op.
	 */
	public void deleteContact(String userUuid) {
		User user = loadUserByUuid(userUuid);
		if (user != null) {
			getUserDao().delete(user);
		}
	}

	/**
	 * Keeps only FRIEND users that have a "facebook" source row. Each returned contact's source is
	 * set to "facebook", whatever other sources the user has.
	 */
	public List<FacebookContact> loadFacebookContacts() {
		List<User> listOfFriends = getUserDao().queryBuilder().where(UserDao.Properties.Kind.eq(UserKind.FRIEND.ordinal()))
		        .list();

		List<FacebookContact> contactList = new ArrayList<FacebookContact>(listOfFriends.size());

		for (User user : listOfFriends) {
			FacebookContact contact = new FacebookContact();
			contact.user = user;

			List<ContactSource> sources = getContactSourceDao()
			        .queryBuilder()
			        .where(ContactSourceDao.Properties.UserId.eq(user.getUuid()))
			        .build().list();
			List<String> sourceStrings = getSourceStrings(sources);
			if (sources != null && sourceStrings.contains("facebook")) {
				contact.source = "facebook";
				contactList.add(contact);
			}

		}

		return contactList;
	}

	/**
	 * The current Facebook friends are loaded before any write, so the cull compares against the
	 * state before this call. Each user is upserted as FRIEND, and its source row is added only if
	 * missing, which keeps its other sources. Then each previously Facebook-sourced friend not in
	 * the list is deleted entirely. Example: before, friends 4 and 5; the list maps to 5 and a new
	 * user 8; user 4 is deleted.
	 */
	public void saveFacebookContacts(final List<FacebookContact> contactList) {
		// Facebook contacts that aren't in the passed list are deleted
		List<FacebookContact> currentFBContacts = loadFacebookContacts();
		HashSet<Long> newIds = new HashSet<Long>();
		for (FacebookContact contact : contactList) {
			// insert or keep new user
			Long id = getUserIdByUuid(contact.user.getUuid());
			contact.user.setId(id);
			contact.user.setKind(UserKind.FRIEND.ordinal());
			getUserDao().insertOrReplaceInTx(contact.user);
			id = contact.user.getId();
			if (id != null) {
				newIds.add(id);
			} else {
				RaveLog.e(TAG, "Expected user " + contact.user.getUuid() + " to have ID after insert into db");
			}

			// First check to see if we already have this contact source for this user
			String source = contact.source;
			if (source != null) {
				List<ContactSource> sources = getContactSourceDao().queryBuilder()
				        .where(ContactSourceDao.Properties.UserId.eq(contact.user.getUuid()),
				                ContactSourceDao.Properties.Source.eq(source))
				        .build().list();
				// A matching user-and-source row already exists, so nothing is added and no
				// duplicate source row is created.
				if (sources.size() == 0) {
					// Add the contact source if there isn't one
					ContactSource cs = new ContactSource();
					cs.setSource(source);
					cs.setUserId(contact.user.getUuid());
					getContactSourceDao().insert(cs);
				} // else we are good
			}
		}

		// cull and delete
		Long[] deleteList = new Long[currentFBContacts.size()];
		int deleteListCount = 0;
		for (FacebookContact oldContact : currentFBContacts) {
			if (!newIds.contains(oldContact.user.getId())) {
				deleteList[deleteListCount++] = oldContact.user.getId();
			}
		}
		// The delete is skipped when every earlier Facebook friend is still in the list.
		if (deleteListCount > 0) {
			getUserDao().deleteByKeyInTx(deleteList);
		}
	}

	/**
	 * Keeps the query's order. No sources gives an empty list.
	 */
	private List<String> getSourceStrings(List<ContactSource> sources) {
		ArrayList<String> sourceStrings = new ArrayList<String>();

		for (ContactSource source : sources) {
			sourceStrings.add(source.getSource());
		}
		return sourceStrings;
	}

	private UserApplicationDao getUserApplicationDao() {
		return mMediator.getDaoSession().getUserApplicationDao();
	}

	/**
	 * greenDAO appends this text after its own SELECT from the USER table aliased T, hence the
	 * leading comma. It joins USER_APPLICATION on the user row id and filters on FRIEND kind and
	 * the application uuid, which is bound as a parameter.
	 */
	public List<Contact> loadFriends(String applicationId) {
		List<User> listOfFriends = getUserDao().queryRaw(", USER_APPLICATION"
		        + " WHERE T." + UserDao.Properties.Kind.columnName + " = " + UserKind.FRIEND.ordinal() +
		        " AND T._id = USER_APPLICATION." + UserApplicationDao.Properties.UserId.columnName +
		        " AND USER_APPLICATION." + UserApplicationDao.Properties.ApplicationUuid.columnName + " = ?",
		        applicationId);

		List<Contact> contactList = new ArrayList<Contact>(listOfFriends.size());

		for (User user : listOfFriends) {
			Contact contact = new Contact();
			contact.user = user;
			List<ContactSource> sources = getContactSourceDao()
			        .queryBuilder()
			        .where(ContactSourceDao.Properties.UserId.eq(user.getUuid()))
			        .build().list();
			contact.source = getSourceStrings(sources);
			contact.third_party_source = user.getThirdPartySource();
			contactList.add(contact);
		}

		return contactList;
	}

	// appId is the app for which current user installed the app
	public void saveFriends(final List<Contact> contactList, String appId) {
		List<Contact> currentFriendsUsingApp = loadFriends(appId);
		HashSet<Long> newIds = new HashSet<Long>();

		for (Contact contact : contactList) {
			// insert or replace
			contact.user.setKind(UserKind.FRIEND.ordinal());
			Long userId = getUserIdByUuid(contact.user.getUuid());
			if (userId != null) {
				contact.user.setId(userId);
			}
			contact.user.setThirdPartySource(contact.third_party_source);
			getUserDao().insertOrReplaceInTx(contact.user);
			userId = contact.user.getId();
			// Records the id that insertOrReplace assigned or reused, for the cull below.
			newIds.add(userId);

			// delete the corresponding contact sources
			List<ContactSource> sources = getContactSourceDao().queryBuilder()
			        .where(ContactSourceDao.Properties.UserId.eq(contact.user.getUuid()))
			        .build().list();
			getContactSourceDao().deleteInTx(sources);
			// insert contact sources
			List<String> sourceStrings = contact.source;
			if (sourceStrings != null) {
				for (String source : sourceStrings) {
					ContactSource cs = new ContactSource();
					cs.setSource(source);
					cs.setUserId(contact.user.getUuid());
					getContactSourceDao().insert(cs);
				}
			}

			// If the user has no entry for this application yet, create one
			List<UserApplication> apps = getUserApplicationDao().queryBuilder()
			        .where(UserApplicationDao.Properties.UserId.eq(userId),
			                UserApplicationDao.Properties.ApplicationUuid.eq(appId))
			        .build().list();

			if (apps.size() == 0) {
				// The new link is also appended to the entity's loaded list of user applications,
				// so the in-memory user matches the database.
				apps = contact.user.getUserApplications();
				UserApplication ua = new UserApplication();
				ua.setUserId(contact.user.getId());
				ua.setApplicationUuid(appId);
				getUserApplicationDao().insert(ua);
				apps.add(ua);
			}

		}

		// cull and delete
		Long[] deleteList = new Long[currentFriendsUsingApp.size()];
		int deleteListCount = 0;
		for (Contact c : currentFriendsUsingApp) {
			if (!newIds.contains(c.user.getId())) {
				deleteList[deleteListCount++] = c.user.getId();
			}
		}

		// Only this app's links are removed for each dropped friend.
		for (int i = 0; i < deleteListCount; i++) {
			Long userId = deleteList[i];
			List<UserApplication> apps = getUserApplicationDao().queryBuilder()
			        .where(UserApplicationDao.Properties.UserId.eq(userId),
			                UserApplicationDao.Properties.ApplicationUuid.eq(appId))
			        .build().list();

			getUserApplicationDao().deleteInTx(apps);
		}
	}

	/**
	 * Returns the id of the first user with the uuid, or null when none.
	 */
	private Long getUserIdByUuid(String uuid) {
		List<User> users = getUserDao().queryBuilder().where(UserDao.Properties.Uuid.eq(uuid)).build().list();
		return users.size() > 0 ? users.get(0).getId() : null;
	}

	private ApplicationDao getApplicationDao() {
		return mMediator.getDaoSession().getApplicationDao();
	}

	/**
	 * Pages applications by offset, then limit.
	 */
	public List<Application> loadApps(int offset, int limit) {
		List<Application> apps = getApplicationDao().queryBuilder()
		        .offset(offset).limit(limit).list();
		return apps;
	}

	/**
	 * Each app's Resources row is upserted first, and the row id it returns is stored as the app's
	 * resId before the app is upserted, linking the two rows.
	 */
	public void saveApps(final List<Application> apps) {
		ResourcesDao resDao = mMediator.getDaoSession().getResourcesDao();
		ApplicationDao appDao = mMediator.getDaoSession().getApplicationDao();
		for (Application app : apps) {
			Resources res = app.getResources();
			long id = resDao.insertOrReplace(res);
			app.setResId(id);
			appDao.insertOrReplace(app);
		}
	}

	/**
	 * Wipes the listed caches one DAO at a time. clearExcept does the same but keeps the user row
	 * whose uuid matches.
	 */
	public void clear() {
		RaveLog.d(TAG, "Clearing user cache");
		getUserDao().deleteAll();
		getContactSourceDao().deleteAll();
		getAchievementDao().deleteAll();
		getLeaderboardDao().deleteAll();
		getLeaderboardViewDao().deleteAll();
		getApplicationDao().deleteAll();
		getGiftDao().deleteAll();
		getGiftRequestDao().deleteAll();
		RaveLog.v(TAG, "Me Cache cleared");
	}

	/**
	 * Clears the user cache except for the passed in raveId.
	 *
	 * @param raveId the raveId passed in.
	 */
	public void clearExcept(String raveId) {
		RaveLog.d(TAG, "Clearing user cache except " + raveId);
		List<User> users = getUserDao().loadAll();
		// Users with a null uuid are always deleted. A null raveId keeps no user, since
		// equals(null) is false.
		for (User user : users) {
			if (user.getUuid() == null || !user.getUuid().equals(raveId)) {
				user.delete();
			}
		}
		getContactSourceDao().deleteAll();
		getAchievementDao().deleteAll();
		getLeaderboardDao().deleteAll();
		getLeaderboardViewDao().deleteAll();
		getApplicationDao().deleteAll();
		getGiftDao().deleteAll();
		getGiftRequestDao().deleteAll();
		RaveLog.v(TAG, "Me Cache cleared");
	}

	/**
	 * Wraps any cached user with this uuid, not only friends, in a contact with its source names
	 * and third-party source. The uuid must be cached, because the loaded user's fields are read
	 * directly.
	 */
	public RaveContact getContactByRaveId(String raveId) {
		User user = loadUserByUuid(raveId);
		Contact contact = new Contact();
		contact.user = user;

		List<ContactSource> sources = getContactSourceDao()
		        .queryBuilder()
		        .where(ContactSourceDao.Properties.UserId.eq(user.getUuid()))
		        .build().list();

		contact.source = getSourceStrings(sources);
		contact.third_party_source = user.getThirdPartySource();
		return new RaveContactImpl(contact);
	}
}
