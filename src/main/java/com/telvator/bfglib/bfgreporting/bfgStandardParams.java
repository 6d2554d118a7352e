package com.telvator.bfglib.bfgreporting;

import android.os.Build;

import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class bfgStandardParams {
    /** simple class name of this params object */
    public String type = this.getClass().getSimpleName();
    /** app store name (google play for android) */
    @Expose
    @SerializedName("appStore")
    public String appStore;

    /** app id */
    @Expose
    @SerializedName("appStoreId")
    public String appStoreId;

    /** Bundleid identifier; ex. "com.example.app" */
    @Expose
    @SerializedName("bundleId")
    public String bundleId;

    /** The device brand (ex: Samsung) */
    @Expose
    @SerializedName("deviceBrand")
    public String deviceBrand;

    /** Device carrier */
    @Expose
    @SerializedName("deviceCarrier")
    public String deviceCarrier;

    /** If the device is a tablet or a phone */
    @Expose
    @SerializedName("deviceIdiom")
    public String deviceIdiom;

    /** The model of the device as a string (ex: Samsung Galaxy Nexus)*/
    @Expose
    @SerializedName("deviceModel")
    public String deviceModel;

    /** a string representing the operating system of the device */
    @Expose
    @SerializedName("osInfo")
    public String osInfo;

    /** The OS version of the device */
    @Expose
    @SerializedName("osVersion")
    public String osVersion;

    /** processor type*/
    @Expose
    @SerializedName("processorType")
    public String processorType;

    /** screen resolution */
    @Expose
    @SerializedName("screenResolution")
    public String screenResolution;

    /** Object of type bfgDeviceInfoParams with device info */
    @Expose
    @SerializedName("deviceInfo")
    public bfgDeviceInfoParams deviceInfo;


    public bfgStandardParams() {

        // doReverse is passed negated, so getResolution always receives false.
        final boolean doReverse = true;
        String resolution = bfgUtils.getResolution(!doReverse);
        appStore = bfgPurchase.sharedInstance().getAppstoreName();
        bundleId = bfgUtils.getAppIdentifier();
        deviceBrand = Build.MANUFACTURER;
        deviceCarrier = bfgUtils.getDeviceCarrier();
        deviceIdiom = bfgUtils.getDeviceIdiom();
        deviceModel = Build.MODEL;
        osInfo = "android";
        osVersion = String.valueOf(Build.VERSION.RELEASE);
        processorType = System.getProperty("os.arch");
        screenResolution = resolution;
        deviceInfo = new bfgDeviceInfoParams();


        // The fallback "1goog2" is used when no app_store_id setting is stored.
        appStoreId = bfgSettings.getString("app_store_id", "1goog2");

    }
}
