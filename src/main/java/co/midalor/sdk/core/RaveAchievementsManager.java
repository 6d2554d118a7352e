/*
 * Contract behind the achievements front end: synchronous reads by key or as a list, plus
 * listener-based update and unlock calls.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.List;

public interface RaveAchievementsManager {
    public RaveAchievement getAchievementByKey(String achievementKey);
    public List<RaveAchievement> getAchievements();
    public void updateAchievements(RaveCompletionListener listener);
    public void unlockAchievement(String achievementKey, RaveCompletionListener listener);
}
