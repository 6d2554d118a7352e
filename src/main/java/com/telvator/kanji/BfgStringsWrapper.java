package com.telvator.kanji;

import android.util.Log;

import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * BfgStringsWrapper provides an interface that enables loading and retrieval
 * of localized strings from JSON data files.
 */
public class BfgStringsWrapper
{
	private static final String VAR_PCT_OFF = "VAR_PCT_OFF";
	private static final String kStringNotFoundFormat = "<string '%s' not found>";
	private static final String TAG = "BfgStringsWrapper";
	
	private static Hashtable<String, Object> stringTables;

	/**
	 * Closes all string files and releases memory associated with the manager
	 */
	public static void destroy()
	{
		if (stringTables != null)
		{
			releaseStringFiles();
			stringTables = null;
		}
	}

	/**
	 * Returns the localized string identified by the given key. This searches for the string using 
	 * the device's preferred language, falling back to English if not found.
	 * 
	 * @param key Key reference to a string that should be localized
	 * @return Localized string value for the user's language, English, or an error string if not found.
	 */
	public static String stringFromKey(String key)
	{
		String result;
		if(stringTables == null)
		{
			result = String.format(kStringNotFoundFormat , key);
		}
		else
		{
			String language = bfgUtils.userPreferredLanguage();
			result = stringFromKey(key, language);
			// fall back to en if the string for the user's preferred language can't be found
			if (result == null) {
				result = stringFromKey(key, "en");
			}
			
			if (result == null)
			{
				result = String.format(kStringNotFoundFormat , key);
			}
		}
		return result;
	}

