/*
 * Checks connecting a BigFish account to the current user and undoing it, through helpers that
 * block on the SDK listener and return its exception, null meaning success. startWithPlugins
 * decides whether a session exists at the start, and signInBigFish sets the account that the next
 * connect uses. Results are read from both the SDK's current user and the backend's records.
 */
package co.midalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.backend.AccountRoutes;
import co.midalor.sdk.core.RaveUser.RaveUserState;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Connecting, force-connecting and disconnecting a plugin account on the current user, with the
 * conflict path and the merge policy, on the backend stand-in (the BigFish plugin, see PluginLoginTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private static final String BIG_FISH = PluginLoginTest.BIG_FISH;

    @After
    public void tearDown() {
        // Each test starts its own SDK and backend, so stopping here keeps one test's state out of
        // the next.
        RaveTestSdk.stop();
    }

    /**
     * Blocks until connectTo calls back and returns the error it passed, or null.
     */
    private static RaveException connect() throws Exception {
        return RaveTestSdk.complete(listener -> MidaLor.connectTo(BIG_FISH, listener));
    }

    private static RaveException disconnect() throws Exception {
        return RaveTestSdk.complete(listener -> MidaLor.disconnectFrom(BIG_FISH, listener));
    }

    @Test
    public void connectLinksTheAccountAndDisconnectUnlinksIt() throws Exception {
        PluginLoginTest.startWithPlugins(true);
        String me = MidaLor.getCurrentUser().getRaveId();
        PluginLoginTest.signInBigFish("b-1", "ann@example.com");

        assertNull(connect());
        assertEquals("b-1", MidaLor.getCurrentUser().getThirdPartyId());
        assertEquals(RaveUserState.AUTHENTICATED, MidaLor.getCurrentUser().getAccountState());
        assertEquals("b-1", PluginLoginTest.connectedId(BIG_FISH));

        assertNull(disconnect());
        assertNull(MidaLor.getCurrentUser().getThirdPartyId());
        assertTrue(RaveTestSdk.backend.user(me).isNull("third_party_id"));
        assertNull(MidaLor.authenticationManager.getCurrentTokenFrom(BIG_FISH));
        // disconnecting what is not connected (432) counts as done
        assertNull(disconnect());
    }

    @Test
    public void guestConnectingAnotherUsersAccountIsMergedIntoIt() throws Exception {
        PluginLoginTest.startWithPlugins(true);
        // Ann already owns b-1 on the backend, so connecting it as the guest conflicts. For a
        // guest this ends with the guest merged into Ann and deleted, not with an error.
        String ann = AccountRoutes.of(RaveTestSdk.backend).addUser("Ann", null, "telvator", "b-1");
        String guest = MidaLor.getCurrentUser().getRaveId();
        PluginLoginTest.signInBigFish("b-1", null);

        assertNull(connect());

        assertEquals(ann, MidaLor.getCurrentUser().getRaveId());
        assertEquals(ann, PluginLoginTest.sessionUser());
        assertNull(RaveTestSdk.backend.user(guest));
    }

    @Test
    public void forceConnectTakesTheAccountFromItsUser() throws Exception {
        PluginLoginTest.startWithPlugins(true);
        String ann = AccountRoutes.of(RaveTestSdk.backend).addUser("Ann", null, "telvator", "b-1");
        String guest = MidaLor.getCurrentUser().getRaveId();
        PluginLoginTest.signInBigFish("b-1", null);

        // forceConnectTo settles the same conflict the other way: the guest keeps its id and Ann
        // loses the link.
        assertNull(RaveTestSdk.complete(listener -> MidaLor.authenticationManager.forceConnectTo(BIG_FISH, listener)));

        assertEquals(guest, MidaLor.getCurrentUser().getRaveId());
        assertEquals("b-1", MidaLor.getCurrentUser().getThirdPartyId());
        assertTrue(RaveTestSdk.backend.user(ann).isNull("third_party_id"));
    }

    @Test
    public void theMergePolicyDecidesAConflictOfAnAuthenticatedUser() throws Exception {
        PluginLoginTest.startWithPlugins(true);
        String me = MidaLor.getCurrentUser().getRaveId();
        // authenticated through one account, which is then disconnected
        PluginLoginTest.signInBigFish("b-2", null);
        assertNull(connect());
        assertNull(disconnect());
        String ann = AccountRoutes.of(RaveTestSdk.backend).addUser("Ann", null, "telvator", "b-1");
        PluginLoginTest.signInBigFish("b-1", null);
        final AtomicReference<String> asked = new AtomicReference<String>();
        final boolean[] merge = {false};
        // The policy reads merge[0] on each call, so setting it to true later changes the next
        // answer without registering again. It is given the conflicting account's owner, Ann.
        MidaLor.setMergePolicy((user, decision) -> {
            asked.set(user.getDisplayName());
            decision.mergeDecision(merge[0]);
        });

        // the policy's answer comes back wrapped
        assertEquals(442, ((RaveException) connect().getCause()).getErrorCode());
        assertEquals("Ann", asked.get());
        assertEquals(me, MidaLor.getCurrentUser().getRaveId());

        // Once accepted, the merge makes Ann current and removes the previous user from the
        // backend, as in the guest case.
        merge[0] = true;
        assertNull(connect());
        assertEquals(ann, MidaLor.getCurrentUser().getRaveId());
        assertNull(RaveTestSdk.backend.user(me));
    }

    @Test
    public void withoutASessionThereIsNothingToConnect() throws Exception {
        // With false no session exists, and connect and disconnect each fail with their own
        // message.
        PluginLoginTest.startWithPlugins(false);

        assertEquals("No session", connect().getMessage());
        assertEquals("Not logged in", disconnect().getMessage());
    }
}
