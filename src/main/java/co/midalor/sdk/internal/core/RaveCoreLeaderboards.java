/*
 * Internal hook for submitting a score to a leaderboard, with an expiration date and completion
 * listener.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.Date;

public interface RaveCoreLeaderboards {
    public void submitScoreDirect(String leaderboardId, int score, Date expirationDate, RaveCompletionListener listener);
}