	public static String stringFromKey(String key, String language)
	{
		String result=null;
		if(stringTables == null)
		{
			result = String.format(kStringNotFoundFormat , key);
		}
		else
		{
			String[] keyComponents = key.split("[/]");
			// Only keys with exactly two parts, such as "file/key", are looked up; any other shape
			// returns null, so the one-argument overload shows the not-found text.
			if (keyComponents.length <= 2 && keyComponents.length >= 2)
			{
				// Key should be in the format "filename/string"
				Hashtable<String, Object> keydict = (Hashtable<String, Object>)stringTables.get(keyComponents[0]);
				if (keydict == null) 
				{
					result = String.format(kStringNotFoundFormat, key); 
				}
				else 
				{
					Hashtable<String, Object> langdict = (Hashtable<String, Object>)keydict.get(keyComponents[1]);
					if (langdict == null) 
					{
						result = String.format(kStringNotFoundFormat, key); 
					}
					else 
					{
						// check the full locale regardless of whether it's the fallback language
						result = (String)langdict.get(language);
						
						// The mapped language is tried only when the exact language has no entry.
						if ( result == null )
						{
							// If there's no localized version, check for mapped version
							String mappedLanguage = bfgUtils.lookupMappedLanguage();
							if (mappedLanguage != null)
								result = (String)langdict.get(mappedLanguage);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Loads the bundled JSON file with the given filename.
	 * Returns false if the file could not be loaded or parsed correctly
	 * 
	 * @param filename Relative path to bundled JSON file
	 * @return True if successful, false if a problem occurred
	 */
	public static boolean loadStringFile(String filename)
	{
		boolean result = false;
		byte[] data = null;
		try 
		{
			final String stringFilePath = bfgUtils.fullPathFromBundle(filename);
			if (stringFilePath != null)
			{
				data = bfgUtils.dataWithContentsOfFile(stringFilePath);
			}
			// If the bundle path gives no data, the name is tried as a direct file path.
			if (data == null)
			{
				data = bfgUtils.dataWithContentsOfFile(filename);
			}
			if (data != null)
			{
				String jsonText = new String(data, "UTF-8");
				result = loadStringFile(filename, jsonText);
			}
		} 
		catch (Exception e) 
		{
			Log.d(TAG, "loadStringFile: Exception encountered loading file from assets folder: " + filename);
		}
		return result;
	}

	/**
	 * Loads string data from the given JSON text. This method just
	 * assumes the parsed string is a valid .strings file in valid json form;
	 * no extra validation is done.
	 * 
	 * @param name Name of hashtable entry for file
	 * @param jsonText JSON text of the string file's contents
	 * @return True if successful, false if a problem occurred
	 */
	public static boolean loadStringFile(String name, String jsonText)
	{
		boolean ok = true;
		String[] namepieces = name.split("[.]");
		// The table is registered under the name up to the first dot, so "menu.json" becomes
		// "menu", which is the first part of lookup keys.
		String registeredname = namepieces[0];

		Hashtable<String, Object> newtable = bfgSettings
				.readFromJSON(jsonText, null);
		if (newtable != null) {
			newtable = replaceConstSymbols( newtable);
		}
		
		if ( newtable == null) {
			// loading failed
			ok = false;
		}
		else {
			// Lazy creation is synchronized on the class so that loads running at once share one table.
			synchronized (BfgStringsWrapper.class) {
				if (stringTables == null) {
					stringTables = new Hashtable<String, Object>(100);
				}
			}

			synchronized (stringTables) {
				// only add table if there isn't an equivalent file
				if (stringTables.get(registeredname) == null) {
					stringTables.put(registeredname, newtable);
				}
			}
		}
		
		return ok;
	}

	// Replaces "[space]" placeholders in every string value with a space
	private static Hashtable<String, Object> replaceConstSymbols(Hashtable<String, Object> table) {
		// Create a new object and copy 
		Hashtable<String, Object> mutable_table = new Hashtable<String, Object>(table);
		
        Set<String> keys = mutable_table.keySet();
        
        Iterator<String> iterStrings = keys.iterator();
        while (iterStrings.hasNext()) {
            String name = iterStrings.next();
            Hashtable<String, Object> curString = (Hashtable<String, Object>) mutable_table.get(name); 

            // remove [space]
            Set<String> langkeys = curString.keySet();
            
            Iterator<String> iterLangs = langkeys.iterator();
            while (iterLangs.hasNext()) {
            	String curKey =  iterLangs.next();
            	Object objValue = curString.get(curKey);
            	// Every value is cast to String, so a non-string value throws ClassCastException.
            	if(((String)objValue).indexOf("[space]") != -1)
            	{                    
            		String langString = ((String)objValue).replace("[space]", " ");
            		curString.put(curKey,langString);
            	}            
            }
        }
        
        return 	mutable_table;
	}
	
	/**
	 * Releases all loaded .strings files without destroying the manager.
	 */
	public static void releaseStringFiles()
	{
		if (stringTables != null)
		{
			synchronized(stringTables)
			{
				stringTables.clear();
			}
		}
	}

	/**
	 * Releases the .strings file with the specified name.
	 * 
	 * @param name Filename of a currently loaded .strings file.
	 */
	public static void releaseStringFile(String name)
	{
		// Does nothing if nothing was loaded or after destroy.
		if (stringTables == null)
			return;
		// Tables are registered under the name up to the first dot.
		String registeredname = name.split("[.]")[0];
		synchronized(stringTables)
		{
			if (stringTables.get(registeredname) != null)
				stringTables.remove(registeredname);
		}
	}
	
	public static String getPercentOffLocalized(int savings)
	{
		String amountString = "";
		
		DecimalFormat df = new DecimalFormat("#.#");
		
		// Zero, and values above 100, give an empty string.
		if(savings == 0)
		{
			amountString = "";
		}
		else if(savings < 100 )
		{
			String language = bfgUtils.userPreferredLanguage();
			amountString = stringFromKey("bfgpromodashboard/sale_icon_x");
			if (language.toLowerCase().contains("zh")) {
				// Chinese shows the price as tenths paid, not percent off, for example 30 percent
				// off becomes 7 and 25 becomes 7.5.
				float rounded = (100.0f - savings) / 10.0f;
				amountString = amountString.replace(VAR_PCT_OFF, df.format( rounded ).replace("^0", "") );
			}
			else {
				// Other languages put the percentage in place of the first VAR_PCT_OFF.
				amountString = amountString.replaceFirst(VAR_PCT_OFF, String.valueOf(savings) );
			}
		}
		else if(savings == 100)
		{
			amountString = BfgStringsWrapper.stringFromKey("bfgpromodashboard/sale_icon_100");
		}
		
		return amountString;
	}

}
