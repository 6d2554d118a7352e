package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

import java.util.List;

/**
 * Static facade over MidaLor.sharingManager. postToFacebook on the manager has no wrapper here.
 */
public class RaveSharing {
	
	
	/**
	 * Post a message to Twitter account of the currently logged in user
	 * @param message the text message 
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	public static void tweet(String message, RaveCompletionListener listener) {
		// Needs a logged-in Twitter account; the outcome arrives through the listener.
		MidaLor.sharingManager.tweet(message, listener);
	}
	/**
	 * Post a message and image to the Facebook account of the currently logged in user
	 * @param message the text message
	 * @param imagePath Path to the image to send to Facebook
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	public static void postToFacebookWithImage(String message, String imagePath, RaveCompletionListener listener) {
		// imagePath is passed unchanged to the manager.
		MidaLor.sharingManager.postToFacebookWithImage(message, imagePath, listener);
	}
	/**
	 * Post a message and image to the Twitter account of the currently logged in user
	 * @param message the text message
	 * @param imagePath Path to the image to send to twitter
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	public static void tweetWithImage(String message, String imagePath, RaveCompletionListener listener) {
		// imagePath is passed unchanged to the manager.
		MidaLor.sharingManager.tweetWithImage(message, imagePath, listener);
	}
	/**
	 * Post a message and image to the Google Plus+ account of the currently logged in user
	 * @param message the text message
	 * @param imagePath Path to the image to send to Google Plus
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	public static void postToGooglePlusWithImage(String message, String imagePath, RaveCompletionListener listener) {
		// imagePath is passed unchanged to the manager.
		MidaLor.sharingManager.postToGooglePlusWithImage(message, imagePath, listener);
	}
	
	/**
	 * Share a post with a set of Rave {@link RaveContact} objects.
	 * @param contacts An array of {@link RaveContact}
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	public static void share(List<RaveContact> contacts, String subject, String message, RaveSharingManager.RaveShareRequestsListener listener) {
		// Listener receives the share requests created, for use with attachGiftWithKey.
		MidaLor.sharingManager.share(contacts, subject, message, listener);
	}
	
	/**
	 * Share a post with a set of Rave {@link RaveContact} objects.
	 * @param providerFilter filter identifying the provider(s) to be used one of
	 * 						 (@link MidaLor.RAVE_ALL_CONTACTS)
	 * 						 (@link MidaLor.RAVE_EMAIL_PROVIDER_FILTER)
	 * 						 (@link MidaLor.RAVE_FACEBOOK_PROVIDER_FILTER)
	 * 						 (@link MidaLor.RAVE_TWITTER_PROVIDER_FILTER)
	 * @param contacts An array of {@link RaveContact}
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	public static void shareVia(String providerFilter, List<RaveContact> contacts, String subject, String message, RaveSharingManager.RaveShareRequestsListener listener) {
		// providerFilter limits which providers are used; everything else is as in share.
		MidaLor.sharingManager.shareVia(providerFilter, contacts, subject, message, listener);
	}
	
	/**
	 * Returns a minimal data load to uniquely identify a shared 
	 * post from another user. Can be used as an opaque
	 * pass-through data to the server.
	 */
	public static String getExternalIdForShareInstall(String pluginKeyName) {
		// The result is opaque data meant to be passed through to the server unchanged.
		return MidaLor.sharingManager.getExternalIdForShareInstall(pluginKeyName);
	}
	
	/**
	 * Clears external id data for a specific plugin keyname.
	 */
	public static void clearExternalIdForShareInstall(String pluginKeyName) {
		// Clears only the data for the given plugin key name.
		MidaLor.sharingManager.clearExternalIdForShareInstall(pluginKeyName);
	}
}
