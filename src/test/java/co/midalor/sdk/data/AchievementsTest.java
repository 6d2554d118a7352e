/*
 * Checks the achievement round trip against the backend data. Two achievements are seeded and
 * listed through the SDK's manager, and one is unlocked. The backend is then checked to record the
 * unlock for the current user, and a second update shows the manager's copy refreshed from the
 * server, description included.
 */
package co.midalor.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.MidaLor;

import org.junit.Test;

import java.util.Collections;

/** Achievements listed, unlocked on the server, listed again. */
public class AchievementsTest extends DataTestBase {

    @Test
    public void unlockAnAchievement() throws Exception {
        data.addAchievement(APP_ID, "first", "First steps", "Play once");
        data.addAchievement(APP_ID, "master", "Master", "Win all");

        ok(l -> MidaLor.achievementsManager.updateAchievements(l));
        assertEquals(2, MidaLor.achievementsManager.getAchievements().size());
        assertFalse(MidaLor.achievementsManager.getAchievementByKey("first").isUnlocked());

        // The unlock is checked in the backend data directly, and the next update re-reads the
        // list so the SDK's copy can be checked too.
        ok(l -> MidaLor.achievementsManager.unlockAchievement("first", l));
        assertEquals(Collections.singleton("first"), data.unlockedBy(me(), APP_ID));

        ok(l -> MidaLor.achievementsManager.updateAchievements(l));
        assertTrue(MidaLor.achievementsManager.getAchievementByKey("first").isUnlocked());
        assertFalse(MidaLor.achievementsManager.getAchievementByKey("master").isUnlocked());
        assertEquals("Play once", MidaLor.achievementsManager.getAchievementByKey("first").getAchievementDescription());
    }
}
