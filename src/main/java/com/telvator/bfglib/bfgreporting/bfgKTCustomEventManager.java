package com.telvator.bfglib.bfgreporting;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgReachability;
import com.telvator.bfglib.bfgutils.bfgLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class handles sending events to kontagent's stats server.
 * Events are queued in a database and sent from an intent service.
 */
public class bfgKTCustomEventManager extends IntentService {

    public final static String TAG = "bfgKTCustomEventManager";

    /**
     * Skips starting a send while one is in progress. It is set outside LOCK, so it only narrows
     * overlap and does not rule it out.
     */
    private volatile static boolean queueRunning = false;

    /**
     * Object to lock on while processing the kontagent queue.
     */
    public static final Object LOCK = new Object();

    private static bfgKontagentDatabaseHelper mDbHelper;

    /**
     * Once full, each new write replaces one existing row instead of growing the table.
     */
    private static final long MAX_NUMBER_OF_EVENTS = 1000;

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public bfgKTCustomEventManager() {
        super("bfgKTCustomEventManager");
    }



    @Override
    public void onCreate() {
        //dont forget the super!
        super.onCreate();

        // setup our database //
        mDbHelper = bfgKontagentDatabaseHelper.getInstance(getApplicationContext());

        if (null != NSNotificationCenter.defaultCenter()) {
            NSNotificationCenter.defaultCenter().addObserver(this, "notification_application_resumed", "bfg_app_resume", null);
            NSNotificationCenter.defaultCenter().addObserver(this, "notification_network_changed", "BFG_REACHABILITY_CHANGED_NOTIFICATION", null);
        }

    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        //always reset the dbHelper with the application context
        mDbHelper = bfgKontagentDatabaseHelper.getInstance(getApplicationContext());
        try {
            // Sends only when online, when rows exist, and when no send is already running.
            // Failures are logged and the next trigger retries.
            if (bfgReachability.reachabilityForInternetConnection() != 0
                    && DatabaseUtils.queryNumEntries(mDbHelper.getReadableDatabase(), "bfgKontagent") > 0
                    && !queueRunning) {    //we have internet & rows to send, & we are NOT running queue
                sendKontagentRequest();
            }
        } catch (Exception e) {
            bfgLog.e(TAG, "onHandleIntent() hit exception: " + e);
        }
    }

    /**
     * Can be called before the service has been created. In that case the helper is built from the
     * bfgManager application context.
     */
    public static void writeKontagentEventToDatabase(final String url) {
        if (null == mDbHelper) {
            bfgLog.e(TAG, "dbHelper is null, attempting to initialize with bfgManager context");
            //always init the dbhelper to a safe context
            mDbHelper = bfgKontagentDatabaseHelper.getInstance(bfgManager.getBaseContext().getApplicationContext());
        }
        try {
            // open the kontagent database and insert our values //
            long rowCount = DatabaseUtils.queryNumEntries(mDbHelper.getReadableDatabase(), "bfgKontagent");

            // At capacity, the row chosen for deletion is the first one the cursor returns, then
            // the new URL is inserted.
            if (rowCount >= MAX_NUMBER_OF_EVENTS) {
                deleteRowAndInsertNewRow(url);
            } else {
                long valuesid = insertRow(url);
                // -1 is SQLiteDatabase.insert's failure value. The failure is also reported as a
                // generic error.
                if (valuesid == -1) {
                    bfgLog.e(TAG, "There was an error writing to the database.");
                    bfgReporting.sharedInstance().logGenericError("ktCustomEventError", new Hashtable<String, Object>() {{
                        put("error", "could not write to database");
                    }});
                }
            }
        } catch (Exception e) {
            bfgLog.e(TAG, "writeKontagentEventToDatabase() hit exception with: url = [" + url + "] and exception: " + e);
        }
    }

    private static long insertRow(String url) {
        long valuesid = -1;
        try {
            // Gets the data repository in write mode
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            Date date = new Date();

            // get the url
            values.put("url", url);
            // Set the date of the event (only necessary for keeping queue in order)
            values.put("date", date.getTime());
            // create a UUID and add it into the database
            values.put("uuid", UUID.randomUUID().toString());

            // Insert the new row, returns the row id of the new row or -1 on error
            valuesid = db.insert("bfgKontagent", null, values);
        } catch (Exception e) {
            bfgLog.e(TAG, "insertRow() called with: url = [" + url + "], hit exception: " + e);
        }
        return valuesid;
    }

