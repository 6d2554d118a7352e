package co.midalor.sdk.core;

/**
 * Represents regional enumeration and culture-specific information,
 * identified by language and region.
 */	
public interface RaveLocale {
	/**
	 * Combined identifier; its relation to language and region is defined by the implementation.
	 */
	String getIdentifier();
	String getLanguage();
	String getRegion();
}
