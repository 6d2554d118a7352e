/*
 * The payload of push-tracking events: shown and clicked counts, plus the source channel and its
 * id.
 */
package com.telvator.bfglib.bfgreporting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class bfgPushTrackingParams extends bfgStandardParams implements Serializable
{
    /**
     * Primitive ints, so they default to 0 and are always written, while unset channel strings
     * stay null.
     */
    @Expose @SerializedName("shown")
    public int shown;
    @Expose @SerializedName("clicked")
    public int clicked;
    @Expose @SerializedName("channelSource")
    public String channelSource;
    @Expose @SerializedName("channelSourceId")
    public String channelSourceId;
}
