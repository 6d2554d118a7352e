/*
 * Holds the parameters of a startup response as a Gson data object. Every field carries @Expose,
 * so it is read and written when the Gson instance is built to require that annotation.
 * @SerializedName maps JSON keys that differ from the field names, such as "rating_url" to
 * ratingUrl, "tracking" to vendors and "notification" to notifications. The getters and setters
 * only read and replace the fields, with no checks.
 */
package com.telvator.bfglib;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class bfgStartupResponseParams {

	@Expose
	@SerializedName("appStoreId")
	private String appStoreId;

	@Expose
	@SerializedName("appStore")
	private String appStore;

	/**
	 * Numeric settings are boxed Integers, so a key missing from the JSON leaves them null rather
	 * than 0, and callers must check before unboxing.
	 */
	@Expose
	@SerializedName("reportingPercentage")
	private Integer reportingPercentage;

	@Expose
	@SerializedName("rating_url")
	private String ratingUrl;

	@Expose
	@SerializedName("reviewUrl")
	private String reviewUrl;

	@Expose
	@SerializedName("crashAnalytics")
	private Integer crashAnalytics;

	@Expose
	@SerializedName("ratingsPrompt")
	private Integer ratingsPrompt;

	@Expose
	@SerializedName("vModeOverride")
	private String vModeOverride;

	/**
	 * The class has a no-argument constructor, so Gson runs this initializer and a response
	 * without a "tracking" key leaves an empty list rather than null.
	 */
	@Expose
	@SerializedName("tracking")
	private List<bfgStartupTrackingParams> vendors = new ArrayList<bfgStartupTrackingParams>();

	@Expose
	@SerializedName("notification")
	private List<bfgStartupNotificationParams> notifications = new ArrayList<bfgStartupNotificationParams>();

	@Expose
	private Integer gdnEnabled;

	public String getAppStoreId() {
		return this.appStoreId;
	}

	public void setAppStoreId( String appStoreId ) {
		this.appStoreId = appStoreId;
	}

	public String getAppStore() { return this.appStore; }

	public void setAppStore( String appStore ) { this.appStore = appStore; }

	public Integer getReportingPercentage() {
		return this.reportingPercentage;
	}

	public void setReportingPercentage( Integer reportingPercentage ) {
		this.reportingPercentage = reportingPercentage;
	}

	public String getRatingUrl() {
		return this.ratingUrl;
	}

	public void setRatingUrl( String ratingUrl ) {
		this.ratingUrl = ratingUrl;
	}

	public String getReviewUrl() { return this.reviewUrl; }

	public void setReviewUrl( String reviewUrl ) {
		this.reviewUrl = reviewUrl;
	}

	public Integer getCrashAnalytics() {
		return this.crashAnalytics;
	}

	public void setCrashAnalytics( Integer crashAnalytics ) { this.crashAnalytics = crashAnalytics; }

	public Integer getRatingsPrompt() { return this.ratingsPrompt; }

	public void setRatingsPrompt( Integer ratingsPrompt ) { this.ratingsPrompt = ratingsPrompt; }

	public String getVModeOverride() {
		return this.vModeOverride;
	}

	public void setVModeOverride( String vModeOverride ) { this.vModeOverride = vModeOverride; }

	/**
	 * Returns the stored list itself, so changes made by the caller change this object's state.
	 */
	public List<bfgStartupTrackingParams> getVendors() {
		return this.vendors;
	}

	public void setVendors(List<bfgStartupTrackingParams> vendors) { this.vendors = vendors; }

	public List<bfgStartupNotificationParams> getNotifications() {
		return this.notifications;
	}

	public void setNotifications(List<bfgStartupNotificationParams> notifications) { this.notifications = notifications; }

	public Integer getGdnEnabled() {
		return this.gdnEnabled;
	}

	public void setGdnEnabled( Integer gdnEnabled) { this.gdnEnabled = gdnEnabled; }
}
