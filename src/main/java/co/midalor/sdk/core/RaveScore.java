package co.midalor.sdk.core;

/**
 * Score entry; the numeric getters return Integer and may be null.
 */
public interface RaveScore {
	//Special user, usually used to show aggregate scores
	public static String SCORE_USER_RAVEID = "00000000000000000000000000000000";
	
	/**
	 * Returns the DisplayName of the user who earned the score. 
	 */
	String getUserDisplayName();
	
	/**
	 * Returns the user identifier of the user who earned the score. 
	 */
	String getUserRaveId();
	
	/**
	 * Returns the URL of the profile photo of the user who earned the score. 
	 */
	String getUserPictureUrl();
	
	/**
	 * Returns the score value. 
	 */
	Integer getScore();
	
	/**
	 * Returns the position rank of this score.
	 */
	Integer getPosition();
}
