/*
 * Drives the sharing manager through a FacebookPluginStandIn registered as the connect plugin and
 * checks each result in order. A text post and a post with an image reach the backend with the
 * plugin's token. A share reports the plugin's request id. The share-install id is kept until
 * cleared. A provider with no plugin completes with an error. All steps use the same registered
 * plugin and read the backend's posts by index, so their order matters.
 */
package co.midalor.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveTestSdk;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveSharingManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Posts and a share through the Facebook plugin, and the id a share install carries. */
public class SharingTest extends DataTestBase {

    @Test
    public void postShareAndShareInstallThroughFacebook() throws Exception {
        // "fb-token" is looked for later inside the posted JSON under facebook.token.
        FacebookPluginStandIn facebook = new FacebookPluginStandIn("fb-token");
        facebook.addFriend("fb-dan", "Dan");
        // The share request below is expected to report this id as its only request id.
        facebook.inviteRequestId = "invite-1";
        MidaLor.authenticationManager.registerConnectPlugin(facebook);

        ok(l -> MidaLor.sharingManager.postToFacebook("I scored 500", l));
        JSONObject posted = data.posts().get(0);
        assertEquals("I scored 500", posted.getString("message"));
        assertEquals("fb-token", posted.getJSONObject("facebook").getString("token"));

        File shot = new File(app.getCacheDir(), "shot.png");
        // Four bytes are written, so the backend records picture_size 4, the length of the file.
        Files.write(shot.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        ok(l -> MidaLor.sharingManager.postToFacebookWithImage("My garden", shot.getPath(), l));
        JSONObject withImage = data.posts().get(1);
        assertEquals("My garden", withImage.getString("message"));
        assertEquals(4, withImage.getInt("picture_size"));

        // share takes only a listener, so Reply holds the requests and error it is handed, read
        // back through value().
        final Reply<List<RaveSharingManager.RaveShareRequest>> shared = new Reply<List<RaveSharingManager.RaveShareRequest>>();
        List<RaveContact> friends = new ArrayList<RaveContact>(facebook.friends);
        MidaLor.sharingManager.share(friends, "Join me", "Play Kanji with me", new RaveSharingManager.RaveShareRequestsListener() {
            @Override
            public void onComplete(List<RaveSharingManager.RaveShareRequest> requests, RaveException e) {
                shared.set(requests, e);
            }
        });
        RaveSharingManager.RaveShareRequest request = shared.value().get(0);
        // The share made through this plugin yields one request, named after the plugin key
        // "Facebook".
        assertEquals("Facebook", request.getPluginKeyName());
        assertEquals(Arrays.asList("invite-1"), request.getRequestIds());

        // the app opened from an invite's link: the id is kept until cleared
        facebook.appLinkReferralId = "invite-1";
        assertEquals("invite-1", MidaLor.sharingManager.getExternalIdForShareInstall("Facebook"));
        // A second read returns the same id, so reading does not clear it; only
        // clearExternalIdForShareInstall does.
        assertEquals("invite-1", MidaLor.sharingManager.getExternalIdForShareInstall("Facebook"));
        MidaLor.sharingManager.clearExternalIdForShareInstall("Facebook");
        assertNull(MidaLor.sharingManager.getExternalIdForShareInstall("Facebook"));

        // No Google+ plugin is registered, so complete returns the error the listener receives.
        RaveException noPlugin = RaveTestSdk.complete(l -> MidaLor.sharingManager.postToGooglePlusWithImage("I scored 500", "/sdcard/shot.png", l));
        assertEquals("Provider [Google+] not available", noPlugin.getMessage());
    }
}