    private static void deleteRowAndInsertNewRow(String url) {
        Cursor eventCursor = null;
        try {
            // Gets the data repository in write mode
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            // The date column holds milliseconds, so rows are ordered by that value directly.
            eventCursor = db.rawQuery("SELECT * FROM bfgKontagent ORDER BY date DESC;", null);
            while (eventCursor.moveToNext()) {
                String uuidToDelete = eventCursor.getString(eventCursor.getColumnIndexOrThrow("uuid"));
                // Define 'where' part of query.
                String selection = "uuid = ?";
                String[] selectionArgs = {uuidToDelete};
                // Issue SQL statement.
                db.delete("bfgKontagent", selection, selectionArgs);
                // Deletes one row only. The cursor is used just to pick that row.
                break;
            }
        } catch (Exception e) {
            bfgLog.e(TAG, "deleteRowAndInsertNewRow() called with: url = [" + url + "] hit exception : " + e);
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
        // insert new row with given url
        insertRow(url);
    }

    // If UUID is not found, nothing is deleted
    private static void deleteRow(String UUID) {
        try {
            // Gets the data repository in write mode
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            // Define 'where' part of query.
            String selection = "uuid = ?";

            String[] selectionArgs = {UUID};
            // Issue SQL statement.
            db.delete("bfgKontagent", selection, selectionArgs);
            // Start the service again to send any remaining events
            Intent sendQueueIntent = new Intent(bfgManager.getBaseContext(), bfgKTCustomEventManager.class);
            bfgManager.getBaseContext().startService(sendQueueIntent);
        } catch (Exception e) {
            bfgLog.e(TAG, "getEventFromDatabase() hit exception: " + e);
        }
    }

    /**
     * Returns an empty map when the table is empty or on error. Only non-empty url and uuid values
     * are put in the map.
     */
    private static HashMap<String, String> getEventFromDatabase() {
        HashMap<String, String> values = new HashMap<String, String>();

        Cursor eventCursor = null;
        try {

            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            // Read from the data table ordered by date, descending
            eventCursor = db.rawQuery("SELECT * FROM bfgKontagent ORDER BY date DESC;", null);

            while (eventCursor.moveToNext()) {

                String url = eventCursor.getString(eventCursor.getColumnIndexOrThrow("url"));
                if (!TextUtils.isEmpty(url)) {
                    values.put("url", url);
                }

                String UUID = eventCursor.getString(eventCursor.getColumnIndexOrThrow("uuid"));
                if (!TextUtils.isEmpty(UUID)) {
                    values.put("uuid", UUID);
                }
                // only want to pull one event per call
                break;
            }

        } catch (Exception e) {
            bfgLog.e(TAG, "getEventFromDatabase() hit exception: " + e);
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }

        return values;
    }


    /**
     * Sends the next queued event to the server and removes it from the
     * queue when the server answers with 200 or 400.
     */
    public static void sendKontagentRequest() {
        queueRunning = true;
        HashMap<String, String> event = getEventFromDatabase();
        final String url = event.get("url");
        final String uuid = event.get("uuid");
        // The DB is singular, to prevent concurrent modifications to the same record, the lock will be used for every operation
        synchronized (LOCK) {
            if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)
                    && !TextUtils.isEmpty(uuid)) {
                if (bfgReachability.reachabilityForInternetConnection() != 0) {
                    HttpClient httpClient = new DefaultHttpClient();
                    try {
                        HttpGet get = new HttpGet(url);
                        HttpResponse response = httpClient.execute(get);
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            deleteRow(uuid);
                        } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                            // this request was bad format, so remove from database
                            deleteRow(uuid);
                        }
                    } catch (Exception e) {
                        bfgLog.e(TAG, "Exception creating or executing http request: " + e);
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
            // Cleared on every path inside the lock, so a failed send does not block later runs.
            queueRunning = false; //end of queue call, whether we have sent, deleted, or not, it falls to next queue call
        }
    }



    @Override
    public void onDestroy() {
        //remember the super!
        super.onDestroy();
        // close the current db connection
        mDbHelper.close();
        if (null != NSNotificationCenter.defaultCenter())
            NSNotificationCenter.defaultCenter().removeObserver(this);
    }

    /**
     * Each resume retries the queue, in case events were left unsent while offline.
     */
    public static void notification_application_resumed(NSNotification notification) {
        Intent sendQueueIntent = new Intent(bfgManager.getBaseContext(), bfgKTCustomEventManager.class);
        bfgManager.getBaseContext().startService(sendQueueIntent);
    }

    /**
     * Restarts sending only when the network comes back, not when it goes away.
     */
    public static void notification_network_changed(NSNotification notification) {
        boolean konnected = bfgReachability.reachabilityForInternetConnection() != 0;
        if (konnected) {
            Intent sendQueueIntent = new Intent(bfgManager.getBaseContext(), bfgKTCustomEventManager.class);
            bfgManager.getBaseContext().startService(sendQueueIntent);
        }
    }
}
