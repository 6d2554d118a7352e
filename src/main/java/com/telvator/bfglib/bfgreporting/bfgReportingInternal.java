/*
 * Collects end-of-session SDK statistics into one static payload and sends it as an
 * "sdkSessionEnd" custom event. beginLogSession creates the payload, the rating and GDN update
 * methods fill it and set a shared send flag, and sendSDKStats posts it once while the flag is
 * set. GDN counters are the statics inherited from bfgReporting.
 */
package com.telvator.bfglib.bfgreporting;

import com.telvator.bfglib.bfgSettings;

/**
 * Collects SDK session statistics (rating prompt and GDN data)
 * and sends them as a custom event.
 */
public class bfgReportingInternal extends bfgReporting {

	private static bfgSDKReportingParams reportingParams;
	private static boolean shouldSendEvent = false;

	/**
	 * Only this method creates reportingParams, so it must run before any update method; calling
	 * it again discards data collected so far.
	 */
	public static void beginLogSession() {
		reportingParams = new bfgSDKReportingParams();
		reportingParams.eventData = new bfgPremiumEventData();
	}

	public static void updateRatingData(int ratePromptQuestion1, int ratePromptQuestion2, int ratePromptQuestion3, String ratePromptText) {
		reportingParams.eventData.sdkSurveyQuestion1 = ratePromptQuestion1;
		reportingParams.eventData.sdkSurveyQuestion2 = ratePromptQuestion2;
		reportingParams.eventData.sdkSurveyQuestion3 = ratePromptQuestion3;
		reportingParams.eventData.sdkSurveyText = ratePromptText;
		shouldSendEvent = true;
	}

	public static void updateRatingType(String ratePromptType) {
		reportingParams.eventData.ratePromptType = ratePromptType;
		shouldSendEvent = true;
	}

	public static void updateGDNStats() {
		// A request still in progress is closed with response code "0"; e.g. a static list [200]
		// with one pending becomes "[200, 0]".
		if (_dynamicGDNInProgress) {
			_gdnDynamicResponseCode.add("0");
			_dynamicGDNInProgress = false;
		}

		if (_staticGDNInProgress) {
			_gdnStaticResponseCode.add("0");
			_staticGDNInProgress = false;
		}

		// GDN values are copied only when dashboard_active is 1, and counters are reset either
		// way.
		if (bfgSettings.getInteger("dashboard_active", 0) == 1) {
			reportingParams.eventData.gdnDynamicResponseCode = _gdnDynamicResponseCode.toString();
			reportingParams.eventData.gdnStaticResponseCode = _gdnStaticResponseCode.toString();
			reportingParams.eventData.gdnTabTapCount = _gdnTabTapCount;
			reportingParams.eventData.gdnIconTapCount = _gdnIconTapCount;
			reportingParams.eventData.gdnFeatureTapCount = _gdnFeatureTapCount;
			reportingParams.eventData.gdnStaticShown = _gdnStaticShown ? 1 : 0;
			reportingParams.eventData.gdnDynamicShown = _gdnDynamicShown ? 1 : 0;
			reportingParams.eventData.gdnNotShown = _gdnNotShown ? 1 : 0;
			reportingParams.eventData.gdnNoInternet = _gdnNoInternet ? 1 : 0;
			shouldSendEvent = true;
		}

		resetGDNCounters();
	}

	public static void sendSDKStats() {
		if (shouldSendEvent) {
			bfgMTSWrapperParams event = new bfgMTSWrapperParams();
			event.populateWithDefaultValues();
			event.eventType = "custom";
			event.data = reportingParams;
			reportingParams.eventName = "sdkSessionEnd";

			String endpoint = bfgReporting.urlForEndpoint("/telemetry", "/custom/v1/");
			// Sent as non-KPI, so reportingPercentage samples it.
			bfgReporting.sharedInstance().sendEventImmediately(event, endpoint, false);

			// Cleared even if throttling dropped the event.
			shouldSendEvent = false;
		}
	}
}
