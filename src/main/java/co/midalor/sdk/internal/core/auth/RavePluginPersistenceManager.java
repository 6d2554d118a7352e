package co.midalor.sdk.internal.core.auth;

import android.content.Context;
import android.content.SharedPreferences;

import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Manages persistence of data about the user who is logged in (or not) on the device
 */
public class RavePluginPersistenceManager {
	/**
	 * Tag used for every debug line this class writes through RaveLog.
	 */
	private static final String TAG = "RavePluginPersistenceManager";
	
	/**
	 * Preference file name for tokens; renaming it orphans every token already stored on devices.
	 */
	private static final String SHARED_PREFERENCES_TOKENS = "RaveLoginManager.Tokens";
	
	/**
	 * Prefix for both stored key forms: a ":" suffix marks a group's key list and a "." suffix
	 * marks one token value.
	 */
	private static final String SHARED_PREF_KEY_TOKEN_CACHE = "co.midalor.sdk.tokencache";
	
	/**
	 * Plugin data lives in its own preference file, so clear() and clearExcept() never touch it.
	 */
	private static final String SHARED_PREFERENCES_PLUGIN_DATA = "RavePlugin.Data";
	private Context context;
	/**
	 * In-memory mirror of the token preferences: group key to (security key to token). Token
	 * methods read it, not the preferences.
	 */
	private Map<String, Map<String, String>> tokenGroups;
	
	public RavePluginPersistenceManager(Context context) {
		this.context = context;
		this.tokenGroups = new HashMap<String, Map<String, String>>();
		// With a null context there is nothing to read yet; setContext() does the first load
		// later.
		if (context != null) {
			loadCachedTokens();
		}
	}
	
	/**
	 * Set the context for the persistence manager. The cached tokens are loaded
	 * the first time a context is set.
	 * @param context the new context
	 */
	public void setContext(Context context) {
		// Tokens are loaded only on the first non-null context; later calls just swap the context
		// and keep the in-memory groups.
		if (this.context == null) {
			this.context = context;
			loadCachedTokens();
		} else {
			this.context = context;
		}
	}
	
	/**
	 * Get the shared preferences for token storage
	 * @return the shared preferences
	 */
	private SharedPreferences getTokenSharedPrefs() {
		// Throws NullPointerException if no context has been set yet.
		return context.getSharedPreferences(SHARED_PREFERENCES_TOKENS, Context.MODE_PRIVATE);
	}
	
	/**
	 * Get a copy of the token group data for this persistence manager.
	 * @return the token groups
	 */
	public Map<String, Map<String, String>> getTokenGroupsBackup() {
		// return a copy, not the actual tokengroups
		return new HashMap<String, Map<String, String>>(tokenGroups);
	}
	
	/**
	 * Move a token stored under the given key into the given group, if that group
	 * has no tokens cached yet.
	 * @param groupKey the group key of the token
	 * @param key the token security key identifying the key
	 */
	public void migrateFromV2(String groupKey, String key) {
		// Reads the flat "tokencache.<key>" entry, which loadCachedTokens() only picks up when a
		// group lists that key.
		SharedPreferences tokenPrefs = getTokenSharedPrefs();
		String token = tokenPrefs.getString(SHARED_PREF_KEY_TOKEN_CACHE + "." + key, null);
		// Never overwrites a group that already exists in memory, so calling this again has no
		// further effect.
		if (tokenGroups.get(groupKey) == null && token != null) {
			RaveLog.d(TAG, "Migrating token cache for " + key);
			cacheToken(groupKey, key, token);
		}
	}
	
	/**
	 * Restore the token groups of this persistence manager from a backup map.
	 * @param backup the map which needs to be copied as tokenGroups
	 */
	public void restoreTokenGroupsFromBackup(Map<String, Map<String, String>> backup) {
		// The backup's inner maps are shared, not copied, so later cacheToken() calls change the
		// backup's groups too.
		tokenGroups.clear();
		tokenGroups.putAll(backup);
	}
	
	/**
	 * Clear all data from the shared preferences.
	 * Hint: DO NOT CALL THIS UNLESS ABSOLUTELY NECESSARY.
	 */
	public void clear() {
		// Empties the token file and the in-memory groups together so the two stay in step.
		SharedPreferences tokenPrefs = getTokenSharedPrefs();
		tokenPrefs.edit().clear().commit();
		tokenGroups.clear();
	}
	
	/**
	 * Clear all data from the shared preferences except for the one associated with 
	 * a given group key.
	 * @param groupKey the key associated with the data to keep
	 */
	public void clearExcept(String groupKey) {
		SharedPreferences tokenPrefs = getTokenSharedPrefs();
		// Preferences are wiped first and the kept group is read from memory, so it must already
		// be loaded or it is lost.
		tokenPrefs.edit().clear().commit();
		
		// A null group is skipped, leaving the token preferences empty.
		cacheTokenGroup(groupKey, tokenGroups.get(groupKey));
		
		// *Refresh* then deserialize
		tokenGroups.clear();
		// Reloading rebuilds memory from what was just written, dropping every other group.
		loadCachedTokens();
	}
	
