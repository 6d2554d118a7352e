package com.telvator.bfglib.bfgutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgConsts;
import com.telvator.bfglib.bfgLibPrefix;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgTimeManager;
import com.telvator.bfglib.bfgnetworking.bfgVolley;
import com.telvator.bfglib.bfgpurchase.bfgCrypto;
import com.telvator.bfglib.bfgpurchase.bfgPurchaseGoogle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Helpers of the game library: resources looked up by name, settings files, device and app
 * identifiers, app and device facts, URL keyword replacement, hashes and dates. Everything is
 * static except the two members reached through sharedInstance(). Resources and app facts are read
 * through bfgManager's root activity, so those helpers need bfgManager initialized first; the file
 * helpers take their context as an argument.
 */
public class bfgUtils
{
    private static final String TAG = "bfgUtils";

    /** Prefix that fullPathFromBundle gives a file packaged in the app's assets. */
    private static final String ASSET_PATH_PREFIX = "file:///android_asset/";

    private static final String DEVICE_IDIOM_PHONE = "phone";
    private static final String DEVICE_IDIOM_TABLET = "tablet";

    private static bfgUtils z_sharedInstance = null;

    public static bfgUtils sharedInstance()
    {
        if (z_sharedInstance == null)
        {
            z_sharedInstance = new bfgUtils();
        }
        return z_sharedInstance;
    }

    /**
     * Safe to call more than once; the instance is only created the first time.
     */
    public static void initialize()
    {
        sharedInstance();
    }

    public static void destroy()
    {
        z_sharedInstance = null;
    }

    private static Context getContext()
    {
        return bfgManager.getBaseContext();
    }

    // ------------------------------------------------------------------------------------------
    // Resources
    // ------------------------------------------------------------------------------------------

