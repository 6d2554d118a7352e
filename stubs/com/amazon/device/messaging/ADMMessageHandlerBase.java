/*
 * Stand-in for Amazon Device Messaging's message handler service
 * (com.amazon.device.messaging.ADMMessageHandlerBase), which no package registry serves. ADM is a
 * device service that is not here: no registration result or message is ever delivered, so the
 * callbacks are never called.
 */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

    protected ADMMessageHandlerBase(String className) {
        super(className);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String errorId);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);
}
