/*
 * Holds the shared constants: store names, server bases, endpoint paths, settings keys and text
 * templates for requests. Templates such as the startup, device, purchase-service, post-body and
 * standard-parameter strings are built by joining the VAR_ token names as literal text. Their
 * compiled values therefore contain the token names themselves, each a distinct marker that a
 * consumer can find and replace with real values. Every piece is a compile-time constant, so
 * references to VAR_ fields declared further down are folded into the final text at compile time
 * instead of reading a field that is not yet set.
 */
package com.telvator.bfglib;

public class bfgConsts {

	public static final byte[] CONST_BYTE_KEY = "{}".getBytes();

	// Tokens -- DO NOT TRANSLATE!

	public static final String DEFAULT_APPSTORE = "google";
	public static final boolean DEFAULT_DEBUG_APP_STORE = false;
	public static final String MESSAGE_ENV_PROD = "prod";
	public static final String MESSAGE_ENV_STAGE = "stage";
	public static final String MESSAGE_ENV_INT = "int";
	public static final long BFGCONST_RESET_PLAY_SESSION_DELTA = 30L;
	/**
	 * The product is computed in int as 10,485,760 and then widened to long, which fits well below
	 * the int limit.
	 */
	public static final long BFGCONST_HTTP_RESPONSE_CACHE_SIZE = 10*1024*1024;
	public static final String BFGCONST_FIRST_LAUNCH_KEY = "first_launch";
	public static final String BFG_MEASUREMENT_API_LINK = "measurementapi.com";
	public static final String BFG_HAS_OFFERS_LINK = "hastrk3.com";
	public static final String BFG_TUNE_LINK = "tlnk.io";
	public static final String BFG_REDIRECT_URL = "BFG_REDIRECT_URL";

	/**
	 * GOOGLE holds the same text as DEFAULT_APPSTORE, so a string comparison between the two
	 * matches.
	 */
	public final static String GOOGLE = "google";
	public final static String AMAZON = "amazon";
	public final static String GAMEFINDER_GOOGLE_STORE_URI = "market://details?id=com.telvator.gamesappAndroidGoogleFree";
	public final static String GAMEFINDER_AMAZON_STORE_URI = "amzn://apps/android?p=com.telvator.gamesappAndroidAmazonFree";
	
	public final static String BFGCONST_REWARDED_VIDEO = "rewardedVideo";
	public final static String BFGCONST_WATCHED_VIDEO = "watchedVideo";
	public final static String BFGCONST_VIDEO_LOCATION = "videoLocation";
	public final static String BFGCONST_VIDEO_PROVIDER = "provider";
	
	public final static String BFGCONST_MOBILE_SERVER = "https://mobile.telvator.com";
	public final static String BFGCONST_PURCSVC_SERVER = "https://sdkpurchaseservices.telvator.com";
	public final static String BFGCONST_PURCSVC_API_KEY = "YOUR_PURCHASE_SERVICE_API_KEY";
	/**
	 * This folds to "apiKey=VAR_API_KEY&payload=VAR_PAYLOAD". If either VAR_ field stopped being a
	 * constant expression, this forward reference would read null during class setup and embed the
	 * text "null".
	 */
	public final static String BFGCONST_DEFAULT_POST_BODY = "apiKey=" + bfgConsts.VAR_API_KEY + "&payload=" + bfgConsts.VAR_PAYLOAD;
	
	/**
	 * Each endpoint path begins and ends with a slash.
	 */
	public final static String BFGCONST_INSTALL_PATH = "/install/v1/";
	public final static String BFGCONST_SESSION_START_PATH = "/sessionStart/v1/";
	public final static String BFGCONST_SESSION_END_PATH = "/sessionEnd/v1/";
	public final static String BFGCONST_CUSTOM_EVENT_PATH = "/custom/v1/";
	public final static String BFGCONST_BFG_CUSTOM_EVENT_PATH = "/bfgCustom/v1/";
	public final static String BFGCONST_ERROR_PATH = "/error/v1/";
	public final static String BFGCONST_GOOGLE_PURCHASE = "/google/v1/";
	public final static String BFGCONST_AMAZON_PURCHASE = "/amazon/v1/";
	/**
	 * This extends the Google purchase path with a trailing "getToken/" segment.
	 */
	public final static String BFGCONST_TOKEN_PATH = "/google/v1/getToken/";

