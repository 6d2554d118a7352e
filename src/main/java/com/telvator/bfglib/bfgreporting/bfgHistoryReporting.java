package com.telvator.bfglib.bfgreporting;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgTimeManager;

import java.util.Date;
import java.util.Hashtable;

/**
 * This will track history data for a player,
 * it will store the time of first play and then check that against the system time on future logins
 * It will also allow for you to create events based on dates and times.
 *
 * D1 = user played the day after they first played.
 * D3 = user played 3 days after they first played.
 *
 */
public class bfgHistoryReporting {
    public static final String TAG = "bfgHistoryReporting";
    /**
     * Settings key for the persisted table of first-play time and retention flags.
     */
    public final static String HISTORY_KEY = "hist";
    // The key for the start time in the history Hashtable
    public final static String HISTORY_EPOCH_KEY = "st";

    /**
     * Set by the first time-manager update. Pause and resume checks wait for it, so that retention
     * is never judged on an unadjusted clock.
     */
    private static boolean timeManagerDidUpdate = false;
    private static Hashtable<String, Long> history = null;
    /**
     * Valid only after getHistory() has run. retentionDays() relies on an earlier call.
     */
    private static long startDate = Long.MIN_VALUE;

    final private long RETENTION_SENT = 1L;
    // Number of millis in a day
    private static final long dayInEpochTime = 86400000;

    private static final long FIRST_DAY  = 1 * dayInEpochTime;
    private static final long SECOND_DAY = 2 * dayInEpochTime;
    private static final long THIRD_DAY  = 3 * dayInEpochTime;
    private static final long FOURTH_DAY = 4 * dayInEpochTime;

    public long getStartDate() {
        getHistory();

        return startDate;
    }

    // This static sharedInstance method will return a singleton instance of this class
    private static bfgHistoryReporting z_sharedInstance = null;
    public static bfgHistoryReporting sharedInstance() {
        if (null == z_sharedInstance) {
            z_sharedInstance = new bfgHistoryReporting();
            NSNotificationCenter.defaultCenter().addObserver(z_sharedInstance, "notification_time_manager_did_update", "NOTIFICATION_TIME_MANAGER_DID_UPDATE", null);
            NSNotificationCenter.defaultCenter().addObserver(z_sharedInstance, "notification_on_pause", "bfg_app_pause", null);
            NSNotificationCenter.defaultCenter().addObserver(z_sharedInstance, "notification_on_resume", "bfg_app_resume", null);
        }

        return z_sharedInstance;
    }

    // very important call to allow lazy instantiation logic to execute
    public static void initialize() {
        bfgHistoryReporting.sharedInstance();
    }

    public static void destroy() {
        if (null != z_sharedInstance) {
            NSNotificationCenter.defaultCenter().removeObserver(z_sharedInstance);
            z_sharedInstance = null;
        }
    }


    /**
     * Creates and persists the history table on first use, stamping it with the current adjusted
     * time. That time becomes the permanent start date.
     */
    public Hashtable<String, Long> getHistory() {
        Hashtable<String, Long> historyTable = (Hashtable<String, Long>) bfgSettings.get(HISTORY_KEY);
        // if it doesn't exist, then set a starting date
        if (null == historyTable) {
            historyTable = new Hashtable<String, Long>();
            historyTable.put(HISTORY_EPOCH_KEY, bfgTimeManager.sharedInstance().adjustedDate().getTime());
            bfgSettings.set(HISTORY_KEY, historyTable);
        }

        startDate = historyTable.get(HISTORY_EPOCH_KEY);
        return historyTable;
    }

    /**
     * Takes an epoch-millis time, not a day count. D1 fires between 24h and 48h after first play,
     * and D3 between 72h and 96h. Each fires at most once per install, and only one fires per
     * call. Requires history to be loaded first, otherwise it throws NPE.
     */
    public void didVisitOnDay(long dayInteger) {
        if (!history.containsKey("D1") &&
                (startDate + FIRST_DAY <= dayInteger) &&
                (startDate + SECOND_DAY >= dayInteger)) {
            bfgHasOffers.sharedInstance().logMobileAppTrackingCustomEvent("D1");
            history.put ("D1", RETENTION_SENT);
            // The flag is persisted right away so a restart does not resend D1.
            bfgSettings.set(bfgHistoryReporting.HISTORY_KEY, history);
        } else if (!history.containsKey("D3") &&
                (startDate + THIRD_DAY <= dayInteger) &&
                (startDate + FOURTH_DAY >= dayInteger)) {
            bfgHasOffers.sharedInstance().logMobileAppTrackingCustomEvent("D3");
            history.put ("D3", RETENTION_SENT);
            bfgSettings.set(bfgHistoryReporting.HISTORY_KEY, history);
        }

        return;
    }


    /**
     * Whole days since first play, rounded toward zero. Example: start + 36h gives 1.
     */
    public int retentionDays(long sessionStart) {
        long diff = sessionStart - startDate;
        int days = (int) (diff / dayInEpochTime);
        return days;
    }

    /**
     * The first adjusted-time update counts as a visit and turns on the checks in the pause and
     * resume handlers.
     */
    public void notification_time_manager_did_update(NSNotification notification) {
        timeManagerDidUpdate = true;

        Date currentDate = bfgTimeManager.sharedInstance().adjustedDate();
        history = getHistory();

        didVisitOnDay (currentDate.getTime());
    }


    /*
     * Event to call onResume()
     */
    public void notification_on_resume(NSNotification notification) {
        if (timeManagerDidUpdate) {
            Date currentDate = bfgTimeManager.sharedInstance().adjustedDate();
            history = getHistory();
            didVisitOnDay (currentDate.getTime());
        }
    }
    /*
     * Event to call onPause()
     */
    public void notification_on_pause(NSNotification notification) {
        if (timeManagerDidUpdate) {
            Date currentDate = bfgTimeManager.sharedInstance().adjustedDate();
            history = getHistory();
            didVisitOnDay (currentDate.getTime());
        }
    }
}
