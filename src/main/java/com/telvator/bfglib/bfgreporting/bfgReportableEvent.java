/*
 * Holds one report to send: its parameter wrapper, target endpoint and a KPI flag. It is
 * Serializable so it can be persisted. The in-flight flag is transient, so an event restored from
 * storage starts as not in flight. toJsonString turns only the parameters into the JSON body. The
 * endpoint and KPI flag stay outside the output.
 */
package com.telvator.bfglib.bfgreporting;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class bfgReportableEvent implements Serializable
{
    private bfgMTSWrapperParams mParams;
    private String mEndpoint;
    private boolean mIsKPI;
    public transient boolean mInFlight;


    public bfgReportableEvent(bfgMTSWrapperParams mWrapperParams, String endpoint, boolean isKPI)
    {
        mParams = mWrapperParams;
        mEndpoint = endpoint;
        mIsKPI = isKPI;
    }

    public boolean isKPI() {
        return mIsKPI;
    }

    public void setIsKPI(boolean isKPI) {
        this.mIsKPI = isKPI;
    }

    public bfgMTSWrapperParams getParams() {
        return mParams;
    }

    public void setParams(bfgMTSWrapperParams mParams) {
        this.mParams = mParams;
    }

    public String getEndpoint() {
        return mEndpoint;
    }

    public void setEndpoint(String endpoint) {
        this.mEndpoint = endpoint;
    }

    public boolean ismInFlight() {
        return mInFlight;
    }

    public void setmInFlight(boolean mInFlight) {
        this.mInFlight = mInFlight;
    }

    public String toJsonString() {
        // The two exclusion strategies let Gson drop some fields of the parameter object. Only
        // mParams is serialized, not this event.
        Gson gson = new GsonBuilder().setExclusionStrategies(new bfgDeviceInfoExclusionStrat(), new bfgStandardParamsExclusionStrategy()).create();
        return gson.toJson(mParams);
    }
}
