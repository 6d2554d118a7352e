/*
 * Payload for the "sdkSessionEnd" custom event: an event name and rating and GDN data, plus
 * standard device fields.
 */
package com.telvator.bfglib.bfgreporting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class bfgSDKReportingParams extends bfgStandardParams implements Serializable {

	@Expose
	@SerializedName ("eventName")
	public String eventName;

	@Expose
	@SerializedName ("eventData")
	public bfgPremiumEventData eventData;

}
