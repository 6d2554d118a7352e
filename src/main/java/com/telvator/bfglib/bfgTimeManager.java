/*
 * Measures how far the device clock is from a server clock, read from the HTTP Date header of a
 * request to the time service, and uses that delta to shift device times toward server time. A
 * single shared instance listens for app pause and resume. Resume, and startService when no delta
 * was set since the last pause, call fetchServerCurrentTime, which waits for a reachability
 * notification and retries when offline. The response is parsed on Volley's worker thread, where
 * half the round trip is added to the server time; setCurrentEpochTime then stores the delta in a
 * volatile field and in settings, marks the session updated and posts NOTIFICATION_DID_UPDATE.
 */
package com.telvator.bfglib;

import android.os.Build;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telvator.bfglib.bfgnetworking.bfgVolley;
import com.telvator.bfglib.bfgutils.bfgLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * bfgTimeManager
 * 
 * Class to determine a delta from device time and the server time to properly timestamp events while device time may be wrong, 
 * AdjustedDate takes care of the delta and returns a time relevant to BFG servers.
 * 
 */
public class bfgTimeManager {

	/**
	 * Pattern for the HTTP Date header. Locale.US at the parse keeps day and month names English
	 * whatever the device locale, and because the pattern stops at seconds the delta is only
	 * accurate to about a second.
	 */
	private static final String	dateFormat = "EEE',' dd MMM yyyy HH:mm:ss z";
	private static final String TAG = "bfgTimeManager";
	private static final String TIME_STAMP_SERVER_URL = "http://cdn-f2p.telvator.com/";
	/**
	 * With a sensitivity of 0, any non-zero delta is applied: -3000 gives -3000, and only exactly
	 * 0 gives 0.
	 */
	private static final long DELTA_SENSITIVITY_IN_MILLISECONDS = 0;
	public static final String NOTIFICATION_DID_UPDATE = "NOTIFICATION_TIME_MANAGER_DID_UPDATE";
	public static final String NOTIFICATION_TIME_MANAGER_DELTA_KEY = "NOTIFICATION_TIME_MANAGER_DELTA_KEY";
	public static final String NOTIFICATION_TIME_MANAGER_FORGIVING_DELTA_KEY = "NOTIFICATION_TIME_MANAGER_FORGIVING_DELTA_KEY";
	public static final String	BFGDateTimeFormatStringRFC3339 = "yyyy-MM-dd'T'HH:mm:ssZZZ";

	private volatile boolean _didUpdateThisSession = false;
	/**
	 * Starts from the persisted delta, so adjusted dates use the last known value until this run's
	 * fetch completes; it is 0 when none was saved.
	 */
	private volatile long _deltaInMilliSeconds = bfgSettings.getLong("time_manager_delta", 0);
	
	/**
	 * Device time when the latest fetch began; each fetch overwrites it, and the response parser
	 * reads it to estimate latency.
	 */
	private Date _serverTimeRequestStartDate;
	
	private static bfgTimeManager z_sharedInstance = null;
	
	/**
	 *  Returns the shared instance, creating it on first call.
	 */
	public static synchronized bfgTimeManager sharedInstance() {
		if(z_sharedInstance == null) {
			z_sharedInstance = new bfgTimeManager();
		}
		
		return z_sharedInstance;
	}
	
	public static synchronized void initialize() {
		// A new instance for each setup: the observers of the one before went with the
		// notification center that bfgManager's cleanup destroyed.
		z_sharedInstance = new bfgTimeManager();
	}

	private bfgTimeManager() {
		// The instance observes pause and resume until the notification center is destroyed; pause
		// clears the session flag and resume refetches.
		NSNotificationCenter.defaultCenter().addObserver(this,"notification_app_paused","bfg_app_pause",null);
		NSNotificationCenter.defaultCenter().addObserver(this,"notification_app_resumed","bfg_app_resume",null);
		_didUpdateThisSession = false;
	}
	
	public final void startService( ) {
		if(!_didUpdateThisSession) {
			fetchServerCurrentTime();
		}
	}

	//returns 0 unless the delta exceeds DELTA_SENSITIVITY_IN_MILLISECONDS in a positive or negative direction
	public final long getForgivingDeltaInMilliseconds(){
		return Math.abs(_deltaInMilliSeconds) > DELTA_SENSITIVITY_IN_MILLISECONDS ? _deltaInMilliSeconds : 0;
	}

	public final boolean getDidUpdateThisSession(){
		return _didUpdateThisSession;
	}
	
