/*
 * Schedules local notifications through AlarmManager and keeps them persisted through bfgSettings
 * so they can be re-armed later. A single shared instance, created by initializeWithContext, holds
 * a list of records, each a Hashtable keyed by the NOTIFICATION_ATTRIBUTE_* strings, plus a
 * counter for generated ids. scheduleNotification stores a record, writes settings and arms an RTC
 * alarm whose broadcast PendingIntent carries the id in a data URI; processAlarmIntent takes such
 * an alarm intent back, finds the record, posts the notification and deletes the record.
 * cancelNotification undoes all three: alarm, record and any posted notification.
 * setAllNotificationAlarms re-arms every stored record.
 */
package com.telvator.bfglib;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.telvator.bfglib.bfgutils.bfgLog;

import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Vector;

public class bfgLocalNotificationManager
{
    
    /**
     * Null until initializeWithContext succeeds and again after destroy; sharedInstance returns it
     * as is, so callers get null before initialization.
     */
    protected static bfgLocalNotificationManager _shared_instance = null;

    /**
     * Used as the URI authority of alarm intents and checked against incoming ones; stays null if
     * the constructor found no working context.
     */
    protected String _application_package_name = null;

    // reference to this device's local notification set, loaded from persisted data when
    // the class is initialized.
    protected Vector<Hashtable<String, Object>> _local_notification_set = null;
    /**
     * Next id handed out by the overload without an explicit id; starts at -1 when nothing is
     * persisted, then goes -2, -3 and so on.
     */
    protected long _local_notification_sequence_id = -1;

    // Tag used by this class for log messages.
    protected static final String TAG = "LocalNotifications";

    //----------------------------------------------------------------------------------------------

    public static bfgLocalNotificationManager sharedInstance()
    {
        return _shared_instance;
    }
    
    //----------------------------------------------------------------------------------------------
    
    public static boolean initializeWithContext(Context context)
    {
        boolean ret_val = true;
        
        // A repeat call keeps the existing instance and still returns true; only a null context on
        // a first call returns false.
        if (_shared_instance != null)
        {
            bfgLog.d(TAG, "Skipping bfgLocalNotificationManager initialization: Already initialized.");
        }
        else if (context == null)
        {
            bfgLog.d(TAG, "Skipping bfgLocalNotificationManager initialization: Non-null context argument required.");
            ret_val = false;
        }
        else
        {
            _shared_instance = new bfgLocalNotificationManager(context);
        }
        
        return ret_val;
    }
    
    //----------------------------------------------------------------------------------------------
    
    public static void destroy()
    {
        if (_shared_instance != null)
        {
            // Settings are written before the reference is dropped, so a later
            // initializeWithContext builds a fresh instance from the persisted data.
            _shared_instance.onDestroy();
            _shared_instance = null;
        }
    }
    
    //----------------------------------------------------------------------------------------------
    
    protected bfgLocalNotificationManager(Context context)
    {
        bfgManager.setWorkingContext(context);
        // If the working context is still null, every field keeps its default, so the record list
        // stays null and the methods that check it do nothing.
        if (bfgManager.getWorkingContext() == null)
        {
            bfgLog.e(TAG, "Internal error: bfgLocalNotificationManager constructor needs a non-null working context.");
        }
        else
        {
            _application_package_name = bfgManager.getWorkingContext().getPackageName();
            
            bfgSettings.initialize();
            
            // Init of locals from persisted data
            _local_notification_sequence_id = bfgSettings.getLong("local_notification_sequence_id", -1);
            _local_notification_set = bfgSettings.getDictionaryArray("local_notification_set", null);
            if (_local_notification_set == null)
            {
                _local_notification_set = new Vector<Hashtable<String, Object>>();
                // The same vector object is handed to bfgSettings; later add and remove calls
                // change it in place and then call bfgSettings.write without setting the key
                // again.
                bfgSettings.set("local_notification_set", _local_notification_set);
            }
        }
    }
    
    //----------------------------------------------------------------------------------------------
    
    protected void onDestroy()
    {
        bfgSettings.write();
    }

    //----------------------------------------------------------------------------------------------

