package co.midalor.sdk;

/**
 * Contains constants that are used at multiple positions.
 * 
 */
public interface RaveConstants {
	
	/**
	 * Denotes the plugin id for the Facebook connector plugin
	 */
	public static final String CONNECT_PLUGIN_FACEBOOK = "Facebook";
	
	/**
	 * Denotes the plugin id for the Google+ connector plugin
	 */
	public static final String CONNECT_PLUGIN_GPLUS = "Google+";
	
	/**
	 * Denotes the plugin id for the Twitter connector plugin
	 */
	public static final String CONNECT_PLUGIN_TWITTER = "Twitter";
	
	/**
	 * Denotes the plugin id for the Phonebook connector plugin
	 */
	public static final String CONNECT_PLUGIN_PHONEBOOK = "Phonebook";
}
