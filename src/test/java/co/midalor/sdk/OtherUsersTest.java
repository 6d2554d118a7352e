package co.midalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import co.midalor.backend.AccountRoutes;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager.RaveAccountExistsListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Other users and accounts, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OtherUsersTest {

    @After
    public void tearDown() {
        RaveTestSdk.stop();
    }

    private static AccountRoutes accounts() {
        return AccountRoutes.of(RaveTestSdk.backend);
    }

    /** The uuids of the users a fetch answers. */
    private static Set<String> fetchUsers(String app, boolean excludeContacts, int limit) throws Exception {
        // A TreeSet makes the result comparable with equals whatever order the users come back in,
        // and collapses duplicate ids.
        final Set<String> uuids = new TreeSet<String>();
        assertNull(RaveTestSdk.complete(listener -> MidaLor.usersManager.fetchRandomUsersForApplication(app, excludeContacts, limit,
                (users, error) -> {
                    // A null list leaves the set empty; the error is forwarded either way, so
                    // complete returns it.
                    if (users != null) {
                        for (RaveUser user : users) {
                            uuids.add(user.getRaveId());
                        }
                    }
                    listener.onComplete(error);
                })));
        return uuids;
    }

    /** What an account check answers: {exists, has password}. */
    private static boolean[] check(boolean thirdParty, String email) throws Exception {
        // Index 0 holds the listener's exists value and index 1 its hasPassword value.
        final boolean[] answer = new boolean[2];
        assertNull(RaveTestSdk.complete(listener -> {
            RaveAccountExistsListener told = (exists, hasPassword, error) -> {
                answer[0] = exists;
                answer[1] = hasPassword;
                listener.onComplete(error);
            };
            // thirdParty selects the third-party lookup; otherwise the plain account check runs,
            // whose second value the tests do not inspect.
            if (thirdParty) {
                MidaLor.usersManager.checkThirdPartyAccountExists(email, told);
            } else {
                MidaLor.usersManager.checkAccountExists(email, told);
            }
        }));
        return answer;
    }

    @Test
    public void aUserByIdIsFetchedIntoTheCache() throws Exception {
        RaveTestSdk.start();
        String ann = accounts().addUser("Ann", null, "telvator", "b-1");
        assertNull(MidaLor.usersManager.getUserById(ann));

        assertNull(RaveTestSdk.complete(listener -> MidaLor.usersManager.updateUserById(ann, listener)));

        assertEquals("Ann", MidaLor.usersManager.getUserById(ann).getDisplayName());
        assertNotNull(RaveTestSdk.complete(listener -> MidaLor.usersManager.updateUserById("00000000000000000000000000000000", listener)));
    }

    @Test
    public void randomUsersAreOtherUsersOfTheApplication() throws Exception {
        RaveTestSdk.start();
        // The trailing arguments are the applications each user belongs to: Ann is in this app,
        // Bob in this app and another, and Carl only in the other.
        String ann = accounts().addUser("Ann", null, "telvator", "b-1", RaveTestSdk.APP_ID);
        String bob = accounts().addUser("Bob", null, "telvator", "b-2", RaveTestSdk.APP_ID, "another-app");
        accounts().addUser("Carl", null, "telvator", "b-3", "another-app");

        // Only Ann and Bob come back with limit 10, so Carl and the current guest are both left
        // out.
        assertEquals(new TreeSet<String>(Arrays.asList(ann, bob)), fetchUsers(RaveTestSdk.APP_ID, false, 10));
        // A limit of 1 caps the answer at one user even though two qualify.
        assertEquals(1, fetchUsers(RaveTestSdk.APP_ID, false, 1).size());
    }

    @Test
    public void identitiesAreTheAccountsMergedIntoTheUser() throws Exception {
        PluginLoginTest.startWithPlugins(true);
        String guest = MidaLor.getCurrentUser().getRaveId();
        accounts().addUser("Ann", null, "telvator", "b-1");
        PluginLoginTest.signInBigFish("b-1", null);
        assertNull(RaveTestSdk.complete(listener -> MidaLor.loginWith(PluginLoginTest.BIG_FISH, listener)));

        final AtomicReference<List<String>> identities = new AtomicReference<List<String>>();
        assertNull(RaveTestSdk.complete(listener -> MidaLor.usersManager.fetchIdentitiesForApplication((uuids, error) -> {
            identities.set(uuids);
            listener.onComplete(error);
        })));
        // After the login merges the guest into Ann's account, the identities are the ids merged
        // in, which here is just the old guest id.
        assertEquals(Collections.singletonList(guest), identities.get());
    }

    @Test
    public void accountChecksFindTheAccountsOfAnEmail() throws Exception {
        // ThirdPartySource is set to telvator, the same source Ann is added under below.
        PluginLoginTest.startWithPlugins(true, "RaveSettings.General.ThirdPartySource", "telvator");
        accounts().addUser("Ann", "ann@example.com", "telvator", "b-1");

        // Ann's address gives {true, true} and an unknown one gives {false, false}.
        // Arrays.toString is used because assertEquals on two arrays as objects would compare
        // references.
        assertEquals(Arrays.toString(new boolean[] {true, true}), Arrays.toString(check(true, "ann@example.com")));
        assertEquals(Arrays.toString(new boolean[] {false, false}), Arrays.toString(check(true, "bob@example.com")));
        assertEquals(true, check(false, "ann@example.com")[0]);
        assertEquals(false, check(false, "bob@example.com")[0]);
    }

    @Test
    public void theAccessTokenIsFetchedOnceAndKept() throws Exception {
        RaveTestSdk.start();
        final String[] tokens = new String[2];
        // Two fetches in a row must return the same token, so the second one is answered from what
        // the first kept.
        for (int i = 0; i < 2; i++) {
            final int n = i;
            assertNull(RaveTestSdk.complete(listener -> MidaLor.usersManager.fetchAccessToken((token, error) -> {
                tokens[n] = token;
                listener.onComplete(error);
            })));
        }
        assertNotNull(tokens[0]);
        assertEquals(tokens[0], tokens[1]);

        // a new user after logging out gets their own
        assertNull(RaveTestSdk.complete(MidaLor::logOut));
        assertNull(RaveTestSdk.complete(listener -> MidaLor.usersManager.fetchAccessToken((token, error) -> {
            tokens[1] = token;
            listener.onComplete(error);
        })));
        assertNotEquals(tokens[0], tokens[1]);
    }
}
