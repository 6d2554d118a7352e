package com.telvator.bfglib.bfgPush;

import android.os.Bundle;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class bfgFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "bfgFirebase";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        // Only messages that carry a data map are handled; without one nothing is shown or posted.
        if (remoteMessage.getData() == null || remoteMessage.getData().isEmpty()) {
            bfgLog.e(TAG, "Remote message has no data.");
        } else {

            //create a bundle of the message and pass it to bfgPushManager to show the notification
            Bundle bundle = new Bundle();
            for (String key : remoteMessage.getData().keySet()) {
                bundle.putString(key, remoteMessage.getData().get(key));
            }

            //if there was no explicit title in the message, get one from the manifest
            if (!bundle.containsKey(bfgGcmListenerService.TITLE_KEY)){
                // Uses the app label as the title; this resolves whether the label is a string
                // resource or a literal.
                bundle.putString(bfgGcmListenerService.TITLE_KEY, getApplicationInfo().loadLabel(getPackageManager()).toString());
            }

            //messages without an Upsight message id are displayed and tracked here
            if (!remoteMessage.getData().containsKey(bfgGcmListenerService.UPSIGHT_MESSAGE_ID)) {
                bfgPushManager.sendNotification(
                        this,
                        bundle.getString(bfgGcmListenerService.MESSAGE_KEY),
                        bundle.getString(bfgGcmListenerService.TITLE_KEY),
                        bundle,
                        remoteMessage.getCollapseKey(),
                        true);
                bfgPushManager.reportNotificationEvent(this, bundle, true, false);
            }

            //Notify anybody who cares
            NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
            if (nc != null) {
                NSNotification pushReceivedMsg = NSNotification.notificationWithName(bfgGcmListenerService.NOTIFICATON_PUSH_RECEIVED, bundle);
                nc.postNotification(pushReceivedMsg, 0);
            }
        }
    }
}
