package co.midalor.sdk.core;

/**
 * User seen during a merge, carrying which app data key to keep.
 */
public interface RaveMergeUser extends RaveUser {

	/**
	 * If this value is non-null then the data returned 
	 * for the given key should be used as the appData in subsequent
	 * Rave SDK calls.
	 */
	String getSelectedAppDataKey();
}
