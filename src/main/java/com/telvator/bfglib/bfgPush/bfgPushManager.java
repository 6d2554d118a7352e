package com.telvator.bfglib.bfgPush;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgreporting.bfgMTSWrapperParams;
import com.telvator.bfglib.bfgreporting.bfgPushTrackingParams;
import com.telvator.bfglib.bfgreporting.bfgReporting;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote push notifications: keeps the device's push registration id, shows the pushes that the
 * Firebase and ADM handlers receive, and reports them to the reporting server as shown or opened.
 *
 * A shown push opens the app's launch activity with the push's extras and opened_from_push set,
 * which bfgActivity hands back to reportPush and bfgManagerInternal reads as a push session start.
 * The "tracking" extra, a JSON object, names the push in reports by its "id".
 */
public class bfgPushManager
{
    private static final String TAG = "bfgPushManager";

    private static final String NOTIFICATION_SMALL_ICON = "ic_notification_small";
    private static final String PUSH_NOTIFICATION_CHANNEL_ID = "bfg_push";
    private static final String PUSH_CHANNEL_SOURCE = "push";
    private static final String PUSH_EVENT_TYPE = "push";
    private static final String PUSH_EVENT_PATH = "/push/v1/";

    private static bfgPushManager z_sharedInstance = null;

    /**
     * Starts listening for new registration ids from Firebase and ADM. Safe to call more than once.
     */
    public static void initialize()
    {
        if (z_sharedInstance == null)
        {
            z_sharedInstance = new bfgPushManager();
        }

        NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
        nc.addObserver(z_sharedInstance, "notification_push_registered", bfgFirebaseInstanceIDService.TOKEN_REFRESHED_NOTIFICATION, null);
        nc.addObserver(z_sharedInstance, "notification_push_registered", bfgADMMessageHandler.REGISTERED_NOTIFICATION, null);
        nc.addObserver(z_sharedInstance, "notification_push_unregistered", bfgADMMessageHandler.UNREGISTERED_NOTIFICATION, null);
    }

    /**
     * A new registration id is kept in the setting push_id; bfgUDIDManager sends it with the
     * device info on the next application resume.
     */
    public void notification_push_registered(NSNotification notification)
    {
        String pushId = (String) notification.getObject();
        if (pushId != null)
        {
            bfgSettings.set(bfgSettings.BFG_SETTING_PUSH_ID, pushId);
            bfgSettings.write();
        }
    }

    public void notification_push_unregistered(NSNotification notification)
    {
        bfgSettings.set(bfgSettings.BFG_SETTING_PUSH_ID, null);
        bfgSettings.write();
    }

    /**
     * Reports an activity opened from a push: when the extras carry opened_from_push, the push is
     * reported as opened. Other extras are ignored.
     */
    public static void reportPush(Activity activity, Bundle extras)
    {
        if (extras != null && extras.getBoolean(bfgGcmListenerService.OPENED_FROM_PUSH_KEY, false))
        {
            reportNotificationEvent(activity, extras, false, true);
        }
    }

    /**
     * Shows a push in the status bar. Tapping it opens the app's launch activity with the push's
     * extras plus opened_from_push. Pushes with the same collapse key replace each other; without
     * one, or with "do_not_collapse", each push gets its own notification.
     *
     * @param message     text of the notification
     * @param title       title of the notification
     * @param extras      the push's data, handed to the opened activity
     * @param collapseKey key of the pushes this one replaces, or null
     * @param autoDismiss true to remove the notification when it is tapped
     */
    public static void sendNotification(Context context, String message, String title, Bundle extras, String collapseKey, boolean autoDismiss)
    {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null)
        {
            bfgLog.e(TAG, "No launch activity to open the push with.");
            return;
        }
        if (extras != null)
        {
            intent.putExtras(extras);
        }
        intent.putExtra(bfgGcmListenerService.OPENED_FROM_PUSH_KEY, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int notificationId;
        if (collapseKey != null && !collapseKey.equals(bfgGcmListenerService.DO_NOT_COLLAPSE))
        {
            notificationId = collapseKey.hashCode();
        }
        else
        {
            notificationId = (int) System.currentTimeMillis();
        }

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, flags);

        // The app's own small icon is used when it ships one; otherwise the launcher icon.
        int smallIcon = bfgUtils.getResourceId(context, "drawable", NOTIFICATION_SMALL_ICON);
        if (smallIcon == 0)
        {
            smallIcon = context.getApplicationInfo().icon;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PUSH_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentIntent(pendingIntent)
                .setAutoCancel(autoDismiss);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(PUSH_NOTIFICATION_CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Sends a push tracking event (non-KPI) to the reporting server: whether the push was shown
     * and whether it was opened, with the push's tracking id. Nothing is sent while the library is
     * not initialized, e.g. when a push arrives with the app not running.
     */
    public static void reportNotificationEvent(Context context, Bundle extras, boolean shown, boolean clicked)
    {
        if (!bfgManager.isInitialized())
        {
            bfgLog.d(TAG, "Push event not reported: the library is not initialized.");
            return;
        }

        bfgPushTrackingParams data = new bfgPushTrackingParams();
        data.shown = shown ? 1 : 0;
        data.clicked = clicked ? 1 : 0;
        data.channelSource = PUSH_CHANNEL_SOURCE;
        data.channelSourceId = trackingId(extras);

        bfgMTSWrapperParams event = new bfgMTSWrapperParams();
        event.populateWithDefaultValues();
        event.eventType = PUSH_EVENT_TYPE;
        event.data = data;

        String endpoint = bfgReporting.urlForEndpoint("/telemetry", PUSH_EVENT_PATH);
        bfgReporting.sharedInstance().sendEventImmediately(event, endpoint, false);
    }

    /**
     * @return the "id" of the push's "tracking" JSON object, or null when there is none.
     */
    private static String trackingId(Bundle extras)
    {
        String tracking = (extras != null) ? extras.getString(bfgGcmListenerService.TRACKING_KEY) : null;
        if (tracking == null)
        {
            return null;
        }
        try
        {
            JSONObject trackingJson = new JSONObject(tracking);
            return trackingJson.optString(bfgGcmListenerService.TRACKING_ID_KEY, null);
        }
        catch (JSONException e)
        {
            bfgLog.e(TAG, "Push tracking data is not JSON: " + tracking);
            return null;
        }
    }
}