    public long scheduleNotification(
        String title,
        String content,
        int iconResourceId,
        long replaceNotificationId,
        Intent intent,
        long epochTimeInMilliseconds,
        boolean autoDismiss
    )
    {
        // If a notification with this id is scheduled, it is first cancelled.
        
        cancelNotification(replaceNotificationId);
        
        // The intent is stored in its URI string form; an empty string marks no intent, and
        // processAlarmIntent then skips parsing it.
        String intentUri;
        if (intent != null)
        {
            intentUri=intent.toUri(0);
        }
        else
        {
            intentUri="";
        }

        Hashtable<String, Object> new_notification_hashtable = new Hashtable<String, Object>();
        // The id is boxed as a Long and the flag as a Boolean; readers convert ids and times
        // through Number, so any numeric box restored from settings still converts.
        new_notification_hashtable.put(NOTIFICATION_ATTRIBUTE_ID, replaceNotificationId);
        new_notification_hashtable.put(NOTIFICATION_ATTRIBUTE_TITLE, title);
        new_notification_hashtable.put(NOTIFICATION_ATTRIBUTE_CONTENT, content);
        new_notification_hashtable.put(NOTIFICATION_ATTRIBUTE_ICON_RESOURCE_ID, iconResourceId);
        new_notification_hashtable.put(NOTIFICATION_ATTRIBUTE_INTENT_STRING, intentUri);
        new_notification_hashtable.put(NOTIFICATION_ATTRIBUTE_EPOCH_TIME_IN_MILLISECONDS, epochTimeInMilliseconds);
        new_notification_hashtable.put(NOTIFICATION_ATTRIBUTE_AUTOCANCEL, autoDismiss);
        
        _local_notification_set.add(new_notification_hashtable);

        // Written before the alarm is armed, so the record is already stored by the time the alarm
        // can fire.
        bfgSettings.write();

        setNotificationAlarm(new_notification_hashtable);
        
        // Returns the id it was given, which callers can pass to cancelNotification or reuse as
        // replaceNotificationId.
        return replaceNotificationId;
    }

    //----------------------------------------------------------------------------------------------
    
    public long scheduleNotification(
        String title,
        String content,
        int iconResourceId,
        Intent intent,
        long epochTimeInMilliseconds,
        boolean autoDismiss
    )
    {
        // Takes the current counter value and then decrements it, e.g. -1 is returned and -2 kept.
        // The counter is only set here; the bfgSettings.write in the delegated
        // scheduleNotification persists it with the new record.
        long unique_notification_id = _local_notification_sequence_id;
        
        // Unique ids are negative; the counter is decremented with each new notification.
        _local_notification_sequence_id--;
        bfgSettings.set("local_notification_sequence_id", _local_notification_sequence_id);
        
        return scheduleNotification(title, content, iconResourceId, unique_notification_id, intent, epochTimeInMilliseconds, autoDismiss);
    }

    //----------------------------------------------------------------------------------------------

