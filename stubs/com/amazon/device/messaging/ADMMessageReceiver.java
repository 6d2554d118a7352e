/*
 * Stand-in for Amazon Device Messaging's broadcast receiver
 * (com.amazon.device.messaging.ADMMessageReceiver), which no package registry serves. ADM is a
 * device service that is not here, so nothing is passed on to the handler service.
 */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {

    public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> serviceClass) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