	/**
	 * These base paths have no trailing slash, so joining one with an endpoint path gives a single
	 * slash, for example "/reporting" plus "/install/v1/" gives "/reporting/install/v1/".
	 */
	public final static String BFGCONST_SESSION_REPORTING_BASE_PATH = "/reporting";
	public final static String BFGCONST_SESSION_NON_KPI_REPORTING_BASE_PATH = "/telemetry";
	public final static String BFGCONST_SERVICE_BASE_PATH = "/serviceCheck/v1/";
	public final static String BFGCONST_REPORTING_BFG_CUSTOM_EVENT = "bfgCustom";

	public final static String BFGCONST_PURCHASE_BASE_PATH = "/purchase";
	/**
	 * This folds to "VAR_SERVER/startup/settings/v1/VAR_LANGUAGE/VAR_BUNDLE_ID/VAR_APP_VERSION".
	 */
	public final static String BFGCONST_STARTUP_SERVICE = bfgConsts.VAR_SERVER + "/startup/settings/v1/" + bfgConsts.VAR_LANGUAGE + "/"
			+ bfgConsts.VAR_BUNDLE_ID + "/" + bfgConsts.VAR_APP_VERSION;
	/**
	 * This is a single query string with the API key, a health-check flag, client seed, OS
	 * version, API level and SDK version, each value given as a VAR_ token.
	 */
	public final static String BFGCONST_PURCSVC_SERVICE = bfgConsts.VAR_SERVER + "/index.php?apiKey=" + bfgConsts.VAR_API_KEY + "&healthCheck=true&clientSeed="
			+ bfgConsts.VAR_CLIENT_SEED + "&osVersion=" + bfgConsts.VAR_OS_VER + "&apiLevel=" + bfgConsts.VAR_API_LEVEL + "&sdkVersion=" + bfgConsts.VAR_BFG_VER;
	/**
	 * This folds to "VAR_SERVER/device/android/v1/VAR_BUNDLE_ID".
	 */
	public final static String BFGCONST_DEVICE_SERVICE = bfgConsts.VAR_SERVER + "/device/android/v1/" + bfgConsts.VAR_BUNDLE_ID;

	/**
	 * Seventeen key=value pairs are joined by "&", with no leading "?" and no trailing "&".
	 * Platform is the only value not given as a token: BFGCONST_PLATFORM_ANDROID is a constant, so
	 * "platform=android" is fixed in the text.
	 */
	public final static String BFGCONST_STANDARD_PARAMS = "bfgudid=" + bfgConsts.VAR_UDID + "&" +
											  "bfglib=" + bfgConsts.VAR_BFG_VER + "&" +
											  "bundleID=" + bfgConsts.VAR_BUNDLE_ID + "&" +
											  "datetime=" + bfgConsts.VAR_TIMESTAMP_PST + "&" +
											  "language=" + bfgConsts.VAR_LANGUAGE + "&" +
											  "resolution=" + bfgConsts.VAR_RESOLUTION + "&" +
											  "platform=" + bfgConsts.BFGCONST_PLATFORM_ANDROID + "&" +
											  "appStore=" + bfgConsts.VAR_APP_STORE + "&" +
											  "userID=" + bfgConsts.VAR_USERID + "&" +
					                          "appVersion=" + bfgConsts.VAR_APP_VERSION + "&" +
					                          "countryCode=" + bfgConsts.VAR_COUNTRY_CODE + "&" +
					                          "deviceCarrier=" + bfgConsts.VAR_DEVICE_CARRIER + "&" +
					                          "osVersion=" + bfgConsts.VAR_OS_VER + "&" +
					                          "apiLevel=" + bfgConsts.VAR_API_LEVEL + "&" +
											  "deviceBrand=" + bfgConsts.VAR_DEVICE_BRAND + "&" +
					                          "deviceModel=" + bfgConsts.VAR_DEVICE_MODEL + "&" +
											  "deviceIdiom=" + bfgConsts.VAR_DEVICE_IDIOM;

