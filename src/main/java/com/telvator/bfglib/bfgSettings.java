/*
 * Keeps the library's key-value settings in one process-wide instance that holds two Hashtables: a
 * base table and an override table whose non-null entries win on every read. initialize creates
 * the instance, restores both tables from storage, and subscribes to the "bfg_app_pause" and
 * "bfg_app_stop" notifications so that both tables are written back when either is posted.
 * loadSettingsFromFile then merges bundled JSON defaults into the base table and bundled overrides
 * into the override table. set changes only the base table and broadcasts a change notification,
 * while the typed getters convert whatever value is stored. The static JSON helpers translate
 * between JSON text and nested Hashtable and Vector trees.
 */
package com.telvator.bfglib;

import android.content.Context;

import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class bfgSettings {
    private static final String TAG = "bfgSettings";
    /**
     * Name of the notification that set posts after every change; its dictionary carries "key"
     * and, unless the setting was removed, "value".
     */
    public static final String NOTIFICATION_BFGSETTING_CHANGED = "NOTIFICATION_BFGSETTING_CHANGED";

    public static final String BFG_SETTING_CRASH_ANALYTICS = "crashanalytics";

    public static final String BFG_SETTING_UID = "UID";
    public static final String BFG_SETTING_BFGUDID = "BFGUDID";

    public static final String BFG_SETTING_PLAYHAVEN = "playhaven";
    public static final String BFG_SETTING_PLAYHAVEN_DEBUG_MODE = "play_haven_debug";

    public static final String BFG_SETTING_GDN = "bfg_gdn";
    public static final String BFG_SETTING_GDN_TIMEOUT = "gdnt";

    public static final String BFG_SETTING_HASOFFERS = "hasoffers";

    public static final String BFG_SETTING_KOCHAVA = "kochava";
    public static final String BFG_SETTING_KOCHAVA_APP_ID = "app_id";
    public static final String BFG_SETTING_KOCHAVA_DEBUG = "debug";

    public static final String BFG_SETTING_REPORTING_PERCENTAGE = "reportingPercentage";
    public static final String BFG_SETTING_APP_STORE = "app_store";
    public static final String BFG_SETTING_VMODE = "vmode";
    public static final String BFG_SETTING_DEBUG_APP_STORE = "purchaseDebugMode";

    public static final String BFG_SETTING_STORE_KEY = "android_store_key";
    public static final String BFG_SETTING_AAID_ENABLED = "amazonAdvertisingEnabled";
    public static final String BFG_SETTING_GAID_ENABLED = "googleAdvertisingEnabled";

    public static final String BFG_SETTING_JAILED_SKUS = "jailed_skus";

    public static final String BFG_SETTING_RAVE = "rave";
    public static final String BFG_SETTING_PUSH_ID = "push_id";

    public static final String BFG_SETTING_APP_ID = "app_store_id";

    public static final String BFG_SETTING_RATING_ENABLED = "ratings_prompt";
    public static final String BFG_SETTING_NOTIFICATION_PROMPTS = "notification";

    public static final String BFG_SETTING_RATING_USED = "rating_happened";
    public static final String BFG_SETTING_RATING_URL = "rating_url";
    public static final String BFG_SETTING_REVIEW_URL = "review_url";

    public static final String BFG_SETTING_MESSAGE_ENV = "message_env";
    public static final String BFG_SETTING_MOBILE_SERVICE_DBG = "mobile_service";
    public static final String BFG_SETTING_AAID = "AmazonAdvertisingID";
    public static final String BFG_SETTING_GAID = "GoogleAdvertisingID";
    public static final String BFGSETTING_NEWSLETTER_SENT = "newsletter_subscribed";

    public static final String BFGPROMODASHBOARD_SETTING_ENABLED = "dashboard_active";
    public static final String BFGPROMODASHBOARD_SETTING_TRIGGER_COUNTDOWN = "dashboard_show_after_this_many_runs";
    public static final String BFGPROMODASHBOARD_SETTING_TIMEOUT = "dashboard_timeout";
    public static final String BFG_SETTING_PURCHASE_SERVICE_DBG = "purchase_service";
    public static final String BFG_SETTING_KONTAGENT="kontagent";
    public static final String BFG_SETTING_TIME_MANAGER_DELTA_IN_MILLISECONDS="time_manager_delta";
    public static final String BFGSETTING_AMZN_USERID = "iap_amzn_user_id";
    public static final String BFG_SETTING_GAME_SERVICE_IDENTIFIER = "game_service_identifier";

    public static final String BFG_SETTING_DEFAULT_IAP_APPID = "iap_default_product_id";
    public static final String BFG_SETTING_REPORTING_PRICE_OVERRIDE = "reporting_price_override";

    public static final String BFG_DEFERRED_DEEP_LINK = "bfg_deferred_deep_link";

    public static final String BFG_SETTING_LOCAL_NOTIFICATION_SEQUENCE_ID = "local_notification_sequence_id";
    public static final String BFG_SETTING_LOCAL_NOTIFICATION_SET = "local_notification_set";

    public static final String BFG_OVERRIDE_APP_NAME = "bfg_override_app_name";

    /**
     * Storage names for the two persisted tables, read in loadFromDisk and written in saveToFile;
     * changing them makes previously saved settings unreachable.
     */
    private static final String BFGLIB_PREFERENCES = "bfglib_settings";
	private static final String BFGLIB_OVERRIDE_PREFERENCES = "bfglib_settings_override";

	/**
	 * Base table, filled from storage and bundled defaults and changed by set.
	 */
	private Hashtable<String, Object> settings;
	/**
	 * Override table, filled from storage and the bundled override resource; any non-null entry
	 * here masks the same key in settings for every getter.
	 */
	private Hashtable<String, Object> overrideSettings;

	/**
	 * Context used only by loadFromDisk; when initializeWithContext was not called, it is taken
	 * from bfgManager on the first load.
	 */
	private static Context mContext;

	/**
	 * Single instance behind every static accessor; until initialize runs, getters return their
	 * defaults and set, write and loadSettingsFromFile do nothing.
	 */
	private static bfgSettings sharedInstance;


    /**
     * Reached through the notification center for the pause and stop notifications, which are
     * registered in initialize with this method's name as a string, so renaming it breaks that
     * link; it persists both tables.
     */
    public void notificationResignation(NSNotification notification){
        this.write();
    }

	/**
	 * Creating the instance and loading stored tables happen only on the first call, but the
	 * observer registration below runs on every call.
	 */
	public static void initialize() {
		// create the settings;
		if (null == sharedInstance) {
			sharedInstance = new bfgSettings();
			sharedInstance.settings = new Hashtable<String, Object>();
			sharedInstance.overrideSettings = new Hashtable<String, Object>();

            // Runs after both tables exist, so readFromDisk is handed empty tables rather than
            // null.
            sharedInstance.loadFromDisk();
		}

        // setup notification callbacks
        if (null != sharedInstance) {
            NSNotificationCenter notificationCenter = NSNotificationCenter.defaultCenter();
            if (null != notificationCenter) {
                notificationCenter.addObserver(sharedInstance, "notificationResignation", "bfg_app_pause", null);
                notificationCenter.addObserver(sharedInstance, "notificationResignation", "bfg_app_stop", null);
            }
        }
	}

	/**
	 * Stores the context before initialize so that the first loadFromDisk reads storage through
	 * it; on later calls the context is replaced but nothing is reloaded.
	 */
	public static void initializeWithContext(Context withContext) {
		mContext = withContext;
		initialize();
	}

	/**
	 * Only unsubscribes from the pause and stop notifications; the instance and its tables stay,
	 * so getters and set keep working afterwards.
	 */
	public static void destroy() {
		// stop observing app notifications
		if (sharedInstance != null) {
            NSNotificationCenter notificationCenter = NSNotificationCenter.defaultCenter();
            notificationCenter.removeObserver(sharedInstance);
		}
	}

	private static bfgSettings getSharedInstance() {
		return sharedInstance;
	}

	/**
	 * Order matters: defaults are merged into the base table first, then the override resource is
	 * applied, so bundled overrides win over both stored and default values.
	 */
	public static void loadSettingsFromFile(String file) {
		bfgSettings s = getSharedInstance();
		if (null != s) {
			s.loadDefaults(file);
			s.loadOverrideSettings();
		}
	}

	public static void write() {
		bfgSettings s = getSharedInstance();
		if (null != s) {
			s.saveToFile();
		}
	}

	/**
	 * A null value removes the key, since Hashtable rejects null values, and a null name throws.
	 * Only the base table changes, so an existing override for the same key is still what the
	 * getters return. Nothing is saved here; call write when the change must persist.
	 */
	public static void set(String name, Object rhs) {
		bfgSettings s = getSharedInstance();
		if (null != s) {
			if (rhs != null) {
				s.settings.put(name, rhs);
			} else {
				s.settings.remove(name);
			}

            Hashtable<String, Object> dictionary = new Hashtable<String, Object>();
            dictionary.put("key", name);
            // Leaving "value" out marks a removal to listeners, because the dictionary cannot hold
            // null.
            if (rhs != null) dictionary.put("value", rhs);
            NSNotification msg = NSNotification.notificationWithName(NOTIFICATION_BFGSETTING_CHANGED, dictionary);
            if (NSNotificationCenter.defaultCenter() != null) {
                NSNotificationCenter.defaultCenter().postNotification(msg, 0L);
            }
		}
	}

	/**
	 * An override entry wins whenever it is non-null; otherwise the base value is returned, or
	 * null if the key is absent or initialize has not run.
	 */
	public static Object get(String name) {
		bfgSettings s = getSharedInstance();
		Object result = null;
		if (null != s) {
			if (s.overrideSettings.get(name) == null) {
				result = s.settings.get(name);
			} else {
				result = s.overrideSettings.get(name);
			}
		}

		return result;
	}

	/**
	 * Same lookup as the one-argument get, with defaultValue returned only when neither table has
	 * the key.
	 */
	public static Object get(String name, Object defaultValue) {
		bfgSettings s = getSharedInstance();
		Object result = null;
		if (null != s) {
			if (s.overrideSettings.get(name) != null) {
				result = s.overrideSettings.get(name);
			} else {
				result = s.settings.get(name);
			}
		}

		return result != null ? result : defaultValue;
	}

    /**
     * Accepts numeric strings and any Number: "42" gives 42, and a stored 3.9 gives 3 because
     * intValue truncates. A non-numeric string throws NumberFormatException instead of falling
     * back, and any other type, such as a Boolean, yields defaultValue.
     */
    public static int getInteger(String key, int defaultValue) {
        int iResult = defaultValue;
        Object pResult = bfgSettings.get(key);
        if (pResult instanceof String) {
            iResult = Integer.valueOf((String) pResult);
        } else if (pResult instanceof Number) {
            iResult = ((Number) pResult).intValue();
        }
        return iResult;
    }

    /**
     * Converts like getInteger but to long: "5000" gives 5000, and a non-numeric string throws.
     */
    public static long getLong(String key, long defaultValue) {
        long lResult = defaultValue;
        Object pResult = bfgSettings.get(key);
        if (pResult instanceof String) {
            lResult = Long.valueOf((String) pResult);
        } else if (pResult instanceof Number) {
            lResult = ((Number) pResult).longValue();
        }
        return lResult;
    }

	/**
	 * Any stored type becomes text through toString, so a stored Boolean true gives "true" and a
	 * Vector gives its bracketed listing.
	 */
	public static String getString(String key, String defaultValue) {
		String strResult = defaultValue;
        Object pResult = bfgSettings.get(key);
		if (pResult != null) {
			strResult = pResult.toString();
		}
		return strResult;
	}
	
	/**
	 * Picks the table the same way get does and leaves converting the stored value to
	 * bfgUtils.readBooleanFromDictionary, passing defaultValue through.
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		boolean result = defaultValue;
		bfgSettings s = getSharedInstance();
		if (null != s) {
			if (s.overrideSettings.get(key) != null) {
				result = bfgUtils.readBooleanFromDictionary(s.overrideSettings, key, result);
			} else {
				result = bfgUtils.readBooleanFromDictionary(s.settings, key, result);
			}
		}
		
		return result;
	}

    /**
     * Same rules as getInteger but without truncation: "0.25" gives 0.25, and an Integer 2 gives
     * 2.0.
     */
    public static double getDouble(String key, double defaultValue) {
        double dResult = defaultValue;
        Object pResult = bfgSettings.get(key);
        if (pResult instanceof String) {
            dResult = Double.valueOf((String) pResult);
        } else if (pResult instanceof Number) {
            dResult = ((Number) pResult).doubleValue();
        }
        return dResult;
    }

    /**
     * Only the container type is checked; the elements are handed back as Strings without
     * inspection, and the stored Vector itself is returned, so changing it changes the setting.
     */
    public static Vector<String> getStringVector(String key, Vector<String> defaultValue) {
        Vector<String> result = defaultValue;
        Object pResult = bfgSettings.get(key);
        if (pResult instanceof Vector<?>) {
            result = (Vector<String>) pResult;
        }
        return result;
    }

    /**
     * Decides by the first element alone: an empty Vector, or one starting with a non-Hashtable,
     * gives defaultValue, and later elements are not checked.
     */
    public static Vector<Hashtable<String, Object>> getDictionaryArray(String key, Vector<Hashtable<String, Object>> defaultValue) {
        Vector<Hashtable<String, Object>> result = defaultValue;
        Object pResult = bfgSettings.get(key);
        if (pResult instanceof Vector<?>) {
            Vector<Object> vctObjects = (Vector<Object>) pResult;
            if (vctObjects.size() > 0) {
                if (vctObjects.elementAt(0) instanceof Hashtable<?,?>) {
                    result = (Vector<Hashtable<String, Object>>) pResult;
                }
            }
        }
        return result;
    }

    /**
     * Reads the named JSON resource, falling back to bfg_default_settings with a logged warning.
     * When a base table exists, resource keys are added only where nothing is stored, so stored
     * values survive; with the name bfg_upgrade_settings, in any case, every key overwrites.
     * Example: stored vmode=1 and resource vmode=2 keep 1, but the upgrade file sets 2.
     */
    public void loadDefaults(String file) {
		
		Hashtable<String, Object> table = bfgUtils.getJSONObjectFromRes(file);

        if (table == null) {
            table = bfgUtils.getJSONObjectFromRes("bfg_default_settings");
            if (table != null){ bfgLog.e(TAG, String.format("WARNING: Using deprecated %s file.","bfg_default_settings"));}
            else {
                bfgLog.e(TAG, "WARNING: No first launch settings!");
            }
            }
		
		if (table != null) {
			// With no base table yet, the resource table object itself becomes the base table.
			if (settings == null) {
				settings = table;
			} else {
				Set<String> setKeys = table.keySet();
				Iterator<String> iterator = setKeys.iterator();
				while (iterator.hasNext()) {
					String strKey = iterator.next();
					Object objValue = table.get(strKey);
					if (settings.get(strKey) == null || file.equalsIgnoreCase("bfg_upgrade_settings")) {
						settings.put(strKey, objValue);
					}
				}
			}
		}
	}
	
	/**
	 * Every key from the bfg_override_settings resource replaces the current override, including
	 * overrides restored from storage; a missing resource leaves the table unchanged.
	 */
	private void loadOverrideSettings() {
        Hashtable<String, Object> table = bfgUtils.getJSONObjectFromRes("bfg_override_settings");

		if (table != null) {
			if (overrideSettings == null) {
				overrideSettings = table;
			} else {
				Set<String> setKeys = table.keySet();
				Iterator<String> iterator = setKeys.iterator();
				while (iterator.hasNext()) {
					String strKey = iterator.next();
					Object objValue = table.get(strKey);
					if (table.get(strKey) != null) {
						overrideSettings.put(strKey, objValue);
					}
				}
			}
		}
	}
	
	/**
	 * Replaces both tables with whatever bfgUtils.readFromDisk returns for the two storage names,
	 * passing the current tables along.
	 */
	private void loadFromDisk() {

        if(mContext == null){
			mContext = bfgManager.getWorkingContext();
		}

		settings = bfgUtils.readFromDisk(mContext, BFGLIB_PREFERENCES, settings);
		overrideSettings = bfgUtils.readFromDisk(mContext, BFGLIB_OVERRIDE_PREFERENCES, overrideSettings);
	}

	/**
	 * Writes through bfgManager's working context rather than mContext, so saving uses whatever
	 * context bfgManager holds at that moment.
	 */
	public void saveToFile() {
		Context c = bfgManager.getWorkingContext();

		bfgUtils.writeToFile(c, BFGLIB_PREFERENCES, settings);
		bfgUtils.writeToFile(c, BFGLIB_OVERRIDE_PREFERENCES, overrideSettings);
	}

	/**
	 * Parses a JSON object into a Hashtable; nested objects become Hashtables and arrays become Vectors
	 * @param jsonRoot is the JSON root to start parsing
	 * @param inTable table to add the values to, or null for a new one
	 * @return Hashtable (A dictionary like container with strings as keys)
	 */
	private static Hashtable<String, Object> parseJSONObject(JSONObject jsonRoot, Hashtable<String, Object> inTable) {

		Hashtable<String, Object> retVal = inTable;
		Object obj;
		
		if (retVal == null) {
			retVal = new Hashtable<String, Object>();
		}

		// Any exception stops the walk, and the table is returned with the keys handled so far.
		try {
			for (Iterator<String> iter = jsonRoot.keys(); iter.hasNext(); ) {
				obj = iter.next();

				if (obj instanceof String) {
					String strKey = (String) obj;
					obj = jsonRoot.get(strKey);

					// The first element decides how the array is handled. If it is a string, every
					// element is stored via toString, so ["a", 5] becomes "a" and "5". If it is an
					// object, only object elements are converted and others are dropped. Any other
					// first element, or an empty array, maps the key to an empty Vector.
					if (obj instanceof JSONArray) {
						JSONArray jsonArray = (JSONArray) obj;
                        int iCount = jsonArray.length();
                        Vector<Object> arrayObjects = new Vector<Object>();

                        if (iCount > 0) {
                            obj = jsonArray.get(0);
                            if (obj instanceof String) {
                                for (int i = 0; i < iCount; i++) {
                                    arrayObjects.add(jsonArray.get(i).toString());
                                }
                            } else if (obj instanceof JSONObject) {
                                for (int i = 0; i < iCount; i++) {
                                    obj = jsonArray.get(i);
                                    if (obj instanceof JSONObject) {
                                        obj = parseJSONObject((JSONObject) obj, null);
                                        arrayObjects.add(obj);
                                    }
                                }
                            }
                        }

						retVal.put(strKey, arrayObjects);

					} else if (obj instanceof JSONObject) {

						// Nested objects always go into a fresh Hashtable, never into inTable.
						obj = parseJSONObject((JSONObject) obj, null);
						if (obj != null && obj instanceof Hashtable) {
							retVal.put(strKey, obj);
						}
					} else {
						// Scalars, including the JSON library's null marker, are stored as the
						// library returns them.
						retVal.put(strKey, obj);
					}
				}
			}
		} catch (Exception e) {
		}

		return retVal;
	}
	
	/**
	 * Returns inTable unchanged for a null string. Text that is not a JSON object is tried as an
	 * array and stored under "unnamed-array", so ["a","b"] gives {unnamed-array=[a, b]}. Parse
	 * failures are swallowed, so invalid text also returns inTable.
	 */
	public static Hashtable<String, Object> readFromJSON(String strJson, Hashtable<String, Object> inTable) {

		Hashtable<String, Object> retVal = inTable;
        JSONObject jsonRoot = null;

		if (strJson != null) {
			try {
				jsonRoot = new JSONObject(strJson);
				retVal = parseJSONObject(jsonRoot, retVal);

			} catch (Exception e) {
            }

            // jsonRoot stays null only when the object parse threw, which is the signal to try the
            // array form.
            if (jsonRoot == null) {
                try {
                    JSONArray jsonArray = new JSONArray(strJson);
                    jsonRoot = new JSONObject();
                    jsonRoot.put("unnamed-array", jsonArray);

                    retVal = parseJSONObject(jsonRoot, retVal);

                } catch (Exception e) {
                }
            }
		}

		return retVal;
	}
/**
 * Turn a Hashtable<String, Object> into a JSONObject
 * @return JSONObject of input table
 */
	private static JSONObject writeJSONObject(Hashtable<String, Object> table){
		JSONObject jsonRoot = new JSONObject();

		try{
			Object objValue;
			Set<String> currentSet = table.keySet();

			for(Iterator<String> iterator = currentSet.iterator(); iterator.hasNext();){
				
				String strKey = iterator.next();
				objValue = table.get(strKey);

				// Failures are caught per key, so one value that cannot be converted is logged and
				// skipped while the remaining keys are still written.
				try{
				if(objValue instanceof Hashtable){

					objValue = writeJSONObject((Hashtable)objValue);
					jsonRoot.put(strKey, objValue);

				} else if(objValue instanceof Vector){
					Vector<Object> arrayUnknown = (Vector<Object>)objValue;
					// As in parsing, the first element decides the element type. A Vector starting
					// with neither a String nor a Hashtable produces no entry for the key at all,
					// while an empty Vector produces an empty array.
					if (arrayUnknown.size() > 0) {
						objValue = arrayUnknown.elementAt(0);
						if (objValue instanceof String) {
							Vector<String> arrayStrings = (Vector<String>)table.get(strKey);
							JSONArray jsonArray = new JSONArray();
							for(int i=0; i<arrayStrings.size(); i++){
								objValue = (Object)arrayStrings.elementAt(i);
								jsonArray.put(objValue);
							}
							jsonRoot.put(strKey, jsonArray);

						} else if (objValue instanceof Hashtable) {

							// A later element that is not a Hashtable throws ClassCastException in
							// the loop below, and the whole key is dropped because the array is
							// only put after the loop.
							Vector<Hashtable<String, Object>> arrayTables = (Vector<Hashtable<String, Object>>)table.get(strKey);
							JSONArray jsonArray = new JSONArray();

							for(int i=0; i<arrayTables.size(); i++){
								objValue = (Object)arrayTables.elementAt(i);
								objValue = writeJSONObject((Hashtable<String, Object>)objValue);
								jsonArray.put((JSONObject)objValue);
							}
							jsonRoot.put(strKey, jsonArray);
						}

					} else {
						JSONArray jsonArray = new JSONArray();
						jsonRoot.put(strKey, jsonArray);
					}
				} else{

					// Other values go in as they are; the JSON library rejects some, such as
					// non-finite doubles, and that lands in the catch below.
					jsonRoot.put(strKey, objValue);
				}
				}catch(Exception e){
					bfgLog.e(TAG, "Could not write setting " + strKey + ": " + e);
				}

			}
		}catch(Exception e){}

		return jsonRoot;
	}
/**
 * Turn a Hashtable<String, Object> into a JSON string.
 * @return String
 */
	public static String writeToJSON(Hashtable<String, Object> table){
		// Produces compact text with no indentation; key order follows the Hashtable's iteration
		// order, which is not insertion order.
		JSONObject jsonRoot = writeJSONObject(table);

		return jsonRoot.toString();
	}
}
