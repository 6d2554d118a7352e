package com.telvator.bfglib.bfgreporting;

import android.text.TextUtils;

import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.security.NoSuchAlgorithmException;

/**
 * This class holds the parameters for device info reporting
 * and creates a toJsonString of the device info
 * to be used in other requests
 *
 */
public class bfgDeviceInfoParams {
    private static final String TAG = "bfgDeviceInfoParams";

    @SerializedName("googleAdvertisingId")
    @Expose
    public String googleAdvertisingId;

    @SerializedName("googleAdvertisingEnabled")
    @Expose
    public int googleAdvertisingEnabled;

    @SerializedName("amazonAdvertisingId")
    @Expose
    public String amazonAdvertisingId;

    @SerializedName("amazonAdvertisingEnabled")
    @Expose
    public int amazonAdvertisingEnabled;

    @SerializedName("bfgudid")
    @Expose
    public String bfgudid;

    @SerializedName("hmid")
    @Expose
    public String hmid;

    @SerializedName("raveId")
    @Expose
    public String raveId;

    @SerializedName("volatileRaveId")
    @Expose
    public String volatileRaveId;

    @SerializedName("androidId")
    @Expose
    public String androidId;

    public bfgDeviceInfoParams()
    {
        // Sets only one of googleAdId or amazonAdId
        if (bfgUtils.googleAid() != null) {
            this.googleAdvertisingId = bfgUtils.googleAid();
            this.googleAdvertisingEnabled = bfgUtils.googleLimitAdTracking();
        } else if(bfgUtils.amazonAid() != null) {
            this.amazonAdvertisingId = bfgUtils.amazonAid();
            this.amazonAdvertisingEnabled = bfgUtils.amazonLimitAdTracking();
        } else {
            bfgLog.e("bfgManager", "No Advertising Ids available for device info parameters");
        }

        this.raveId = bfgRaveInternal.sharedInstance().raveId();
        this.bfgudid = bfgUtils.bfgUDID();
		if(TextUtils.isEmpty(this.raveId))
		{
			this.raveId =  bfgRaveInternal.DEFAULT_RAVE_ID;
		}

        this.hmid = bfgRaveInternal.sharedInstance().hmid();

        try {
            this.androidId = bfgUtils.sha1StringAsHex(bfgUtils.getUniqueIdentifier());
        } catch (NoSuchAlgorithmException e) {
            bfgLog.e(TAG, "No such algorithm exception SHA1 encoding unique identifier.");
            e.printStackTrace();
        }
    }

    /**
     * This creates a json object to be used in different reporting requests.
     * @return a String of the toJsonObject for a device info param.
     */
    public String toJsonString()
    {
        // apply the device info exclusion strategy and leave hmid out of the output
        Gson json = new GsonBuilder().setExclusionStrategies(new bfgDeviceInfoExclusionStrat(), new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getName().equalsIgnoreCase("hmid");
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();

        return json.toJson(this);
    }
}
