/*
 * Tests friend sync for the Facebook plugin, with three Facebook friends seeded on the backend and
 * two of them linked to users. beforeInit registers the plugin before the SDK starts. configure
 * turns on automatic sync only for the test named syncsAtStartWhenConfigured, so the other test
 * begins with sync off.
 */
package co.midalor.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.MidaLor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/** Friend sync of the Facebook plugin, started and stopped by hand, and automatic at start. */
public class FriendSyncTest extends DataTestBase {

    @Rule
    public TestName name = new TestName();

    private FacebookPluginStandIn facebook;

    @Override
    protected void beforeInit() throws Exception {
        String alice = data.addUser("alice", "Alice", "alice@example.com", APP_ID);
        String bob = data.addUser("bob", "Bob", "bob@example.com");
        data.linkExternalId(alice, "facebook", "fb-alice");
        data.linkExternalId(bob, "facebook", "fb-bob");
        // fb-not-a-player has no linked backend user, so the synced Facebook contacts hold only
        // Alice and Bob, and Bob counts even though he was created without APP_ID.
        data.setExternalFriends("facebook", "fb-token", "fb-alice", "fb-bob", "fb-not-a-player");

        facebook = new FacebookPluginStandIn("fb-token");
        MidaLor.authenticationManager.registerConnectPlugin(facebook);
    }

    @Override
    protected void configure(JSONObject config) throws Exception {
        // The TestName rule already knows the running method here, because configure runs inside
        // the @Before method before the SDK starts.
        if (name.getMethodName().equals("syncsAtStartWhenConfigured")) {
            config.put("RaveSettings.General.AutoSyncFriends", new JSONArray(Arrays.asList("Facebook")));
        }
    }

    @Test
    public void startAndStopFriendSync() throws Exception {
        assertFalse(MidaLor.contactsManager.isFriendSyncEnabled("Facebook"));

        ok(l -> MidaLor.contactsManager.startFriendSyncFor("Facebook", l));
        assertTrue(MidaLor.contactsManager.isFriendSyncEnabled("Facebook"));
        assertEquals(new TreeSet<String>(Arrays.asList("Alice", "Bob")), facebookContacts());

        MidaLor.contactsManager.stopFriendSyncFor("Facebook");
        assertFalse(MidaLor.contactsManager.isFriendSyncEnabled("Facebook"));
    }

    @Test
    public void syncsAtStartWhenConfigured() throws Exception {
        assertTrue(MidaLor.contactsManager.isFriendSyncEnabled("Facebook"));
        assertEquals(new TreeSet<String>(Arrays.asList("Alice", "Bob")), facebookContacts());
    }

    /**
     * Refreshes the Facebook contacts from the backend and returns their sorted display names.
     */
    private static Set<String> facebookContacts() throws Exception {
        ok(l -> MidaLor.contactsManager.updateFacebook(l));
        return names(MidaLor.contactsManager.getFacebook());
    }
}