	/**
	 * Call this method to set the current epoch time. 
	 */
	public final void setCurrentEpochTime(long currentEpochTimeInMilliSeconds){
		// The delta is device minus server, positive when the device runs ahead: device 1,000,500
		// and server 1,000,000 give 500, which adjustedDate later subtracts.
		long deviceTimeInMilliSeconds = bfgDeviceTimeProvider.sharedInstance().getDeviceDate().getTime();

		_deltaInMilliSeconds = deviceTimeInMilliSeconds - currentEpochTimeInMilliSeconds;

		//save the delta so it can be reused between game starts
		bfgSettings.set("time_manager_delta", _deltaInMilliSeconds);
		_didUpdateThisSession = true;

		Hashtable<String, Object> info = new Hashtable<String, Object>();
		info.put(NOTIFICATION_TIME_MANAGER_DELTA_KEY, _deltaInMilliSeconds);
		info.put(NOTIFICATION_TIME_MANAGER_FORGIVING_DELTA_KEY, getForgivingDeltaInMilliseconds());
		NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(NOTIFICATION_DID_UPDATE, info), 0);
	}

	public final void fetchServerCurrentTime(){
		_serverTimeRequestStartDate = bfgDeviceTimeProvider.sharedInstance().getDeviceDate();
		if(!bfgManager.sharedInstance().checkForInternetConnection(false)){
			bfgLog.d(TAG, "Aborting fetchServerCurrentTime: Network is not currently reachable.");
			// Registers for reachability changes instead of sending;
			// notification_network_status_updated removes this observer and calls back here.
			NSNotificationCenter.defaultCenter().addObserver(this, "notification_network_status_updated", "BFG_REACHABILITY_CHANGED_NOTIFICATION", null);
            return;
        }
        int method = StringRequest.Method.GET;
        // Only the headers are read, so Lollipop and later send HEAD; older versions send GET.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            method = StringRequest.Method.HEAD;
        }
        StringRequest sr = new StringRequest(
                method,
                bfgSettings.getString("time_service", TIME_STAMP_SERVER_URL),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {}
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        bfgLog.e(TAG, "onErrorResponse: Error attempting to fetch server time." + error);
                    }
                })
        {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response)
            {
                String serverDate = response.headers.get("Date");
                // A missing header, an unparseable date or a zero time each only log, leaving the
                // stored delta and the session flag unchanged.
                if(serverDate == null) {
                    bfgLog.e(TAG, "bfgTimeManager: server response headers do not contain a 'Date' field.");
                }
                else {
                    SimpleDateFormat dateParser = new SimpleDateFormat(dateFormat, Locale.US);
                    Date serverDateTime = null;
                    try {
                        serverDateTime = dateParser.parse(serverDate);
                    } catch (ParseException e) {
                        serverDateTime = null;
                    }
                    if (serverDateTime == null) {
                        bfgLog.e(TAG, "bfgTimeManager was unable to parse the server date/time response.");
                    } else {
                        long serverTimeInMilliseconds = serverDateTime.getTime();
                        if(serverTimeInMilliseconds == 0){
                            bfgLog.e(TAG, "Time server returned invalid time.");
                        } else {
                            long currentEpochTimeInMilliseconds = bfgDeviceTimeProvider.sharedInstance().getDeviceDate().getTime();
                            long serverRequestStartTimeInMilliseconds = _serverTimeRequestStartDate.getTime();
                            // Half the round trip is taken as one-way latency. A request begun at
                            // device time 10,000 and parsed at 10,400 gives 200, so a server Date
                            // of 9,000 becomes 9,200. setCurrentEpochTime reads the device clock
                            // again at about 10,400 and stores a delta of about 1,200.
                            long latencyOffsetInMilliseconds = (currentEpochTimeInMilliseconds - serverRequestStartTimeInMilliseconds)/2;
                            setCurrentEpochTime(serverTimeInMilliseconds + latencyOffsetInMilliseconds);
                            }
                        }
                    }
                // Still hands the response to Volley's own parsing so the request completes
                // normally and reaches the listener.
                return super.parseNetworkResponse(response);
            }
        };
        // Caching is off, so every fetch reaches the server and gets a fresh Date header.
        sr.setShouldCache(false);
        bfgVolley volley = bfgVolley.getInstance(bfgManager.getWorkingContext());
        volley.addToRequestQueue(sr);
    }



	//Returns the device date corrected by the forgiving delta to match the servers.
	public final Date adjustedDate()
	{
		Date deviceDate = bfgDeviceTimeProvider.sharedInstance().getDeviceDate();
		Date adjustedDate = new Date(deviceDate.getTime() - getForgivingDeltaInMilliseconds());
		return adjustedDate;
	}

	public final Date adjustedDate(long date){
		return new Date(date - getForgivingDeltaInMilliseconds());
	}
	
	public final String adjustedDateTimeWithFormat(Long dateInMS, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		// A null dateInMS throws NullPointerException when unboxed for adjustedDate(long).
		sdf.applyLocalizedPattern(format);
		return sdf.format(adjustedDate(dateInMS));
	}

	public void notification_app_paused( NSNotification notification )
	{
		try {
			// Any exception from the removal is ignored, so the session flag is always cleared and
			// the next startService fetches again.
			NSNotificationCenter.defaultCenter().removeObserver(this, "BFG_REACHABILITY_CHANGED_NOTIFICATION", null);
		} catch(Exception e){

		}
		_didUpdateThisSession = false;
	}

	public void notification_app_resumed( NSNotification notification )
	{
		fetchServerCurrentTime();
	}

    public void notification_network_status_updated( NSNotification notification )
    {
        // Removed before the retry so each reachability change triggers one fetch; if the device
        // is still offline, the fetch registers again.
        NSNotificationCenter.defaultCenter().removeObserver(this, "BFG_REACHABILITY_CHANGED_NOTIFICATION", null);
        fetchServerCurrentTime();
    }
}
