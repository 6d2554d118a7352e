package com.telvator.bfglib.bfgreporting;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgReachability;
import com.telvator.bfglib.bfgnetworking.bfgPostRequest;
import com.telvator.bfglib.bfgnetworking.bfgVolley;
import com.telvator.bfglib.bfgutils.bfgLog;

import java.util.Hashtable;

import org.json.JSONObject;

public class bfgEventReporter {

    // Tag for logging.
    public static final String TAG = "bfgEventReporter";

    // Message code for updating cached events.
    private static final int UPDATE_CACHE_MESSAGE = 1;

    // Singleton instance.
    private static bfgEventReporter _instance = null;

    /**
     * @return the singleton instance of bfgEventReporter
     */
    public static bfgEventReporter sharedInstance() {
        if (_instance == null) {
            _instance = new bfgEventReporter();
        }
        return _instance;
    }

    public bfgEventReporter() {
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_network_changed", "BFG_REACHABILITY_CHANGED_NOTIFICATION", null);
    }

    // used to listen for the changes in connection state of the network so we can send saved events
    public void notification_network_changed(NSNotification note) {
        if (bfgReachability.reachabilityForInternetConnection() != 0) {
            bfgMTSEventQueueManager.sharedInstance().sendSavedEvents();
        }
    }


    public static void initialize()
    {
        // a new reporter for each new bfgReporting, so that it observes the current notification
        // center and not the one bfgManager's cleanup destroyed
        _instance = new bfgEventReporter();
    }

    /**
     * @param mmEvent   bfgReportableEvent to send
     * this method lets a caller force send an event immediately
     */
    public void sendEvent(final bfgReportableEvent mmEvent) {
        mmEvent.setmInFlight(true);

        bfgPostRequest eventPostRequest = new bfgPostRequest(Request.Method.POST, mmEvent.getEndpoint(), mmEvent.toJsonString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String serverResponse) {
                String result = "";
                try {
                    JSONObject serverResponseJson = new JSONObject(serverResponse);
                    result = (String) serverResponseJson.get("result");
                } catch (Exception e) {
                    bfgLog.e(TAG, "Exception getting JSON from response: " + e);
                }

                if (result.equalsIgnoreCase("ok")) {
                    // send notification that event was received ok
                    NSNotification reportingNotification = NSNotification.notificationWithName("reporting_event_succeeded", mmEvent);
                    NSNotificationCenter.dispatchNotification(reportingNotification);
                } else if (result.equalsIgnoreCase("failed")) {
                    NSNotification reportingNotification = NSNotification.notificationWithName("reporting_event_failed", mmEvent);
                    NSNotificationCenter.dispatchNotification(reportingNotification);
                } else {
                    // If we don't hear back "ok" or "failed", send a generic error
                    // and treat the event as if it went through correctly.
                    Hashtable<String, Object> errorData = new Hashtable<>();
                    errorData.put("mtsServerInvalidResult_responseData", serverResponse);
                    bfgReporting.sharedInstance().logGenericError("mtsRequest_invalidServerResponse", errorData);

                    NSNotification reportingNotification = NSNotification.notificationWithName("reporting_event_succeeded", mmEvent);
                    NSNotificationCenter.dispatchNotification(reportingNotification);
                }

                // Remove the event from the queue so we don't retry it later
                bfgMTSEventQueueManager.sharedInstance().removeEventFromQueue(mmEvent);

                // Attempt to send again
                bfgMTSEventQueueManager.sharedInstance().sendSavedEvents();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // handle the error response by marking it no longer in flight and sending out a failed error notification
                if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                    bfgLog.e(TAG, "onErrorResponse: bad request, remove event from queue");
                    try {
                        bfgPurchaseParams purchaseParams = (bfgPurchaseParams) mmEvent.getParams().data;
                        if (purchaseParams != null) {
                            bfgReporting.sharedInstance().logPurchaseError(
                                    9,
                                    -1,
                                    6,
                                    purchaseParams.productId,
                                    "");
                        }
                    } catch (Exception ex) {

                    }
                    bfgMTSEventQueueManager.sharedInstance().removeEventFromQueue(mmEvent);
                }
                mmEvent.setmInFlight(false);
                bfgLog.d(TAG, "onErrorResponse: failed to send session data: " + error.toString());

                NSNotification reportingNotification = NSNotification.notificationWithName("reporting_event_failed", mmEvent);
                NSNotificationCenter.dispatchNotification(reportingNotification);
            }
        });

        bfgVolley.getInstance(bfgManager.getBaseContext()).addToRequestQueue(eventPostRequest);
    }

    public void reportEvent(bfgReportableEvent pEvent) {
        bfgMTSEventQueueManager.sharedInstance().addEventToQueue(pEvent);
        sendEvent(pEvent);
    }
}