	/**
	 * Caps the number of events in one send at 1000.
	 */
	public final static int BFGCONST_MAX_SEND_EVENTS = 1000;
	public final static String BFG_OVERRIDE_SETTINGS = "bfg_override_settings";
	public final static String BFG_DEFAULT_SETTINGS = "bfg_default_settings";
	public final static String BFG_UPGRADE_SETTINGS = "bfg_upgrade_settings";

	public final static String BFGCONST_DEVICE_INFO = "deviceInfo";
	public final static String BFGCONST_HMID = "hmid";

	public final static String BFGCONST_VOLATILE_RAVE_ID = "volatileRaveId";
	public final static String BFGCONST_RAVE_ID = "raveID";

	public final static String BFG_FIRST_LAUNCH_SETTINGS = "bfg_first_launch_settings";

	public final static String BFGCONST_TOKEN = "token"; // token
	public final static String BFGCONST_GOOG_KEY = "google_rsa_key_";

	/**
	 * Each VAR_ token equals its own name, so searching a template for the constant finds exactly
	 * the marker placed there.
	 */
	public static final String VAR_SERVER = "VAR_SERVER";
	public static final String VAR_BFG_VER = "VAR_BFG_VER";
	/**
	 * Formats a number as eight zero-padded lowercase hex digits, for example 255 becomes
	 * "000000ff".
	 */
	public static final String VAR_BFG_VER_FMT = "%08x";
	public static final String VAR_BUNDLE_ID = "VAR_BUNDLE_ID";
	public static final String VAR_LANGUAGE = "VAR_LANGUAGE";
	public static final String VAR_TIMESTAMP_PST = "VAR_TIMESTAMP_PST";
	public static final String VAR_RESOLUTION = "VAR_RESOLUTION";
	public static final String VAR_UDID = "VAR_UDID";
	public static final String VAR_APP_STORE = "VAR_APP_STORE";
	public static final String VAR_APP_VERSION = "VAR_APP_VERSION";
	public static final String VAR_USERID = "VAR_USERID";
	public static final String VAR_API_KEY = "VAR_API_KEY";
	public static final String VAR_COUNTRY_CODE = "VAR_COUNTRY_CODE";
	public static final String VAR_DEVICE_CARRIER = "VAR_DEVICE_CARRIER";
	public static final String VAR_OS_VER = "VAR_OS_VER";
	public static final String VAR_API_LEVEL = "VAR_API_LEVEL";
	public static final String VAR_DEVICE_BRAND = "VAR_DEVICE_BRAND";
	public static final String VAR_DEVICE_MODEL = "VAR_DEVICE_MODEL";
	public static final String VAR_DEVICE_IDIOM = "VAR_DEVICE_IDIOM";
	public static final String VAR_CLIENT_SEED = "VAR_CLIENT_SEED";
	/**
	 * VAR_BUNDLE_ID is a prefix of this token, so a plain text replace of VAR_BUNDLE_ID run first
	 * would also change any VAR_BUNDLE_ID_SUFFIX marker.
	 */
	public static final String VAR_BUNDLE_ID_SUFFIX = "VAR_BUNDLE_ID_SUFFIX";
	public static final String VAR_TIMESTAMP_CUR = "VAR_TIMESTAMP_CUR";
	public static final String VAR_PAYLOAD = "VAR_PAYLOAD";
	public static final String VAR_SUPPORT_ID = "VAR_SUPPORT_ID";

	public static final String BFGADS_BEGIN_DATE = "start_datetime";
	public static final String BFGADS_END_DATE = "end_datetime";
	
