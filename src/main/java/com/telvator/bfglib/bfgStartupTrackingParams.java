package com.telvator.bfglib;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one entry of the startup response's "tracking" list: a vendor name and that
 * vendor's settings. Either can be missing from the JSON and is then null.
 */
public class bfgStartupTrackingParams {

	@Expose
	@SerializedName("vendor")
	private String vendor;

	@Expose
	@SerializedName("settings")
	private bfgVendorSettings setting;

	public String getVendor() {
		return this.vendor;
	}

	public bfgVendorSettings getSetting() {
		return this.setting;
	}
}
