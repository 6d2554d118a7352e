/*
 * Holds one custom reporting event, its name and key-value data, which Gson serializes under
 * "eventName" and "eventData".
 */
package com.telvator.bfglib.bfgreporting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Hashtable;

public class bfgCustomEventParams extends bfgStandardParams implements Serializable
{
    /**
     * Values may mix types; the rewarded-video event stores the integer 1 next to lowercased
     * strings.
     */
    @SerializedName("eventData")
    @Expose
    public Hashtable<String, Object> eventData;

    @SerializedName("eventName")
    @Expose
    public String eventName;
}
