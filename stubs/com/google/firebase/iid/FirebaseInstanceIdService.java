/*
 * Stand-in for the old Firebase instance-id service (com.google.firebase.iid.FirebaseInstanceIdService),
 * which no served firebase-iid has (the other com.google.firebase.iid classes come from the served
 * firebase-iid). With no Firebase service, no token refresh is announced, so onTokenRefresh is never
 * called by it.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
