package com.telvator.bfglib.bfgreporting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 *  A class that represents parameters for
 * the 'sessionEnd' MTS World event type.
 */
public class bfgSessionEndParams extends bfgStandardParams implements Serializable {
    /**
     * Copied from the session end event in bfgManagerInternal, e.g. FAS, rate, notification or
     * gamefinder.
     */
    @Expose
    @SerializedName("sessionEndedType")
    public String sessionEndedType;

    /** The start date/time for the session */
    @Expose
    @SerializedName("sessionStartTime")
    public String sessionStartTime;

    /**
     * Local end time formatted as yyyy-MM-dd'T'HH:mm:ssZZZ after time-manager adjustment.
     */
    @Expose
    @SerializedName("sessionEndTime")
    public String sessionEndTime;

    /** The unix timestamp of the session start date/time for the session */
    @Expose
    @SerializedName("sessionStartTimestamp")
    public long sessionStartTimestamp;

    /** The unix timestamp of the session end date/time for the session */
    @Expose
    @SerializedName("sessionEndTimestamp")
    public long sessionEndTimestamp;

    /** Total cumulative playtime in seconds for the current user */
    @Expose
    @SerializedName("playTime")
    public long playTime;

    /** play time in seconds for this session */
    @Expose
    @SerializedName("sessionDuration")
    public long sessionDuration;


    public long getPlayTime() {
        return playTime;
    }
    public String getSessionEndedType() {
        return sessionEndedType;
    }
    public String getSessionEndTime() {
        return sessionEndTime;
    }
    public long getSessionEndTimestamp() {
        return sessionEndTimestamp;
    }
    public String getSessionStartTime() {
        return sessionStartTime;
    }
    public long getSessionStartTimestamp() {
        return sessionStartTimestamp;
    }
    public long getSessionDuration() {
        return sessionDuration;
    }
}