    protected void submitNotificationInternal(String title, String content, int iconResourceId, int replaceNotificationId, Intent intent, boolean autoDismiss)
    {
        NotificationCompat.Builder notification_builder = new NotificationCompat.Builder(bfgManager.getWorkingContext());
        notification_builder.setContentTitle(title);
        notification_builder.setContentText(content);
        notification_builder.setSmallIcon(iconResourceId);

        if (intent != null)
        {
            // The extra is added to the caller's intent object itself before it is wrapped.
            intent.putExtra("openedFromLocal", true);
            // The notification id doubles as the request code, so each notification gets its own
            // content PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras when an id is
            // reused.
            PendingIntent pending_intent = PendingIntent.getActivity(bfgManager.getWorkingContext(), replaceNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification_builder.setContentIntent(pending_intent);
        }

        notification_builder.setAutoCancel(autoDismiss);

        NotificationManager notification_manager = (NotificationManager)bfgManager.getWorkingContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification.
        notification_manager.notify(replaceNotificationId, notification_builder.build());
    }

    //----------------------------------------------------------------------------------------------

    protected PendingIntent getPendingIntentFromId(long notificationId)
    {
        // Pending notification alarms are identified by the data uri
        // https://{app package name}/{notification id}.

        String notificationIdString = Long.toString(notificationId);

        Uri.Builder uri_builder = new Uri.Builder();
        // The id becomes the single path segment, e.g. id -3 gives the path /-3, which
        // processAlarmIntent turns back into -3.
        uri_builder.scheme("https").authority(_application_package_name).appendPath(notificationIdString);

        Intent alarmIntent = new Intent(bfgManager.getWorkingContext(), NotificationAlarmBroadcastReceiver.class);

        alarmIntent.setData(uri_builder.build());

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;

        // Every alarm uses request code 0, so alarms differ only by their data URI; Intent
        // equality includes the data, which lets cancel and re-arm target one id without touching
        // others.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(bfgManager.getWorkingContext(), 0 /* requestCode, unused*/, alarmIntent, flags);

        return pendingIntent;
    }

    //----------------------------------------------------------------------------------------------

    protected void setNotificationAlarm(Hashtable<String, Object> notification_hashtable)
    {
        if (notification_hashtable == null)
        {
            bfgLog.d(TAG, "setNotificationAlarm was called with a null argument");
        }
        else
        {
            long notificationId = ((Number)notification_hashtable.get(NOTIFICATION_ATTRIBUTE_ID)).longValue();
            long epochTimeInMilliseconds = ((Number)notification_hashtable.get(NOTIFICATION_ATTRIBUTE_EPOCH_TIME_IN_MILLISECONDS)).longValue();
            
            PendingIntent pendingIntent = getPendingIntentFromId(notificationId);

            AlarmManager alarmManager = (AlarmManager) bfgManager.getWorkingContext().getSystemService(Context.ALARM_SERVICE);
            // RTC alarms use wall-clock time and do not wake the device; a time already in the
            // past fires right away, and an alarm with an equal PendingIntent is replaced.
            alarmManager.set(AlarmManager.RTC, epochTimeInMilliseconds, pendingIntent);            
        }
    }
    
    //----------------------------------------------------------------------------------------------
    
    protected void setAllNotificationAlarms()
    {
        if (_local_notification_set != null)
        {
            for (Hashtable<String, Object> hashtableNotification : _local_notification_set)
            {
                if (hashtableNotification != null)
                {
                    // Re-arming a record that already has an alarm replaces that alarm rather than
                    // adding a second one, because the PendingIntent for an id is always built the
                    // same way.
                    setNotificationAlarm(hashtableNotification);
                }
            }
        }
        // else set called before init, nothing to do
    }

    //----------------------------------------------------------------------------------------------

    protected Hashtable<String, Object> findNotification(long searchNotificationId)
    {
        if (_local_notification_set != null)
        {
            for (Hashtable<String, Object> hashtableNotification : _local_notification_set)
            {
                if (hashtableNotification != null)
                {
                    // Returns the first match, so if two records share an id only the earlier one
                    // is found.
                    long matchNotificationIdLong = ((Number)hashtableNotification.get(NOTIFICATION_ATTRIBUTE_ID)).longValue();

                    if (searchNotificationId == matchNotificationIdLong)
                    {
                        return hashtableNotification;
                    }
                }
            }
        }
        else
        {
            bfgLog.d(TAG, "findNotification skipping notification search: _local_notification_set is null");
        }
        
        return null;
    }

    //----------------------------------------------------------------------------------------------

    protected void processAlarmIntent(Intent alarmIntent)
    {
        Uri uriData = alarmIntent.getData();

        String notificationOriginator = uriData.getAuthority();

        // Alarm intents whose authority differs from this package, compared ignoring case, are
        // logged and ignored.
        if (!_application_package_name.equalsIgnoreCase(notificationOriginator))
        {
            bfgLog.d(TAG, "Skipping processing of alarm intent: The alarm was not set by this application.");
        }        
        else
        {        
            // Drops the leading slash of the path, e.g. /-3 gives -3; a non-numeric segment makes
            // parseLong throw NumberFormatException out of this method.
            String notificationId = uriData.getPath().substring(1);
            long notificationIdLong = Long.parseLong(notificationId);

            Hashtable<String, Object> hashtableNotification = findNotification(notificationIdLong);
            // A missing record, for example after cancelNotification removed it, means nothing is
            // posted.
            if (hashtableNotification == null)
            {
                bfgLog.d(TAG, "processAlarmIntent failed to find matching notification.");
            }
            else
            {
                String title = (String)hashtableNotification.get(NOTIFICATION_ATTRIBUTE_TITLE);
                String content = (String)hashtableNotification.get(NOTIFICATION_ATTRIBUTE_CONTENT);
                int iconResourceId = ((Integer)hashtableNotification.get(NOTIFICATION_ATTRIBUTE_ICON_RESOURCE_ID)).intValue();
                String intentAsString = (String)hashtableNotification.get(NOTIFICATION_ATTRIBUTE_INTENT_STRING);
                boolean autoCancel = ((Boolean)hashtableNotification.get(NOTIFICATION_ATTRIBUTE_AUTOCANCEL)).booleanValue();
                Intent intent = null;
                // A string that fails to parse is logged and the notification is posted without a
                // content intent.
                if (!intentAsString.equalsIgnoreCase(""))
                {
                    try
                    {
                        intent = Intent.parseUri(intentAsString, 0);
                    }
                    catch (URISyntaxException e)
                    {
                        bfgLog.d(TAG, "Error parsing string representation of developer-provided notification intent");
                    }
                }
                // cancelNotification casts the same way, so a posted notification can be cancelled
                // by the long id it was scheduled with.
                int notificationIdAsInt = (int)notificationIdLong;
                submitNotificationInternal(title, content, iconResourceId, notificationIdAsInt, intent, autoCancel);
    
                // The record is removed only after posting, so the notification shows once and
                // setAllNotificationAlarms will not re-arm it.
                _local_notification_set.remove(hashtableNotification);
                bfgSettings.write();
            }
        }
    }

    //----------------------------------------------------------------------------------------------

    public void cancelNotification(long notificationId)
    {
        PendingIntent pendingIntent = getPendingIntentFromId(notificationId);
        AlarmManager alarmManager = (AlarmManager) bfgManager.getWorkingContext().getSystemService(Context.ALARM_SERVICE);

        // Cancelling matches by the data URI alone, so the alarm is cancelled even when no record
        // exists for the id.
        alarmManager.cancel(pendingIntent);
        
        Hashtable<String, Object> cancelledNotificationRecord = findNotification(notificationId);
        if (cancelledNotificationRecord != null)
        {
            _local_notification_set.remove(cancelledNotificationRecord);
            bfgSettings.write();
        }

        NotificationManager notification_manager = (NotificationManager)bfgManager.getWorkingContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Also removes the notification if it is already showing.
        notification_manager.cancel((int)notificationId);
    }

    //----------------------------------------------------------------------------------------------
    // Definition of keys used in persisted records of local notification state
    
    static final String NOTIFICATION_ATTRIBUTE_ID                            = "NOTIFICATION_ATTRIBUTE_ID";
    static final String NOTIFICATION_ATTRIBUTE_TITLE                         = "NOTIFICATION_ATTRIBUTE_TITLE";
    static final String NOTIFICATION_ATTRIBUTE_CONTENT                       = "NOTIFICATION_ATTRIBUTE_CONTENT";
    static final String NOTIFICATION_ATTRIBUTE_ICON_RESOURCE_ID              = "NOTIFICATION_ATTRIBUTE_ICON_RESOURCE_ID";
    static final String NOTIFICATION_ATTRIBUTE_INTENT_STRING                 = "NOTIFICATION_ATTRIBUTE_INTENT_STRING";
    static final String NOTIFICATION_ATTRIBUTE_EPOCH_TIME_IN_MILLISECONDS    = "NOTIFICATION_ATTRIBUTE_EPOCH_TIME_IN_MILLISECONDS";
    static final String NOTIFICATION_ATTRIBUTE_AUTOCANCEL                    = "NOTIFICATION_ATTRIBUTE_AUTOCANCEL";
    static final String ALARM_INTENT_ATTRIBUTE_NOTIFICATION                  = "ALARM_INTENT_ATTRIBUTE_NOTIFICATION";
    
}
