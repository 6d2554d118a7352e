/*
 * Holds one cached leaderboard entry: the ranked user's uuid, display name and profile image URL,
 * the score, the position, and leaderboardViewId. ScoreDao matches leaderboardViewId to load all
 * the entries of one LeaderboardView. The user fields are plain copies, set either one by one or
 * together through setUser.
 */
package co.midalor.sdk.internal.dao;

import java.io.Serializable;

/**
 * Entity mapped to table SCORE: one entry of a cached LeaderboardView.
 */
public class Score implements Serializable {

    private Long id;
    private String userUuid;
    private String userDisplayName;
    private String userProfileImageUrl;
    /**
     * Nullable; ScoreDao stores it as INTEGER and leaves it NULL when unset.
     */
    private Integer score;
    private Integer position;
    /**
     * Row id of the owning LeaderboardView; ScoreDao's relation query selects the scores whose
     * LEADERBOARD_VIEW_ID equals it.
     */
    private Long leaderboardViewId;

    public Score() {
    }

    public Score(Long id, String userUuid, String userDisplayName, String userProfileImageUrl, Integer score, Integer position, Long leaderboardViewId) {
        this.id = id;
        this.userUuid = userUuid;
        this.userDisplayName = userDisplayName;
        this.userProfileImageUrl = userProfileImageUrl;
        this.score = score;
        this.position = position;
        this.leaderboardViewId = leaderboardViewId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public String getUserProfileImageUrl() {
        return userProfileImageUrl;
    }

    public void setUserProfileImageUrl(String userProfileImageUrl) {
        this.userProfileImageUrl = userProfileImageUrl;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Long getLeaderboardViewId() {
        return leaderboardViewId;
    }

    public void setLeaderboardViewId(Long leaderboardViewId) {
        this.leaderboardViewId = leaderboardViewId;
    }

    /**
     * The scores JSON nests the user; only its uuid, display name and profile image are kept.
     */
    public void setUser(User user) {
        // The user must not be null, or this throws NullPointerException; only these three values
        // are copied, so later changes to that User are not seen here.
        this.userUuid = user.getUuid();
        this.userDisplayName = user.getDisplayName();
        this.userProfileImageUrl = user.getPImageUrl();
    }
}
