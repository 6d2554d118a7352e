/*
 * Republishes each refreshed Firebase instance-ID token to the shared NSNotificationCenter under
 * TOKEN_REFRESHED_NOTIFICATION, so other code can react to the new token.
 */
package com.telvator.bfglib.bfgPush;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class bfgFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "BFGFirebaseIID";
    public static final String TOKEN_REFRESHED_NOTIFICATION = "FIREBASE_TOKEN_REFRESHED_NOTIFICATION";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // When no default center exists, the token is neither logged nor posted, and it is lost
        // for this refresh.
        if (NSNotificationCenter.defaultCenter() != null) {
            bfgLog.d(TAG, "Refreshed token: " + refreshedToken);
            NSNotification notification = NSNotification.notificationWithName(TOKEN_REFRESHED_NOTIFICATION, refreshedToken);
            NSNotificationCenter.defaultCenter().postNotification(notification, 0);
        }
    }
}
