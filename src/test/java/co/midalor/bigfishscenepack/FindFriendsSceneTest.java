/*
 * Shows the find-friends scene and toggles the phone-book source on and then off. Each tap is
 * followed by waiting for the opposite view, and the contacts manager's sync flag is checked after
 * each change.
 */
package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import co.midalor.bigfishscenepack.ui.scene.impl.FindFriendsScene;
import co.midalor.sdk.MidaLor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The find-friends toggles syncing and forgetting a source's friends. */
public class FindFriendsSceneTest extends ScenePackTestBase {

    @Test
    public void thePhoneBookToggleSyncsAndForgetsItsFriends() throws Exception {
        // READ_CONTACTS is granted before the scene is shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        FindFriendsScene scene = new FindFriendsScene(activity);
        scene.show();
        settle();
        assertTrue(shown(scene, "connect-view-Phonebook"));

        // The connect view becomes a disconnect view once syncing is on.
        tap(scene, "connect-view-Phonebook");
        await(() -> shown(scene, "disconnect-view-Phonebook"));
        assertTrue(MidaLor.contactsManager.isFriendSyncEnabled("Phonebook"));
        assertFalse(shown(scene, "connect-view-Phonebook"));

        // Disconnecting turns the sync flag off and brings the connect view back.
        tap(scene, "disconnect-view-Phonebook");
        await(() -> shown(scene, "connect-view-Phonebook"));
        assertFalse(MidaLor.contactsManager.isFriendSyncEnabled("Phonebook"));
    }
}
