/*
 * stand-in for the Facebook SDK under the SDK's Facebook connect plugin, for the tests that need
 * what the Facebook app and servers give (an invite sent, the Graph friend list, publish
 * permission, the app link a friend installs from), which Facebook's refused Graph calls (as in
 * co.midalor.sdk.FacebookLoginTest) do not give. The plugin is used as written, its calls to the backend included;
 * only what it asks of the Facebook SDK is answered from the test's input, and the Facebook SDK
 * itself is not started.
 */
package co.midalor.sdk.data;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.connect.RaveConnectPluginShareRequestsListener;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.internal.core.RaveContactImpl;
import co.midalor.sdk.internal.plugin.RaveFacebookConnectPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookPluginStandIn extends RaveFacebookConnectPlugin {

    /** The access token the Facebook login gave. */
    private final String token;
    /** The friends the Graph API lists. */
    final List<RaveContact> friends = new ArrayList<RaveContact>();
    /** The request id an app invite reports once sent. */
    String inviteRequestId;
    /** The referral id of the app link the app was opened from, until read. */
    String appLinkReferralId;

    public FacebookPluginStandIn(String token) {
        this.token = token;
        // logged in to Facebook and connected to the account
        lastKnownReadiness = true;
    }

    void addFriend(String facebookId, String name) {
        friends.add(new RaveContactImpl(getKeyName(), facebookId, name, "http://graph.facebook.com/" + facebookId + "/picture"));
    }

    @Override
    public void initialize(Context context) {
    }

    @Override
    public String getCurrentToken(RaveTokenType type) {
        return token;
    }

    @Override
    public void getNewToken(RaveCompletionListener listener) {
        listener.onComplete(null);
    }

    @Override
    public boolean hasMigratableTokenData() {
        return false;
    }

    @Override
    public void checkReadiness(RaveAuthenticationManager.RaveReadinessListener listener) {
        listener.onComplete(lastKnownReadiness, null);
    }

    @Override
    protected boolean hasPublishPermission() {
        return true;
    }

    @Override
    public void share(List<String> contactsKeys, String subject, String message, RaveConnectPluginShareRequestsListener listener) {
        listener.onComplete(Arrays.asList(inviteRequestId), new ArrayList<String>(), null);
    }

    @Override
    public void fetchExternalContacts(RaveContactsManager.RaveContactsListener listener) {
        listener.onComplete(new ArrayList<RaveContact>(friends), null);
    }

    @Override
    public String getShareInstallId() {
        String id = appLinkReferralId;
        appLinkReferralId = null;
        return id;
    }
}