	/**
	 * The server base ends with a slash and the static segment has none at its start, so joining
	 * them gives exactly one slash.
	 */
	public static final String BFGCONST_GDN_SERVER = "https://gdn.telvator.com/";
	public static final String BFGCONST_GDN_STATIC_SERVER = "static/";
	/**
	 * The timeout is kept as text, so a caller that needs a number has to parse it, giving 6000.
	 */
	public static final String BFGCONST_GDN_TIMEOUT = "6000";
	public static final String BFG_ANONYMOUS_ARRAY_KEYNAME = "unnamed-array";
	public static final String BFG_CONSTS_PURCHASE = "purchase";
	public static final String BFG_CONSTS_RESULT = "result";
	public static final String BFG_CONST_OK = "ok";
	public static final String BFG_CONST_FAILED = "failed";
	public static final String BFG_CONST_DAY_ONE_RETENTION = "D1";
	public static final String BFG_CONST_DAY_THREE_RETENTION = "D3";
	public static final String BFG_URL_NAVIGATION_TAG = "bfg_nav_tag";	
	public static final String PUSH_ID_SET_KEY = "push_id_set";
	
	public final static String BFG_U1LINK_UDID = "BFGLIBUDID";
	public final static String BFG_U1LINK_BUNDLEIDSUFFIX = "BFGLIBBUNDLEIDSUFFIX";
	public final static String BFG_U1LINK_SOURCE_TYPE = "BFGLIBSOURCETYPE";
	
	/**
	 * The standard parameter string folds this value in directly.
	 */
	public final static String BFGCONST_PLATFORM_ANDROID = "android";

	/**
	 * As a long, this makes products use long arithmetic: 3,000,000 seconds times 1000L gives
	 * 3,000,000,000, which would overflow an int.
	 */
	public final static long MILLISECONDS_PER_SECOND = 1000L;

	public final static String BFGCONST_AMAZON_SUPPORT_ID = "1873";


	/**
	 * These separators are package-private, visible only to classes in this package.
	 */
	final static String kPathSeparator				= "/";
	final static String kQueryStringSeparator		= "?";
	
	// The host (in "opaque format") name of the destination for Amazon retail Website URL locations specific to an
	// individual Android application.
	final static String kAmazonRetailWebsiteURL
			= "http://www.amazon.com/gp/mas/dl/android"
							;
	
	// The host (in "opaque format") name of the destination for Google Play Store Website URL locations specific to an
	// individual Android application.
	final static String kGooglePlayProductDetailsURL
			= "http://play.google.com/store/apps/details"
							;
	
	// The host (in "opaque format") name of the destination for Google Play Store Website URL locations specific to
	// searching an app store in the context of the Google Play Store.
	final static String kGooglePlaySearchAppsURL
			= "http://play.google.com/store/search"
							;
	
	// The host (in "opaque format") name of the destination for Google Play Store Website URL locations specific to
	// accessing various collections of apps.
	final static String kGooglePlayCollection
			= "http://play.google.com/store/apps/collection"
							;
	
	// URI schemes of the Game Finder app on Google and Amazon.
	public final static String kGameFinderURIGoogle			= "com.telvator.gamesappandroidgooglefree://";
	public final static String kGameFinderURIAmazon			= "com.telvator.gamesappandroidamazonfree://";

	/**
	 * The VAR_COUNTRY_CODE and VAR_SUPPORT_ID tokens sit inside the literal text rather than being
	 * joined on, so they can only be found by searching the string.
	 */
	public final static String BFGCONST_PRIVACY_URL = "http://www.telvator.VAR_COUNTRY_CODE/company/privacy.html";
	public final static String BFGCONST_SUPPORT_URL = "http://www.telvator.VAR_COUNTRY_CODE/help/index.html?rn=VAR_SUPPORT_ID&style=mobile";
	public final static String BFGCONST_TERMS_URL = "http://www.telvator.VAR_COUNTRY_CODE/company/terms.html";


	// Constants

	public final static String INVALID_BFGUDID									= "0000000000000000000000000000000000000000";

}