	/**
	 * Load the cached auth tokens for this user from persistent memory. These could be expired or out of 
	 * date.
	 */
	protected void loadCachedTokens() {
		SharedPreferences tokenPrefs = getTokenSharedPrefs();
		Map<String, ?> all = tokenPrefs.getAll();
		/*
		 * the data is stored using these key naming conventions:
		 * 		[SHARED_PREF_KEY_TOKEN_CACHE]:[GROUP_KEY] = [TOKEN_SECURITY_KEYS]
		 * 			- where TOKEN_SECURITY_KEYS is a comma separated list of keys
		 * 		[SHARED_PREF_KEY_TOKEN_CACHE].[TOKEN_SECURITY_KEY] = [AUTH_TOKEN]
		 */				
		for (String key : all.keySet()) {
			// Only group-list entries start a group; "." token entries are read through the lists,
			// and unlisted ones are ignored.
			if (key.startsWith(SHARED_PREF_KEY_TOKEN_CACHE + ":")) {
				// Group name is everything after "tokencache:", e.g.
				// "co.midalor.sdk.tokencache:fb" gives "fb".
				String groupKeyName = key.substring((SHARED_PREF_KEY_TOKEN_CACHE + ":").length());
				// Throws ClassCastException if a non-string value is stored under a group-list
				// key.
				String tokenKeyString = (String) all.get(key);
				Set<String> tokenSecurityKeySet = getKeysFromString(tokenKeyString);
				Map<String, String> tokenGroup = new HashMap<String, String>();
				for(String securityKey : tokenSecurityKeySet) {
					// A listed key with no stored token is kept with a null value, so
					// containsKey() is still true for it.
					String auth_token = tokenPrefs.getString(SHARED_PREF_KEY_TOKEN_CACHE + "." + securityKey, null);					
					tokenGroup.put(securityKey, auth_token);
				}
				
				tokenGroups.put(groupKeyName, tokenGroup);
			}
		}
	}
	
	/*
	 * helper - returns a comma separated key string that complies
	 * with SharedPreferences naming conventions
	 */
	private String getTokenKeyString(Set<String> keys) {
		StringBuilder keyString = new StringBuilder();
		int count = 0;
		for(String key : keys) {
			keyString.append(key);
			count++;
			// Puts a comma between keys only, never after the last one; an empty set gives "".
			if (count < keys.size())
				keyString.append(",");
		}
		
		return keyString.toString();
	}
	
	/*
	 * helper - returns a set of keys based on a comma separated string 
	 * that complies with SharedPreferences naming conventions
	 */
	private Set<String> getKeysFromString(String keyString) {
		// StringTokenizer skips empty fields, so "" or "a,,b" yield no empty keys. A null string
		// throws NullPointerException.
		StringTokenizer tok = new StringTokenizer(keyString,",");
		Set<String> set = new HashSet<String>();
		while(tok.hasMoreTokens()) {
			set.add(tok.nextToken());
		}
		
		return set;
	}
	
	/**
	 * Persist an auth token for a given security key, e.g., providerID.
	 * @param groupKey the key associated with the group
	 * @param securityKey the ID associated with the token, e.g., providerID
	 * @param authToken the auth token to cache
	 */
	public void cacheToken(String groupKey, String securityKey, String authToken) {
		RaveLog.d(TAG, "Caching " + groupKey+ " token " + securityKey);
		// Creates the group on first use, so every token belongs to some group.
		Map<String, String> tokenGroup = tokenGroups.get(groupKey);
		if (tokenGroup == null) {
			tokenGroup = new HashMap<String, String>();
			tokenGroups.put(groupKey, tokenGroup);			
		}
		
		tokenGroup.put(securityKey, authToken);
		Set<String> tokenSecurityKeys = tokenGroup.keySet();
				
		String tokenKeyString = getTokenKeyString(tokenSecurityKeys);

		SharedPreferences tokenPrefs = getTokenSharedPrefs();
		// Writes the token and the group's full key list in one commit so a reload sees both. The
		// same security key in two groups shares a single stored token.
		tokenPrefs.edit().putString(SHARED_PREF_KEY_TOKEN_CACHE + "." + securityKey, authToken).
		putString(SHARED_PREF_KEY_TOKEN_CACHE + ":" + groupKey, tokenKeyString).commit();
	}
	
