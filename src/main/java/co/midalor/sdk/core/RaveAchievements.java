/*
 * Static entry points for achievements; nothing is held here, so reads and updates return whatever
 * the shared manager gives back.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

import java.util.List;

/**
 * Static front end that forwards every call to MidaLor.achievementsManager, which must be set
 * before any call.
 */
public class RaveAchievements {
    protected static final String TAG = RaveAchievements.class.getSimpleName();

    /**
     * No lookup happens in this class; every call asks the manager again.
     */
    public static RaveAchievement getAchievementByKey(String achievementKey) {
        return MidaLor.achievementsManager.getAchievementByKey(achievementKey);
    }

    public static List<RaveAchievement> getAchievements() {
        return MidaLor.achievementsManager.getAchievements();
    }

    public static void updateAchievements(RaveCompletionListener listener) {
        MidaLor.achievementsManager.updateAchievements(listener);
    }

    public static void unlockAchievement(String achievementKey, RaveCompletionListener listener) {
        MidaLor.achievementsManager.unlockAchievement(achievementKey, listener);
    }
}
