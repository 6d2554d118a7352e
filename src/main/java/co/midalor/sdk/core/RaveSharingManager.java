package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * Backing contract for RaveSharing; posts report through listeners rather than return values.
 */
public interface RaveSharingManager {
	/**
	 * Post a message to Facebook account of the currently logged in user
	 * @param message the text message
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	void postToFacebook(String message, RaveCompletionListener listener);
	
	/**
	 * Post a message to Twitter account of the currently logged in user
	 * @param message the text message
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	void tweet(String message, RaveCompletionListener listener);
	
	/**
	 * Post a message and image to the Facebook account of the currently logged in user
	 * @param message the text message
	 * @param imagePath Path to the image to send to Facebook
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	void postToFacebookWithImage(String message, String imagePath, RaveCompletionListener listener);
	
	/**
	 * Post a message and image to the Twitter account of the currently logged in user
	 * @param message the text message
	 * @param imagePath Path to the image to send to twitter
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	void tweetWithImage(String message, String imagePath, RaveCompletionListener listener);
	
	/**
	 * Post a message and image to the Google Plus+ account of the currently logged in user
	 * @param message the text message
	 * @param imagePath Path to the image to send to Google Plus
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	void postToGooglePlusWithImage(String message, String imagePath, RaveCompletionListener listener);
	
	/**
	 * Share a post with a set of Rave {@link RaveContact} objects.
	 * @param contacts An array of {@link RaveContact}
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	void share(List<RaveContact> contacts, String subject, String message, RaveShareRequestsListener listener);
	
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
	void shareVia(String providerFilter, List<RaveContact> contacts, String subject, String message, RaveShareRequestsListener listener);
	
	/**
	 * Returns a minimal data load to uniquely identify a shared 
	 * post from another user. Can be used as an opaque
	 * pass-through data to the server.
	 */
	String getExternalIdForShareInstall(String pluginKeyName);
	
	/**
	 * Clears external id data for a specific plugin keyname.
	 */
	void clearExternalIdForShareInstall(String pluginKeyName);
	
	/**
	 * Reports the share requests made, one per plugin, or an error.
	 */
	interface RaveShareRequestsListener {
		void onComplete(List<RaveShareRequest> shareRequests, RaveException error);
	}
	
	/**
	 * Mutable record of one plugin's share: request ids and user ids, with both lists held by
	 * reference.
	 */
	public static class RaveShareRequest {
		private String pluginKeyName;
		private List<String> requestIds;
		private List<String> userIds;
		
		/**
		 * Lists are stored without copying.
		 */
		public RaveShareRequest(String pluginKeyName, List<String> requestIds, List<String> userIds) {
			this.pluginKeyName = pluginKeyName;
			this.requestIds = requestIds;
			this.userIds = userIds;
		}
		
		public String getPluginKeyName() {
			return pluginKeyName;
		}
		public void setPluginKeyName(String pluginKeyName) {
			this.pluginKeyName = pluginKeyName;
		}
		public List<String> getRequestIds() {
			return requestIds;
		}
		public void setRequestIds(List<String> requestIds) {
			this.requestIds = requestIds;
		}
		public List<String> getUserIds() {
			return userIds;
		}
		public void setUserIds(List<String> userIds) {
			this.userIds = userIds;
		}
	}
}
