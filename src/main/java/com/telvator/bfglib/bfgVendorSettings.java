package com.telvator.bfglib;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one vendor's settings in the startup response. The JSON keys are the ones the
 * startup handler stores them under in the vendor's settings table (start_datetime, end_datetime,
 * app_id, appVersion, api_key1, api_key2). Each vendor sends only the keys it uses; the others
 * stay null.
 */
public class bfgVendorSettings {

	@Expose
	@SerializedName("start_datetime")
	private String startDatetime;

	@Expose
	@SerializedName("end_datetime")
	private String endDatetime;

	@Expose
	@SerializedName("app_id")
	private String appId;

	@Expose
	@SerializedName("appVersion")
	private String appVersion;

	@Expose
	@SerializedName("api_key1")
	private String apiKey1;

	@Expose
	@SerializedName("api_key2")
	private String apiKey2;

	public String getStartDatetime() {
		return this.startDatetime;
	}

	public String getEndDatetime() {
		return this.endDatetime;
	}

	public String getAppId() {
		return this.appId;
	}

	public String getAppVersion() {
		return this.appVersion;
	}

	public String getApiKey1() {
		return this.apiKey1;
	}

	public String getApiKey2() {
		return this.apiKey2;
	}
}