	/**
	 * Persist a set of all tokens for a given group key, e.g, provider ID.
	 * @param groupKey the key associated with the group
	 * @param tokenGroup the set of tokens to cache
	 */
	private void cacheTokenGroup(String groupKey, Map<String, String> tokenGroup) {
		// A null group writes nothing.
		if (tokenGroup != null) {
			SharedPreferences tokenPrefs = getTokenSharedPrefs();
			SharedPreferences.Editor editor = tokenPrefs.edit();
			for (String key : tokenGroup.keySet()) {
				editor.putString(SHARED_PREF_KEY_TOKEN_CACHE + "." + key, tokenGroup.get(key));
			}
			
			String tokenKeyString = getTokenKeyString(tokenGroup.keySet());
			editor.putString(SHARED_PREF_KEY_TOKEN_CACHE + ":" + groupKey, tokenKeyString);
			editor.commit();
		}
	}

	/**
	 * Get a cached auth token for a user.
	 * @param groupKey the key associated with the group, e.g, provider ID
	 * @param securityKey the key associated with the token
	 * @return the cached auth token, null if there's none for this user
	 */
	public String getCachedToken(String groupKey, String securityKey) {
		String authToken = null;
		if (groupKey == null) {
			Map<String, String> tokenGroup;			
			for(String groupKeyName : tokenGroups.keySet()) {
				tokenGroup = tokenGroups.get(groupKeyName);
				// containsKey matches keys whose token is null, so this can return null while
				// skipping later groups.
				if (tokenGroup.containsKey(securityKey)) {
					authToken = tokenGroup.get(securityKey);
					return authToken;
				}
			}	
		} else {
			Map<String, String> tokenGroup = tokenGroups.get(groupKey);
			if (tokenGroup != null) {
				authToken = tokenGroup.get(securityKey);
			}
		}
		return authToken;
	}				
	
	/**
	 * Save a plugin string attribute
	 * @param pluginKeyName The name of the plugin
	 * @param dataKey The name of the attribute under the plugin's space
	 * @param dataValue The string value to save
	 */
	public void savePluginData(String pluginKeyName, String dataKey, String dataValue) {
		SharedPreferences sharedPrefs = getDataPrefs();
		// Every savePluginData overload commits synchronously and stores under "plugin:dataKey" in
		// the plugin file.
		sharedPrefs.edit().putString(getPluginKey(pluginKeyName, dataKey), dataValue).commit();	
	}
	
	/**
	 * Save a plugin int attribute
	 * @param pluginKeyName The name of the plugin
	 * @param dataKey The name of the attribute under the plugin's space
	 * @param dataValue The int value to save
	 */
	public void savePluginData(String pluginKeyName, String dataKey, int dataValue) {
		SharedPreferences sharedPrefs = getDataPrefs();
		sharedPrefs.edit().putInt(getPluginKey(pluginKeyName, dataKey), dataValue).commit();
	}
	
	/**
	 * Save a plugin long attribute
	 * @param pluginKeyName The name of the plugin
	 * @param dataKey The name of the attribute under the plugin's space
	 * @param dataValue The long value to save
	 */
	public void savePluginData(String pluginKeyName, String dataKey, long dataValue) {
		SharedPreferences sharedPrefs = getDataPrefs();
		sharedPrefs.edit().putLong(getPluginKey(pluginKeyName, dataKey), dataValue).commit();
	}
	
	/**
	 * Save a plugin boolean attribute
	 * @param pluginKeyName The name of the plugin
	 * @param dataKey The name of the attribute under the plugin's space
	 * @param dataValue The boolean value to save
	 */
	public void savePluginData(String pluginKeyName, String dataKey, boolean dataValue) {
		SharedPreferences sharedPrefs = getDataPrefs();
		sharedPrefs.edit().putBoolean(getPluginKey(pluginKeyName, dataKey), dataValue).commit();
	}

	/**
	 * Save a plugin float attribute
	 * @param pluginKeyName The name of the plugin
	 * @param dataKey The name of the attribute under the plugin's space
	 * @param dataValue The float value to save
	 */
	public void savePluginData(String pluginKeyName, String dataKey, float dataValue) {
		SharedPreferences sharedPrefs = getDataPrefs();
		sharedPrefs.edit().putFloat(getPluginKey(pluginKeyName, dataKey), dataValue).commit();
	}
	
	
	/**
	 * Get a plugin string attribute
	 * @param pluginKeyName The name of the plugin
	 * @param dataKey The name of the attribute under the plugin's space
	 * @param defaultValue The default value if the key is not found
	 * @return The string value saved if found, otherwise the default value
	 */
	public String getPluginDataString(String pluginKeyName, String dataKey, String defaultValue) {
		SharedPreferences sharedPrefs = getDataPrefs();
		// Each getter throws ClassCastException if the key holds a different type than requested.
		return sharedPrefs.getString(getPluginKey(pluginKeyName, dataKey), defaultValue);
	}
	
