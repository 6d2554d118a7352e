/*
 * Tests gifts sent to Facebook friends and gifts tied to share requests, with
 * FacebookPluginStandIn supplying the friend list, the invite's request id and the app link's
 * referral id. One test runs the whole chain in order. It sends to contacts, sends and shares,
 * looks the gift up by request id and reads it back as a share install. It then detaches the gift,
 * so a later lookup fails with 404.
 */
package co.midalor.sdk.data;

import static org.junit.Assert.assertEquals;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveGiftsManager;
import co.midalor.sdk.core.RaveSharingManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gifts to Facebook friends, and a gift attached to a share request, looked up by the
 * request id (also the one a share install carries) and detached.
 */
public class GiftSharesTest extends DataTestBase {

    /**
     * Adapts the gift-key listener to Reply, so value() waits for the key and error() waits for a
     * failure.
     */
    private static class GiftKey extends Reply<String> implements RaveGiftsManager.RaveGiftKeyListener {
        @Override
        public void onComplete(String giftKey, RaveException error) {
            set(giftKey, error);
        }
    }

    @Test
    public void giftToFriendsAndAttachedToAShare() throws Exception {
        data.addGiftType(APP_ID, "coin", "Coin", true, true);
        FacebookPluginStandIn facebook = new FacebookPluginStandIn("fb-token");
        facebook.addFriend("fb-dan", "Dan");
        facebook.inviteRequestId = "invite-7";
        MidaLor.authenticationManager.registerConnectPlugin(facebook);
        // A copy of the plugin's friends, the RaveContactImpl objects built by addFriend, serves
        // as the recipients.
        List<RaveContact> friends = new ArrayList<RaveContact>(facebook.friends);

        final Reply<List<RaveGiftsManager.RaveContactGiftResult>> sent = new Reply<List<RaveGiftsManager.RaveContactGiftResult>>();
        MidaLor.giftsManager.sendGiftWithKeyToContacts("coin", friends, new RaveGiftsManager.RaveContactsGiftResultListener() {
            @Override
            public void onComplete(List<RaveGiftsManager.RaveContactGiftResult> results, RaveException error) {
                sent.set(results, error);
            }
        });
        // A friend linked to no backend user is reported per plugin by external id, and the
        // backend records the gift against that Facebook id.
        assertEquals("Facebook", sent.value().get(0).getPluginKeyName());
        assertEquals(Arrays.asList("fb-dan"), sent.value().get(0).getExternalIds());
        assertEquals(Arrays.asList("coin"), data.externalGiftsFor("facebook", "fb-dan"));

        final Reply<List<RaveSharingManager.RaveShareRequest>> shared = new Reply<List<RaveSharingManager.RaveShareRequest>>();
        MidaLor.giftsManager.sendGiftWithKeyToContactsAndShare("coin", friends, "A gift", "A coin for you", new RaveGiftsManager.RaveGiftAndShareResultListener() {
            @Override
            public void onComplete(List<RaveSharingManager.RaveShareRequest> requests, List<RaveGiftsManager.RaveContactGiftResult> results, RaveException error) {
                shared.set(requests, error);
            }
        });
        // FacebookPluginStandIn.share answers with inviteRequestId, so the share request carries
        // invite-7 and the gift is attached under that id.
        assertEquals(Arrays.asList("invite-7"), shared.value().get(0).getRequestIds());

        GiftKey fetched = new GiftKey();
        MidaLor.giftsManager.fetchGiftKeyForExternalId("invite-7", "Facebook", fetched);
        assertEquals("coin", fetched.value());

        // the friend installs from the invite: the gift is found by the id the app link carries
        facebook.appLinkReferralId = "invite-7";
        // getShareInstallId hands out the referral id once and then clears it, so the
        // share-install lookup sees invite-7 a single time.
        final Reply<List<String>> content = new Reply<List<String>>();
        MidaLor.giftsManager.fetchGiftContentForShareInstall("Facebook", new RaveGiftsManager.RaveGiftContentListener() {
            @Override
            public void onComplete(String giftKey, String externalId, RaveException error) {
                content.set(Arrays.asList(giftKey, externalId), error);
            }
        });
        assertEquals(Arrays.asList("coin", "invite-7"), content.value());

        GiftKey detached = new GiftKey();
        MidaLor.giftsManager.detachGiftKeyForExternalId("invite-7", "Facebook", detached);
        assertEquals("coin", detached.value());
        GiftKey gone = new GiftKey();
        MidaLor.giftsManager.fetchGiftKeyForExternalId("invite-7", "Facebook", gone);
        // After detaching, the request id no longer maps to a gift, and the lookup reports the
        // backend's 404.
        assertEquals(404, gone.error().getErrorCode());
    }

    /**
     * No gift type is seeded here, yet an empty request list must still reach the listener with no
     * error.
     */
    @Test
    public void attachingAGiftToNoShareRequestCompletes() throws Exception {
        // a share that reached no one hands over no request
        ok(l -> MidaLor.giftsManager.attachGiftWithKey("coin", new ArrayList<RaveSharingManager.RaveShareRequest>(), l));
    }
}
