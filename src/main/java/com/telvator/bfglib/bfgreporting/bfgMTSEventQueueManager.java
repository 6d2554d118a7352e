/*
 * Keeps a list of reportable events that is saved to bfgSettings as JSON, and hands those events
 * to bfgEventReporter for sending. Every public method only submits a task to one single-thread
 * executor, so tasks run one at a time in the order they were submitted. The constructor submits
 * the load task first, so any add, remove or send queued afterwards sees the restored list. Each
 * add or remove rewrites the whole list to settings. Loading uses a runtime type adapter, so each
 * event's params come back as their concrete subclass.
 */
package com.telvator.bfglib.bfgreporting;

import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgutils.RuntimeTypeAdapterFactory;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class bfgMTSEventQueueManager {

    public static final String TAG = "bfgMTSEventQueueManager";
    private static bfgMTSEventQueueManager _instance = null;

    private ArrayList < bfgReportableEvent > mEventList = new ArrayList < bfgReportableEvent > ();
    private static final String EVENT_QUEUE="eventQueue";
    /**
     * Static, yet each constructor call replaces it with a new single-thread executor.
     */
    private static ExecutorService mEventQueueExecutor = null;

    public static bfgMTSEventQueueManager sharedInstance() {
        if ( _instance == null ) {
            _instance = new bfgMTSEventQueueManager();
        }
        return _instance;
    }

    public bfgMTSEventQueueManager() {
        mEventQueueExecutor = Executors.newSingleThreadExecutor();
        // Runs before any task submitted later, because the executor is single-threaded.
        mEventQueueExecutor.submit(new LoadStoredEventsTask());
    }

    public void loadSavedEvents() {
        mEventQueueExecutor.submit(new LoadStoredEventsTask());
    }

    public void sendSavedEvents() {
        mEventQueueExecutor.submit(new SendSavedEventsTask());
    }

    public void removeEventFromQueue(bfgReportableEvent pEvent) {
        mEventQueueExecutor.submit(new RemoveEventTask(pEvent));
    }

    public void addEventToQueue(bfgReportableEvent pEvent) {
        mEventQueueExecutor.submit(new AddEventTask(pEvent));
    }

    /**
     * Passes only events that are not already in flight to the reporter. An empty list sends
     * nothing.
     */
    private class SendSavedEventsTask implements Runnable {
        @Override
        public void run() {
            if(mEventList.size() > 0) {
                for(bfgReportableEvent event : mEventList) {
                    if(!event.ismInFlight()) {
                        bfgEventReporter.sharedInstance().sendEvent(event);
                    }
                }
            }
        }
    }

    private class RemoveEventTask implements Runnable {
        bfgReportableEvent event = null;

        RemoveEventTask(bfgReportableEvent pEvent) {
            this.event = pEvent;
        }

        @Override
        public void run() {
            // remove uses equals and drops only the first matching event. If the event is absent
            // the list is unchanged, but it is still saved.
            synchronized (mEventList) {
                try {
                    mEventList.remove(event);
                    saveEventList();
                } catch (Exception e) {
                    bfgLog.e(TAG, "Failed to read: " + e);
                }
            }
        }
    }

    private class AddEventTask implements Runnable {
        bfgReportableEvent event = null;

        AddEventTask(bfgReportableEvent pEvent) {
            this.event = pEvent;
        }

        @Override
        public void run() {
            synchronized (mEventList) {
                // Caps the list at 1000. The first non-KPI event in list order is dropped, and
                // since events are appended, that is the oldest. For example, with 1000 events
                // whose first three are KPI, the fourth is removed and the new one is added, so
                // the size stays 1000. If all 1000 are KPI, a new non-KPI event is discarded, but
                // a new KPI event is still added, so the size becomes 1001.
                if (mEventList.size() >= 1000) {
                    bfgReportableEvent oldestEvent = null;
                    for (bfgReportableEvent item : mEventList) {
                        if (!item.isKPI()) {
                            oldestEvent = item;
                            break;
                        }
                    }

                    if (oldestEvent != null) {
                        mEventList.remove(oldestEvent); //remove oldest non-KPI event
                    } else if (!event.isKPI()) { //we already have MAX KPI events and the one being sent isn't one of them
                        return;
                    }
                }

                mEventList.add(event);
                saveEventList();
            }
        }
    }

    /**
     * Serializes the list with a plain Gson, stores it under the eventQueue key, and writes
     * settings so it survives a restart.
     */
    private void saveEventList() {
        synchronized (mEventList) {
            Gson gson = new Gson();
            String json = gson.toJson(mEventList);
            bfgSettings.set(EVENT_QUEUE, json);
            bfgSettings.write();
        }
    }

    private void loadEventList(){
        synchronized (mEventList) {
            String eventString = bfgSettings.getString(EVENT_QUEUE, null);
            // Lists the bfgStandardParams subtypes that Gson may rebuild from the stored JSON. An
            // event whose params use a subtype not listed here cannot be restored as that subtype.
            RuntimeTypeAdapterFactory < bfgStandardParams > bfgStandardParamsRuntimeTypeAdapterFactory = RuntimeTypeAdapterFactory
                    .of(bfgStandardParams.class)
                    .registerSubtype(bfgSessionEndParams.class)
                    .registerSubtype(bfgSessionStartParams.class)
                    .registerSubtype(bfgInstallParams.class)
                    .registerSubtype(bfgPurchaseParams.class)
                    .registerSubtype(bfgSDKReportingParams.class)
                    .registerSubtype(bfgCustomEventParams.class)
                    .registerSubtype(bfgPurchaseErrorParams.class)
                    .registerSubtype(bfgPushTrackingParams.class);
            Gson gson = new GsonBuilder()
                    .registerTypeAdapterFactory(bfgStandardParamsRuntimeTypeAdapterFactory)
                    .setExclusionStrategies(new bfgDeviceInfoExclusionStrat())
                    .create();
            Type fooType = new TypeToken<ArrayList<bfgReportableEvent>>(){}.getType();
            // Replaces the list object outright. Gson returns null for a missing or empty stored
            // string, and that case becomes an empty list below.
            mEventList = gson.fromJson(eventString, fooType);
            if (mEventList == null) {
                mEventList = new ArrayList<bfgReportableEvent>();
            }
        }
    }

    /**
     * Restores the list, then sends every event with no in-flight check. Any failure while parsing
     * or sending is logged, and the task ends.
     */
    private class LoadStoredEventsTask implements Runnable {
        @Override
        public void run() {
            try {
                loadEventList();
                for (bfgReportableEvent event : mEventList) {
                    bfgEventReporter.sharedInstance().sendEvent(event);
                }
            } catch (Exception e) {
                bfgLog.e(TAG, "Failed to read: " + e);
            }
        }
    }
}
