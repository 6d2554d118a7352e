/*
 * Receives Amazon Device Messaging callbacks and passes them on. Registration, unregistration and
 * registration errors are each logged and then rebroadcast through the shared NSNotificationCenter
 * under one of the three public notification names, with the id or error string attached. Incoming
 * messages become a local notification through bfgPushManager, which also reports the notification
 * event. The nested Receiver routes ADM broadcasts to this handler class.
 */
package com.telvator.bfglib.bfgPush;

import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgutils.bfgLog;

public class bfgADMMessageHandler extends ADMMessageHandlerBase
{
    public static final String TAG = "bfgADMMessageHandler";

    private static final String TITLE_KEY = "title";
    private static final String MESSAGE_KEY = "message";
    public static final String REGISTERED_NOTIFICATION = "AMAZON_REGISTERED_NOTIFICATION";
    public static final String UNREGISTERED_NOTIFICATION = "AMAZON_UNREGISTERED_NOTIFICATION";
    public static final String REGISTRATION_FAILED_NOTIFICATION = "AMAZON_REGISTRATION_FAILED_NOTIFICATION";

    public bfgADMMessageHandler()
    {
        // The base handler requires a name, and the log tag is reused for it.
        super(TAG);
    }

    // The registration service will invoke onRegistered.
    @Override
    protected void onRegistered(final String newRegistrationId)
    {
        bfgLog.d(TAG, "BFG SDK - onRegistered: " + newRegistrationId);
        // When no default center exists, the new registration id is only logged and listeners
        // never receive it. The other two callbacks follow the same rule.
        if (NSNotificationCenter.defaultCenter() != null)
        {
            NSNotification notification = NSNotification.notificationWithName(REGISTERED_NOTIFICATION, newRegistrationId);
            NSNotificationCenter.defaultCenter().postNotification(notification, 0);
        }
    }

    @Override
    protected void onUnregistered(final String s)
    {
        bfgLog.d(TAG, "BFG SDK - onUnregistered: " + s);
        if (NSNotificationCenter.defaultCenter() != null)
        {
            NSNotification notification = NSNotification.notificationWithName(UNREGISTERED_NOTIFICATION, s);
            NSNotificationCenter.defaultCenter().postNotification(notification, 0);
        }
    }

    @Override
    protected void onRegistrationError(final String s)
    {
        bfgLog.e("bfgSampleADMMessage", "onRegisterationError: " + s);
        if (NSNotificationCenter.defaultCenter() != null)
        {
            NSNotification notification = NSNotification.notificationWithName(REGISTRATION_FAILED_NOTIFICATION, s);
            NSNotificationCenter.defaultCenter().postNotification(notification, 0);
        }
    }

    @Override
    protected void onMessage(final Intent intent)
    {
        // Extracts the data from the Intent.If your JSON message included
        // data keys other than "title" or "message," retrieve them here
        // and add them to the notification as extras.
        final Bundle extras = intent.getExtras();
        // Missing keys give null rather than an exception, so a payload without "message" or
        // "title" still reaches sendNotification with null values.
        final String message = extras.getString(MESSAGE_KEY, null);
        final String title = extras.getString(TITLE_KEY, null);
        // Null is passed where the Firebase path passes the message's collapse key, so ADM
        // notifications carry no collapse key.
        bfgPushManager.sendNotification(getBaseContext(), message, title, extras, null, true);
        // The event is reported only after the notification has been handed off for display.
        bfgPushManager.reportNotificationEvent(getBaseContext(), extras, true, false);
    }

    public static class Receiver extends ADMMessageReceiver
    {
        public Receiver()
        {
            // Passing the handler class tells the ADM receiver which handler gets the messages it
            // receives.
            super(bfgADMMessageHandler.class);
        }
    }
}