	/**
	 * Get a plugin int attribute
	 * @param pluginKeyName The name of the plugin
	 * @param dataKey The name of the attribute under the plugin's space
	 * @param defaultValue The default value if the key is not found
	 * @return The int value saved if found, otherwise the default value
	 */
	public int getPluginDataInt(String pluginKeyName, String dataKey, int defaultValue) {
		SharedPreferences sharedPrefs = getDataPrefs();
		return sharedPrefs.getInt(getPluginKey(pluginKeyName, dataKey), defaultValue);
	}
	
	/**
	 * Get a plugin long attribute
	 * @param pluginKeyName The name of the plugin
	 * @param dataKey The name of the attribute under the plugin's space
	 * @param defaultValue The default value if the key is not found
	 * @return The long value saved if found, otherwise the default value
	 */
	public long getPluginDataLong(String pluginKeyName, String dataKey, long defaultValue) {
		SharedPreferences sharedPrefs = getDataPrefs();
		return sharedPrefs.getLong(getPluginKey(pluginKeyName, dataKey), defaultValue);
	}

	/**
	 * Get a plugin boolean attribute
	 * @param pluginKeyName The name of the plugin
	 * @param dataKey The name of the attribute under the plugin's space
	 * @param defaultValue The default value if the key is not found
	 * @return The boolean value saved if found, otherwise the default value
	 */
	public boolean getPluginDataBoolean(String pluginKeyName, String dataKey, boolean defaultValue) {
		SharedPreferences sharedPrefs = getDataPrefs();
		return sharedPrefs.getBoolean(getPluginKey(pluginKeyName, dataKey), defaultValue);
	}

	/**
	 * Get a plugin float attribute
	 * @param pluginKeyName The name of the plugin
	 * @param dataKey The name of the attribute under the plugin's space
	 * @param defaultValue The default value if the key is not found
	 * @return The float value saved if found, otherwise the default value
	 */
	public float getPluginDataFloat(String pluginKeyName, String dataKey, float defaultValue) {
		SharedPreferences sharedPrefs = getDataPrefs();
		return sharedPrefs.getFloat(getPluginKey(pluginKeyName, dataKey), defaultValue);
	}

	/**
	 * Remove data from plugin preferences.
	 * @param pluginKeyName The name of the plugin
	 * @param dataKey The name of the attribute under the plugin's space
	 */
	public void removePluginData(String pluginKeyName, String dataKey) {
		SharedPreferences sharedPrefs = getDataPrefs();
		sharedPrefs.edit().remove(getPluginKey(pluginKeyName, dataKey)).commit();	
	}
	
	
	/**
	 * Returns True if plugin preference contains key
	 * @param pluginKeyName The name of the plugin
	 * @param dataKey The name of the attribute under the plugin's space
	 * @return True if the preferences contains the key
	 */
	public boolean containsPluginData(String pluginKeyName, String dataKey) {
		SharedPreferences sharedPrefs = getDataPrefs();
		return sharedPrefs.contains(getPluginKey(pluginKeyName, dataKey));
	}
	
	/**
	 * Clear all plugin data.
	 */
	public void clearAllPluginData() {
		SharedPreferences sharedPrefs = getDataPrefs();
		sharedPrefs.edit().clear().commit();
	}
	
	/**
	 * Clears a plugin's data.
	 * @param pluginKeyName The name of the plugin
	 */
	public void clearPluginData(String pluginKeyName) {
		SharedPreferences dataPrefs = getDataPrefs();
		
		Map<String, ?> all = dataPrefs.getAll();
		List<String> deletes = new ArrayList<String>();
		// Prefix match means plugin "a" also matches keys that a plugin named "a:x" wrote.
		final String PREFIX = pluginKeyName + ":";
		// Deletions are collected first and applied in one commit, not removed while looping over
		// the map.
		for (String key : all.keySet()) {
			if (key.startsWith(PREFIX)) {
				deletes.add(key);
			}
		}

		SharedPreferences.Editor edit = dataPrefs.edit();
		for (String key : deletes) {
			edit.remove(key);
		}
		
		edit.commit();
	}

	private String getPluginKey(String pluginKeyName, String dataKey) {
		// The key joins plugin and attribute with ":", e.g. ("fb", "id") gives "fb:id". Names with
		// ":" can collide.
		return pluginKeyName + ":" + dataKey;
	}
		
	/*
	 * Get the shared preferences for ordinary plugin data storage
	 */
	private SharedPreferences getDataPrefs() {
		// Throws NullPointerException if no context has been set yet.
		return context.getSharedPreferences(SHARED_PREFERENCES_PLUGIN_DATA, Context.MODE_PRIVATE);
	}
}
