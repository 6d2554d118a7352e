/*
 * A Gson data holder for a survey's answers and text, a rate prompt's type, and gdn response
 * codes, display flags and tap counts. It has no logic, and callers fill in the fields they need
 * before it is serialized.
 */
package com.telvator.bfglib.bfgreporting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class bfgPremiumEventData {

    /**
     * The boxed fields stay null until set, and Gson by default leaves null fields out of the
     * output.
     */
    @Expose @SerializedName("sdkSurveyQuestion3")
    public Integer sdkSurveyQuestion3;

    @Expose @SerializedName("sdkSurveyQuestion2")
    public Integer sdkSurveyQuestion2;

    @Expose @SerializedName("sdkSurveyQuestion1")
    public Integer sdkSurveyQuestion1;

    @Expose @SerializedName("sdkSurveyText")
    public String sdkSurveyText;

    @Expose @SerializedName("ratePromptType")
    public String ratePromptType;

    @Expose @SerializedName("gdnStaticResponseCode")
    public String gdnStaticResponseCode;

    @Expose @SerializedName("gdnDynamicResponseCode")
    public String gdnDynamicResponseCode;

    @Expose @SerializedName("gdnNotShown")
    public Integer gdnNotShown;

    @Expose @SerializedName("gdnStaticShown")
    public Integer gdnStaticShown;

    @Expose @SerializedName("gdnDynamicShown")
    public Integer gdnDynamicShown;

    @Expose @SerializedName("gdnIconTapCount")
    public Integer gdnIconTapCount;

    @Expose @SerializedName("gdnTabTapCount")
    public Integer gdnTabTapCount;

    @Expose @SerializedName("gdnFeatureTapCount")
    public Integer gdnFeatureTapCount;

    /**
     * A primitive, unlike the other fields, so it defaults to 0 and is always written.
     */
    @Expose @SerializedName("gdnNoInternet")
    public int gdnNoInternet;
}
