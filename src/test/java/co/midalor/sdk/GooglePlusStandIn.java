package co.midalor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import co.midalor.backend.AccountRoutes;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services under the real play-services libraries (Robolectric shadows, with
 * {@code @Config(shadows = {GooglePlusStandIn.PlayServices.class, GooglePlusStandIn.Auth.class})}):
 * Play services count as installed, and Google's OAuth token is the one the test gave. The Google+
 * client of stubs/com/google/android/gms/plus signs in with the device's Google account.
 */
public class GooglePlusStandIn {

    private static String token;

    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(GoogleAuthUtil.class)
    public static class Auth {
        /** Where Play services would get the token from Google. */
        @Implementation
        protected static String getToken(Context context, String accountName, String scope) {
            return token;
        }
    }

    /** Puts the Google account on the device with its token; the backend stand-in learns whose token it is. */
    public static void signIn(String accountName, String accountToken) {
        token = accountToken;
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(accountName, "com.google"));
        AccountRoutes.of(RaveTestSdk.backend).addSignIn("gplus", accountToken, accountName);
    }
}
