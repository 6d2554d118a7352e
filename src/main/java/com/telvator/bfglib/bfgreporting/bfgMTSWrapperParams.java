/*
 * Builds the common envelope sent with each reporting event. populateWithDefaultValues fills the
 * app, device, locale, user and session fields from shared managers and settings. setParams
 * attaches the event-specific payload as data, and Gson writes the @Expose fields under the names
 * given. The class also serializes a collection into a JSON array of its elements.
 */
package com.telvator.bfglib.bfgreporting;

import android.text.TextUtils;

import com.telvator.bfglib.bfgLibPrefix;
import com.telvator.bfglib.bfgManagerInternal;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgTimeManager;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

public class bfgMTSWrapperParams implements JsonSerializer<Collection<?>>
{
    @Expose @SerializedName("eventType")
    public String eventType;
    
    @Expose @SerializedName("appName")
    public String appName;
    
    /**
     * Filled from bfgUtils.getCurrentGMTOffset.
     */
    @Expose @SerializedName("clientTimezoneOffset")
    public Integer clientTimezoneOffset;
    
    @Expose @SerializedName("eventId")
    public String eventId;
    
    @Expose @SerializedName("timestampClient")
    public Long timestampClient;
    
    @Expose @SerializedName("appVersion")
    public String appVersion;
    
    @Expose @SerializedName("appBuildVersion")
    public String appBuildVersion;
    
    @Expose @SerializedName("countryCode")
    public String countryCode;
    
    @Expose @SerializedName("languageCode")
    public String languageCode;
    
    @Expose @SerializedName("bfgSdkVersion")
    public String bfgSdkVersion;
    
    @Expose @SerializedName("platform")
    public String platform;
    
    @Expose @SerializedName("clientEventId")
    public String clientEventId;
    
    @Expose @SerializedName("bfgudid")
    public String bfgudid;
    
    @Expose @SerializedName("raveId")
    public String raveId;
    
    @Expose @SerializedName("appUserId")
    public Long appUserId;
    
    /**
     * The event-specific payload. It is declared as the base type, so any bfgStandardParams
     * subclass fits here.
     */
    @Expose @SerializedName("data")
    public bfgStandardParams data;
    
    @Expose @SerializedName("sessionId")
    public String sessionId;
    
    @Expose @SerializedName("playSessionId")
    public String playSessionId;
    
    @Expose @SerializedName("msgPayloadVersion")
    public Integer msgPayloadVersion;
    
    @Expose @SerializedName("environment")
    public String environment;
    
    /**
     * Reads the current values each time it is called. Calling it again also gives the event a new
     * clientEventId.
     */
    public void populateWithDefaultValues() {
        environment = bfgReporting.sharedInstance().getMTSEnvironment();
        appName = bfgUtils.getAppName();
        clientTimezoneOffset = bfgUtils.getCurrentGMTOffset();
        // Divides milliseconds by 1000 to get whole seconds, so 12,345 ms becomes 12.
        timestampClient = bfgTimeManager.sharedInstance().adjustedDate().getTime() / 1000;
        // The version code goes into appVersion and the version name into appBuildVersion.
        appVersion = bfgUtils.getAppVersionCode();
        appBuildVersion = bfgUtils.getAppVersionName();
        countryCode = Locale.getDefault().getCountry();
        languageCode = bfgUtils.userPreferredLanguage();
        // Writes the value as eight zero-padded lowercase hex digits, so 255 becomes "000000ff".
        bfgSdkVersion = String.format("%08x", bfgLibPrefix.BFGLIB_VERSION_CURRENT);
        platform = "android";
        clientEventId = UUID.randomUUID().toString();
        bfgudid = bfgUtils.bfgUDID();
        raveId = bfgRaveInternal.sharedInstance().raveId();
        // An empty or null id from the manager is replaced by the default id, so the field is
        // always set.
        if (TextUtils.isEmpty(raveId)) {
            raveId = bfgRaveInternal.DEFAULT_RAVE_ID;
        }
        appUserId = bfgUtils.uid();
        // Falls back to an empty string when no session id has been stored.
        sessionId = bfgSettings.getString("session_id", "");
        playSessionId = ((bfgManagerInternal)bfgManagerInternal.sharedInstance()).playSessionId;
        msgPayloadVersion = 0;
        eventId = "";
    }
    
    public void setParams(bfgStandardParams params)
    {
        data = params;
    }
    
    /**
     * A null or empty collection returns null instead of an empty array. Each element is
     * serialized through the context, so adapters registered with the calling Gson apply to it.
     */
    public JsonElement serialize(Collection<?> src, Type typeOfSrc, JsonSerializationContext context)
    {
        JsonArray elements;
        if(src == null || src.isEmpty())
        {
            elements = null;
        } 
        else
        {
            elements = new JsonArray();
            for(Iterator iterator = src.iterator(); iterator.hasNext();)
            {
                Object v = iterator.next();
                JsonElement element = context.serialize(v);
                elements.add(element);
            }

        }
        return elements;
    }
}
