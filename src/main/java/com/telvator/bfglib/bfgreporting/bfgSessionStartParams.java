package com.telvator.bfglib.bfgreporting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 *  A class that represents parameters for
 * the 'sessionStart' World event type.
 */
public class bfgSessionStartParams extends bfgStandardParams implements Serializable {
    /**
     * Building this runs the bfgStandardParams constructor, which collects device, store and
     * settings data on every event.
     */
    public bfgSessionStartParams() {}

    /** The start date/time for the session */
    @Expose
    @SerializedName("sessionStartTime")
    public String sessionStartTime;

    /**
     * The number of days since the app was first used.
     * */
    @Expose
    @SerializedName("retentionDay")
    public int retentionDay;

    /**
     * The current online status of the device.
     * 1 is online and 0 is offline
     * */
    @Expose
    @SerializedName("online")
    public int online;

    /**
     * The current Wifi connection status of the device.
     * 1 is on Wifi and 0 otherwise
     * */
    @Expose
    @SerializedName("wifiConnection")
    public int wifiConnection;

    /**
     * The type of sessionStart
     * deep_link, push_notification, local_notification, resume, launch
     * */
    @Expose
    @SerializedName("sessionStartedType")
    public String sessionStartedType;

    /**
     * sessionStart Timestamp
     * UTC Unix timestamp; seconds since Jan 01 1970. (UTC). ex: 1478029151
     * */
    @Expose
    @SerializedName("sessionStartTimestamp")
    public long sessionStartTimestamp;


    public String getSessionStartTime() {
        return sessionStartTime;
    }

    public void setSessionStartTime(String sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public int getRetentionDay() {
        return retentionDay;
    }

    public void setRetentionDay(int retentionDay) {
        this.retentionDay = retentionDay;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getWifiConnection() {
        return wifiConnection;
    }

    public void setWifiConnection(int wifiConnection) {
        this.wifiConnection = wifiConnection;
    }

    public String getSessionStartedType() {
        return sessionStartedType;
    }

    public void setSessionStartedType(String sessionStartedType) {
        this.sessionStartedType = sessionStartedType;
    }

    public long getSessionStartTimestamp() {
        return sessionStartTimestamp;
    }

    public void setSessionStartTimestamp(long sessionStartTimestamp) {
        this.sessionStartTimestamp = sessionStartTimestamp;
    }
}