    /**
     * @return the id of the resource of the given type ("string", "layout", "drawable", ...) and
     * name in the app's package, or 0 when there is none.
     */
    public static int getResourceId(Context context, String type, String name)
    {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * @return the string resource of that name, or null when the app has none.
     */
    public static String getStringFromRes(String name)
    {
        Context context = getContext();
        int resId = getResourceId(context, "string", name);
        if (resId == 0)
        {
            bfgLog.e(TAG, "String resource not found: " + name);
            return null;
        }
        return context.getString(resId);
    }

    /**
     * @return the colour resource of that name as an ARGB int; throws Resources.NotFoundException
     * when the app has none.
     */
    @SuppressWarnings("deprecation")
    public static int getColorFromRes(String name)
    {
        Context context = getContext();
        return context.getResources().getColor(getResourceId(context, "color", name));
    }

    /**
     * Reads the raw resource of that name (res/raw/name.json) as a JSON object: nested objects
     * become Hashtables and arrays Vectors, as bfgSettings.readFromJSON gives them.
     * @return the table, or null when there is no such resource or it cannot be read or parsed.
     */
    public static Hashtable<String, Object> getJSONObjectFromRes(String name)
    {
        Context context = getContext();
        int resId = getResourceId(context, "raw", name);
        if (resId == 0)
        {
            return null;
        }

        InputStream in = null;
        try
        {
            in = context.getResources().openRawResource(resId);
            String json = new String(readFully(in), "UTF-8");
            return bfgSettings.readFromJSON(json, null);
        }
        catch (Exception e)
        {
            bfgLog.e(TAG, "Failed to read raw resource " + name, e);
            return null;
        }
        finally
        {
            closeQuietly(in);
        }
    }

    /**
     * @return a path for a file packaged with the app (in its assets) that dataWithContentsOfFile
     * can read, or null when the app has no such asset.
     */
    public static String fullPathFromBundle(String filename)
    {
        InputStream in = null;
        try
        {
            in = getContext().getAssets().open(filename);
            return ASSET_PATH_PREFIX + filename;
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            closeQuietly(in);
        }
    }

    /**
     * Reads a whole file: a path from fullPathFromBundle is read from the app's assets, any other
     * path from the file system.
     * @return the bytes, or null when the file is missing or cannot be read.
     */
    public static byte[] dataWithContentsOfFile(String path)
    {
        InputStream in = null;
        try
        {
            if (path.startsWith(ASSET_PATH_PREFIX))
            {
                in = getContext().getAssets().open(path.substring(ASSET_PATH_PREFIX.length()));
            }
            else
            {
                in = new FileInputStream(new File(path));
            }
            return readFully(in);
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            closeQuietly(in);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Persistence
    // ------------------------------------------------------------------------------------------

    /**
     * Reads a table written by writeToFile from the app's private file of that name and merges it
     * into inTable (a new table when inTable is null).
     * @return the merged table; inTable unchanged when there is no context, no file or no JSON.
     */
    public static Hashtable<String, Object> readFromDisk(Context context, String filename, Hashtable<String, Object> inTable)
    {
        if (context == null)
        {
            return inTable;
        }

        InputStream in = null;
        try
        {
            in = context.openFileInput(filename);
            String json = new String(readFully(in), "UTF-8");
            return bfgSettings.readFromJSON(json, inTable);
        }
        catch (FileNotFoundException e)
        {
            return inTable;
        }
        catch (IOException e)
        {
            bfgLog.e(TAG, "Failed to read " + filename, e);
            return inTable;
        }
        finally
        {
            closeQuietly(in);
        }
    }

    /**
     * Writes the table as JSON (bfgSettings.writeToJSON) to the app's private file of that name,
     * replacing what was there. Nothing is written without a context or a table.
     */
    public static void writeToFile(Context context, String filename, Hashtable<String, Object> table)
    {
        if (context == null || table == null)
        {
            return;
        }

        FileOutputStream out = null;
        try
        {
            out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            out.write(bfgSettings.writeToJSON(table).getBytes("UTF-8"));
        }
        catch (IOException e)
        {
            bfgLog.e(TAG, "Failed to write " + filename, e);
        }
        finally
        {
            closeQuietly(out);
        }
    }

    /**
     * Reads a value of the table as a boolean: a Boolean as it is, a number as true when it is not
     * 0, and the strings "true", "yes" and "1" (or "false", "no" and "0"), in any case.
     * @return the value, or defaultValue when the key is missing or holds anything else.
     */
    public static boolean readBooleanFromDictionary(Hashtable<String, Object> table, String key, boolean defaultValue)
    {
        Object value = (table != null) ? table.get(key) : null;
        if (value instanceof Boolean)
        {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number)
        {
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof String)
        {
            String s = ((String) value).trim();
            if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1"))
            {
                return true;
            }
            if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equals("0"))
            {
                return false;
            }
        }
        return defaultValue;
    }

    /**
     * A named record kept in the app's private file of that name, across launches.
     * @return the stored table, or an empty table when nothing is stored yet; never null.
     */
    public static Object getPasteboardItem(String name)
    {
        return readFromDisk(getContext(), name, new Hashtable<String, Object>());
    }

    /**
     * Replaces the named record with the table; getPasteboardItem reads it back.
     */
    public static void setPasteboardItem(String name, Hashtable<String, Object> item)
    {
        writeToFile(getContext(), name, item);
    }

    // ------------------------------------------------------------------------------------------
    // Identity
    // ------------------------------------------------------------------------------------------

    /**
     * @return the device id that bfgUDIDManager stored (setting BFGUDID), or the all-zero
     * INVALID_BFGUDID while there is none.
     */
    public static String bfgUDID()
    {
        return bfgSettings.getString(bfgSettings.BFG_SETTING_BFGUDID, bfgConsts.INVALID_BFGUDID);
    }

    /**
     * @return the game's user id (setting UID, as bfgManager.setUserID stores it), 0 when unset.
     */
    public static Long uid()
    {
        return bfgSettings.getLong(bfgSettings.BFG_SETTING_UID, 0);
    }

    /**
     * @return the platform's id of this device and user (Settings.Secure.ANDROID_ID), or null.
     */
    public static String getUniqueIdentifier()
    {
        return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** @return the Google advertising id that bfgUDIDManager stored, or null. */
    public static String googleAid()
    {
        return bfgSettings.getString(bfgSettings.BFG_SETTING_GAID, null);
    }

    /** @return 1 when the user limits ad tracking for the Google id, else 0. */
    public static int googleLimitAdTracking()
    {
        return bfgSettings.getInteger(bfgSettings.BFG_SETTING_GAID_ENABLED, 0);
    }

    /** @return the Amazon advertising id that bfgUDIDManager stored, or null. */
    public static String amazonAid()
    {
        return bfgSettings.getString(bfgSettings.BFG_SETTING_AAID, null);
    }

    /** @return 1 when the user limits ad tracking for the Amazon id, else 0. */
    public static int amazonLimitAdTracking()
    {
        return bfgSettings.getInteger(bfgSettings.BFG_SETTING_AAID_ENABLED, 0);
    }

    /**
     * @return true when Google Play services are installed and usable on the device.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkPlayServices(Activity activity)
    {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /**
     * Fetches the Google billing key from the purchase service (the setting purchase_service, if
     * set, names the server), and decrypts it with the password bfgCrypto derives; the same scheme
     * as the purchase health check. The result is posted as NOTIFICATION_IAB_KEY_DECRYPT_SUCCEEDED
     * with the key, or NOTIFICATION_IAB_KEY_DECRYPT_FAILED with null.
     */
    public static void getAndroidStoreKey()
    {
        String url = standardizeGetURL(bfgSettings.BFG_SETTING_PURCHASE_SERVICE_DBG, "https://purchase-service.example",
                bfgConsts.VAR_SERVER + bfgConsts.BFGCONST_PURCHASE_BASE_PATH + bfgConsts.BFGCONST_TOKEN_PATH + bfgConsts.VAR_BUNDLE_ID);

        StringRequest request = new StringRequest(url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String key = null;
                    try {
                        String token = new JSONObject(response).getString(bfgConsts.BFGCONST_TOKEN);
                        byte[] encData = Base64.decode(token, Base64.DEFAULT);
                        String password = new String(new bfgCrypto().genPublicKey(bfgConsts.CONST_BYTE_KEY, bfgConsts.CONST_BYTE_KEY, bfgConsts.CONST_BYTE_KEY));
                        byte[] data = bfgCrypto.decryptData(encData, password.toCharArray());
                        if (data != null) {
                            key = new String(data, "UTF-8");
                        }
                    } catch (Exception | LinkageError e) {
                        bfgLog.e(TAG, "Failed to decrypt the store key", e);
                    }
                    postStoreKey(key);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    bfgLog.e(TAG, "Error fetching the store key: " + error.toString());
                    postStoreKey(null);
                }
            });

        bfgVolley.getInstance(getContext()).addToRequestQueue(request);
    }

    private static void postStoreKey(String key)
    {
        NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
        if (nc != null)
        {
            String name = (key != null) ? bfgPurchaseGoogle.NOTIFICATION_IAB_KEY_DECRYPT_SUCCEEDED : bfgPurchaseGoogle.NOTIFICATION_IAB_KEY_DECRYPT_FAILED;
            nc.postNotification(NSNotification.notificationWithName(name, key), 0);
        }
    }

    // ------------------------------------------------------------------------------------------
    // App and device
    // ------------------------------------------------------------------------------------------

    /** @return the app's package name, e.g. "com.example.game". */
    public static String getAppIdentifier()
    {
        return getContext().getPackageName();
    }

    /** @return the part of the package name after its last dot, e.g. "game". */
    public static String lastPartOfBundleIdentifier()
    {
        String identifier = getAppIdentifier();
        return identifier.substring(identifier.lastIndexOf('.') + 1);
    }

    /** @return the app's label from its manifest. */
    public static String getAppName()
    {
        Context context = getContext();
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    /**
     * @return the name to show the user: the setting bfg_override_app_name when set, else the
     * app's label.
     */
    public static String getAppDisplayName()
    {
        return bfgSettings.getString(bfgSettings.BFG_OVERRIDE_APP_NAME, getAppName());
    }

    private static PackageInfo getPackageInfo()
    {
        Context context = getContext();
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    /** @return the manifest's versionCode as text, e.g. "13", or null when it cannot be read. */
    @SuppressWarnings("deprecation")
    public static String getAppVersionCode()
    {
        PackageInfo info = getPackageInfo();
        return (info != null) ? String.valueOf(info.versionCode) : null;
    }

    /** @return the manifest's versionName, e.g. "1.0", or null. */
    public static String getAppVersionName()
    {
        PackageInfo info = getPackageInfo();
        return (info != null) ? info.versionName : null;
    }

    /**
     * @return the user's language and country, e.g. "en-US", or the language alone, e.g. "fr",
     * when no country is set.
     */
    public static String userPreferredLanguage()
    {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    /**
     * The language key to try when there is none for the full userPreferredLanguage(): the
     * language alone ("en" for "en-US"), except Chinese, which is keyed by script: "zh-Hant" for
     * Taiwan, Hong Kong and Macau, "zh-Hans" otherwise.
     */
    public static String lookupMappedLanguage()
    {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.equals("zh"))
        {
            String country = locale.getCountry();
            if (country.equals("TW") || country.equals("HK") || country.equals("MO"))
            {
                return "zh-Hant";
            }
            return "zh-Hans";
        }
        return language;
    }

    /** @return the mobile network operator's name, or "" when there is none. */
    public static String getDeviceCarrier()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = (telephonyManager != null) ? telephonyManager.getNetworkOperatorName() : null;
        return (carrier != null) ? carrier : "";
    }

    /** @return true when the screen is of size large or xlarge. */
    public static boolean isTablet()
    {
        int size = getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** @return "tablet" or "phone", as isTablet() tells. */
    public static String getDeviceIdiom()
    {
        return isTablet() ? DEVICE_IDIOM_TABLET : DEVICE_IDIOM_PHONE;
    }

    /**
     * @param widthFirst true for "width x height" in pixels, e.g. "1080x1920"; false for
     *                   "height x width", e.g. "1920x1080".
     */
    public static String getResolution(boolean widthFirst)
    {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        if (widthFirst)
        {
            return metrics.widthPixels + "x" + metrics.heightPixels;
        }
        return metrics.heightPixels + "x" + metrics.widthPixels;
    }

    /** @return the offset of the device's time zone from GMT now, in seconds (e.g. 3600). */
    public static Integer getCurrentGMTOffset()
    {
        return TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
    }

    /**
     * @return the screen size class: 0 small, 1 normal, 2 large, 3 xlarge; 1 when undefined.
     */
    public int getScreenResolutionType()
    {
        int size = getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (size)
        {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return 0;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return 2;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return 3;
            default:
                return 1;
        }
    }

    // ------------------------------------------------------------------------------------------
    // URLs and text
    // ------------------------------------------------------------------------------------------

    /**
     * Replaces every occurrence of find in text with replacement.
     */
    public static String replaceString(String text, String find, String replacement)
    {
        return text.replace(find, replacement);
    }

    /**
     * Replaces the u1 link keywords: BFGLIBUDID with the device id, BFGLIBBUNDLEIDSUFFIX with the
     * last part of the package name and BFGLIBSOURCETYPE with sourceType.
     */
    public static String replace_U1LINK_Keywords(String url, String sourceType)
    {
        String result = url.replace(bfgConsts.BFG_U1LINK_UDID, bfgUDID());
        result = result.replace(bfgConsts.BFG_U1LINK_BUNDLEIDSUFFIX, lastPartOfBundleIdentifier());
        if (sourceType != null)
        {
            result = result.replace(bfgConsts.BFG_U1LINK_SOURCE_TYPE, sourceType);
        }
        return result;
    }

    /**
     * Replaces the VAR_ keywords of bfgConsts in a URL with this device's and app's values, each
     * URL-encoded. VAR_SERVER becomes server as it is, VAR_API_KEY apiKey and VAR_CLIENT_SEED
     * clientSeed; a keyword whose value is passed as null stays in the URL, as do VAR_SUPPORT_ID
     * and VAR_PAYLOAD. VAR_BUNDLE_ID_SUFFIX is replaced before VAR_BUNDLE_ID, which is its prefix.
     */
    public static String replaceURLKeywords(String server, String apiKey, String url, String clientSeed)
    {
        String result = url;
        if (server != null)
        {
            result = result.replace(bfgConsts.VAR_SERVER, server);
        }
        if (apiKey != null)
        {
            result = replaceEncoded(result, bfgConsts.VAR_API_KEY, apiKey);
        }
        if (clientSeed != null)
        {
            result = replaceEncoded(result, bfgConsts.VAR_CLIENT_SEED, clientSeed);
        }

        Date now = new Date();
        result = replaceEncoded(result, bfgConsts.VAR_BFG_VER, String.format(bfgConsts.VAR_BFG_VER_FMT, bfgLibPrefix.BFGLIB_VERSION_CURRENT));
        result = replaceEncoded(result, bfgConsts.VAR_BUNDLE_ID_SUFFIX, lastPartOfBundleIdentifier());
        result = replaceEncoded(result, bfgConsts.VAR_BUNDLE_ID, getAppIdentifier());
        result = replaceEncoded(result, bfgConsts.VAR_LANGUAGE, userPreferredLanguage());
        result = replaceEncoded(result, bfgConsts.VAR_TIMESTAMP_PST, formatDate(now, TimeZone.getTimeZone("America/Los_Angeles")));
        result = replaceEncoded(result, bfgConsts.VAR_TIMESTAMP_CUR, formatDate(now, TimeZone.getDefault()));
        result = replaceEncoded(result, bfgConsts.VAR_RESOLUTION, getResolution(true));
        result = replaceEncoded(result, bfgConsts.VAR_UDID, bfgUDID());
        result = replaceEncoded(result, bfgConsts.VAR_APP_STORE, bfgSettings.getString(bfgSettings.BFG_SETTING_APP_STORE, bfgConsts.DEFAULT_APPSTORE));
        result = replaceEncoded(result, bfgConsts.VAR_APP_VERSION, getAppVersionCode());
        result = replaceEncoded(result, bfgConsts.VAR_USERID, String.valueOf(uid()));
        result = replaceEncoded(result, bfgConsts.VAR_COUNTRY_CODE, Locale.getDefault().getCountry());
        result = replaceEncoded(result, bfgConsts.VAR_DEVICE_CARRIER, getDeviceCarrier());
        result = replaceEncoded(result, bfgConsts.VAR_OS_VER, Build.VERSION.RELEASE);
        result = replaceEncoded(result, bfgConsts.VAR_API_LEVEL, String.valueOf(Build.VERSION.SDK_INT));
        result = replaceEncoded(result, bfgConsts.VAR_DEVICE_BRAND, Build.MANUFACTURER);
        result = replaceEncoded(result, bfgConsts.VAR_DEVICE_MODEL, Build.MODEL);
        result = replaceEncoded(result, bfgConsts.VAR_DEVICE_IDIOM, getDeviceIdiom());
        return result;
    }

    private static String replaceEncoded(String text, String keyword, String value)
    {
        if (!text.contains(keyword))
        {
            return text;
        }
        return text.replace(keyword, Uri.encode(value != null ? value : ""));
    }

    private static String formatDate(Date date, TimeZone zone)
    {
        DateFormat formatter = new SimpleDateFormat(bfgTimeManager.BFGDateTimeFormatStringRFC3339, Locale.US);
        formatter.setTimeZone(zone);
        return formatter.format(date);
    }

    /**
     * Builds a request URL from a VAR_ template: the server is the setting settingKey when set,
     * else defaultServer; the other keywords are replaced as replaceURLKeywords does.
     */
    public static String standardizeGetURL(String settingKey, String defaultServer, String template)
    {
        String server = bfgSettings.getString(settingKey, defaultServer);
        return replaceURLKeywords(server, null, template, null);
    }

    /**
     * @return the query parameters of the URI, decoded; a parameter given twice keeps its first
     * value.
     */
    public static Hashtable<String, Object> uriToQueryHashtable(Uri uri)
    {
        Hashtable<String, Object> table = new Hashtable<String, Object>();
        for (String name : uri.getQueryParameterNames())
        {
            String value = uri.getQueryParameter(name);
            table.put(name, value != null ? value : "");
        }
        return table;
    }

    /**
     * @return true when the intent opens a link: an ACTION_VIEW intent with a data URI.
     */
    public static boolean isIntentFromDeepLink(Intent intent)
    {
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null;
    }

    // ------------------------------------------------------------------------------------------
    // Hashes
    // ------------------------------------------------------------------------------------------

    /**
     * @return the MD5 of the text's UTF-8 bytes as 32 lowercase hex digits, or null for null.
     */
    public static String MD5(String text)
    {
        if (text == null)
        {
            return null;
        }
        try
        {
            return hashAsHex("MD5", text);
        }
        catch (NoSuchAlgorithmException e)
        {
            bfgLog.e(TAG, "MD5 is not available", e);
            return null;
        }
    }

    /**
     * @return the SHA-1 of the text's UTF-8 bytes as 40 lowercase hex digits, or null for null.
     */
    public static String sha1StringAsHex(String text) throws NoSuchAlgorithmException
    {
        if (text == null)
        {
            return null;
        }
        return hashAsHex("SHA-1", text);
    }

    private static String hashAsHex(String algorithm, String text) throws NoSuchAlgorithmException
    {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        byte[] hash;
        try
        {
            hash = digest.digest(text.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            hash = digest.digest(text.getBytes());
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash)
        {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // ------------------------------------------------------------------------------------------
    // Dates
    // ------------------------------------------------------------------------------------------

    /**
     * @return a new formatter for the vendor date windows, in the device's time zone.
     */
    public DateFormat getDateFormatterCurrentZone()
    {
        DateFormat formatter = new SimpleDateFormat(bfgTimeManager.BFGDateTimeFormatStringRFC3339, Locale.US);
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter;
    }

    /**
     * @return true when now lies within the window from beginDate to endDate, both in the format of
     * getDateFormatterCurrentZone(). Without a begin date, or with a date that does not parse, the
     * window is closed; without an end date it stays open.
     */
    public static boolean isDateEnabled(String beginDate, String endDate)
    {
        if (beginDate == null)
        {
            return false;
        }

        DateFormat formatter = sharedInstance().getDateFormatterCurrentZone();
        Date now = new Date();
        try
        {
            if (now.before(formatter.parse(beginDate)))
            {
                return false;
            }
            if (endDate != null && now.after(formatter.parse(endDate)))
            {
                return false;
            }
        }
        catch (ParseException e)
        {
            bfgLog.e(TAG, "Cannot parse date window " + beginDate + " - " + endDate, e);
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------------------------------
    // Streams
    // ------------------------------------------------------------------------------------------

    private static byte[] readFully(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void closeQuietly(java.io.Closeable stream)
    {
        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}
