/*
 * Checks that the promotions manager fetches the applications recommended to the player from the
 * seeded backend data and returns them from getRecommendedApps. The first test seeds two apps, one
 * under the running app's own APP_ID, and expects only the other back with its name, id and
 * description. The second test gets the same list with no user logged in.
 */
package co.midalor.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.core.RaveApplication;

import org.junit.Test;

import java.util.List;

/** The applications the backend recommends to a player, logged in or not. */
public class PromotionsTest extends DataTestBase {

    @Test
    public void recommendedAppsAreFetchedAndKept() throws Exception {
        data.addApplication("fedcba9876543210fedcba9876543210", "Word Hunt", "Find the words");
        // Seeded under the running app's APP_ID, this app is expected to be left out, so the list
        // has size 1.
        data.addApplication(APP_ID, "This game", "Not recommended to its own players");

        ok(l -> MidaLor.promotionsManager.updateRecommendedApps(l));
        List<RaveApplication> apps = MidaLor.promotionsManager.getRecommendedApps();
        assertEquals(1, apps.size());
        assertEquals("Word Hunt", apps.get(0).getName());
        assertEquals("fedcba9876543210fedcba9876543210", apps.get(0).getApplicationId());
        assertEquals("Find the words", apps.get(0).getApplicationDescription());
    }

    @Test
    public void recommendedAppsComeWithNoUserLoggedIn() throws Exception {
        data.addApplication("fedcba9876543210fedcba9876543210", "Word Hunt", "Find the words");
        // Auto guest login is turned off before logOut so that, as assertFalse checks, no user is
        // logged in afterwards.
        RaveSettings.set(RaveSettings.General.AutoGuestLogin, "false");
        ok(l -> MidaLor.logOut(l));
        assertFalse(MidaLor.isLoggedIn());

        ok(l -> MidaLor.promotionsManager.updateRecommendedApps(l));
        assertEquals("Word Hunt", MidaLor.promotionsManager.getRecommendedApps().get(0).getName());
    }
}
