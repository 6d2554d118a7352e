/*
 * Tests the gifts manager against gift types, gifts and gift requests seeded in the backend data
 * for the current user. Each step changes state through the manager and checks the backend
 * directly. It then calls an update to see the manager's cached list follow. Gift results are
 * collected as a pair of succeeded and failed recipient lists.
 */
package co.midalor.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.core.RaveGift;
import co.midalor.sdk.core.RaveGiftRequest;
import co.midalor.sdk.core.RaveGiftsManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Gift types, gifts received and sent, gift requests received and made. */
public class GiftsTest extends DataTestBase {

    /**
     * Keeps only the succeeded and failed ids from a gift result, in that order, and drops the
     * messages.
     */
    private static class GiftResult extends Reply<List<List<String>>> implements RaveGiftsManager.RaveGiftResultListener {
        @Override
        public void onComplete(List<String> succeeded, List<String> failed, List<String> messages, RaveException error) {
            set(Arrays.asList(succeeded, failed), error);
        }
    }

    @Test
    public void receiveAnswerAndSendGifts() throws Exception {
        data.addGiftType(APP_ID, "coin", "Coin", true, true);
        // Badge is added with false as its first flag and coin with true, and the test checks only
        // coin's canGift and finding badge by its display name.
        data.addGiftType(APP_ID, "badge", "Badge", false, true);
        String bob = data.addUser("bob", "Bob", "bob@example.com", APP_ID);
        String alice = data.addUser("alice", "Alice", "alice@example.com", APP_ID);
        data.sendGift(APP_ID, bob, me(), "coin");
        data.sendGift(APP_ID, alice, me(), "coin");

        ok(l -> MidaLor.giftsManager.updateGiftTypes(l));
        assertEquals(2, MidaLor.giftsManager.getGiftTypes().size());
        assertTrue(MidaLor.giftsManager.getGiftTypeByKey("coin").canGift());
        assertEquals("badge", MidaLor.giftsManager.getGiftTypeByName("Badge").getKey());

        ok(l -> MidaLor.giftsManager.updateGifts(l));
        List<RaveGift> gifts = MidaLor.giftsManager.getGifts();
        assertEquals(2, gifts.size());
        // The two gifts come back in an order the test does not rely on, so each one is picked by
        // its sender id.
        RaveGift fromBob = gifts.get(0).getSenderRaveId().equals(bob) ? gifts.get(0) : gifts.get(1);
        RaveGift fromAlice = gifts.get(0) == fromBob ? gifts.get(1) : gifts.get(0);
        assertEquals("coin", fromBob.getGiftTypeKey());

        ok(l -> MidaLor.giftsManager.acceptGift(fromBob, l));
        ok(l -> MidaLor.giftsManager.rejectGift(fromAlice, l));
        // Accepting and rejecting both clear a gift from the backend's waiting list.
        assertEquals(Collections.emptyList(), data.giftsWaitingFor(me()));
        ok(l -> MidaLor.giftsManager.updateGifts(l));
        assertEquals(0, MidaLor.giftsManager.getGifts().size());

        // No addUser call created this id, so the send reports it among the failed ids while Bob's
        // succeeds.
        String stranger = "ffffffffffffffffffffffffffffffff";
        GiftResult sent = new GiftResult();
        MidaLor.giftsManager.sendGiftWithKeyToUsers("coin", Arrays.asList(bob, stranger), sent);
        assertEquals(Arrays.asList(Arrays.asList(bob), Arrays.asList(stranger)), sent.value());
        assertEquals(Arrays.asList("coin"), data.giftsWaitingFor(bob));
    }

    @Test
    public void grantIgnoreAndMakeGiftRequests() throws Exception {
        data.addGiftType(APP_ID, "coin", "Coin", true, true);
        String bob = data.addUser("bob", "Bob", "bob@example.com", APP_ID);
        String alice = data.addUser("alice", "Alice", "alice@example.com", APP_ID);
        data.requestGift(APP_ID, bob, me(), "coin");
        data.requestGift(APP_ID, alice, me(), "coin");

        ok(l -> MidaLor.giftsManager.updateGiftRequests(l));
        List<RaveGiftRequest> requests = MidaLor.giftsManager.getGiftRequests();
        assertEquals(2, requests.size());
        // As with gifts, requests are matched to requesters by id rather than by position.
        RaveGiftRequest fromBob = requests.get(0).getRequesterRaveId().equals(bob) ? requests.get(0) : requests.get(1);
        RaveGiftRequest fromAlice = requests.get(0) == fromBob ? requests.get(1) : requests.get(0);

        // granted with AutoSendGiftOnGrantedRequest: the requester gets the gift
        RaveSettings.set(RaveSettings.General.AutoSendGiftOnGrantedRequest, "true");
        // With the setting on, granting Bob's request leaves a coin waiting for him, while
        // ignoring Alice's leaves her nothing.
        ok(l -> MidaLor.giftsManager.grantGiftRequest(fromBob, l));
        ok(l -> MidaLor.giftsManager.ignoreGiftRequest(fromAlice, l));
        assertEquals(Arrays.asList("coin"), data.giftsWaitingFor(bob));
        assertEquals(Collections.emptyList(), data.giftsWaitingFor(alice));
        ok(l -> MidaLor.giftsManager.updateGiftRequests(l));
        assertEquals(0, MidaLor.giftsManager.getGiftRequests().size());

        GiftResult made = new GiftResult();
        // A request made by the current user lands in Alice's waiting requests, and she is
        // reported as succeeded.
        MidaLor.giftsManager.requestGiftWithKeyFromUsers("coin", Arrays.asList(alice), made);
        assertEquals(Arrays.asList(alice), made.value().get(0));
        assertEquals(Arrays.asList("coin"), data.requestsWaitingFor(alice));
    }
}
