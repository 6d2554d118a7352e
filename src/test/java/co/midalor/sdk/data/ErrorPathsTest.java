/*
 * Checks that a backend error answer reaches SDK listeners as a RaveException carrying the status
 * code. One test goes through an achievement unlock and one through a gift send, each named after
 * the request stack it exercises.
 */
package co.midalor.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveTestSdk;
import co.midalor.sdk.core.RaveGiftsManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** A backend error answer reaches the listener as the RaveException with its code, on each stack. */
public class ErrorPathsTest extends DataTestBase {

    @Test
    public void volleyStackErrorReachesTheListener() throws Exception {
        // RaveTestSdk.complete returns the listener's error instead of throwing as ok() does, so
        // its code can be asserted.
        RaveException e = RaveTestSdk.complete(l -> MidaLor.achievementsManager.unlockAchievement("no-such-achievement", l));
        assertEquals(404, e.getErrorCode());
    }

    @Test
    public void jacksonStackErrorReachesTheListener() throws Exception {
        String bob = data.addUser("bob", "Bob", "bob@example.com", APP_ID);
        final Reply<List<String>> sent = new Reply<List<String>>();
        MidaLor.giftsManager.sendGiftWithKeyToUsers("no-such-gift", Arrays.asList(bob), new RaveGiftsManager.RaveGiftResultListener() {
            @Override
            public void onComplete(List<String> succeeded, List<String> failed, List<String> messages, RaveException error) {
                sent.set(succeeded, error);
            }
        });
        RaveException e = sent.error();
        assertEquals(404, e.getErrorCode());
        // The failed send must leave nothing pending for Bob on the backend.
        assertTrue(data.giftsWaitingFor(bob).isEmpty());
    }
}
