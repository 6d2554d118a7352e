package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * Contract behind the RaveGifts facade. Get methods read cached data; update methods refresh it
 * asynchronously and report through listeners.
 */
public interface RaveGiftsManager {	
	/**
	 * Gets an array of {@link RaveGiftType} objects identifying all the available gift types in this application.
	 * @return array of {@link RaveGiftType} objects
	 */
	public List<RaveGiftType> getGiftTypes();	
	
	/**
	 * Gets a Gift Type in this application by Friendly Key Name.
	 * @param name The Gift Type Keyname to search by
	 * @return GiftType or null if not found
	 */
	public RaveGiftType getGiftTypeByName(String name);

	/**
	 * Gets a Gift Type in this application by UUID key.
	 * @param giftTypeKey The Gift Type Key UUID to search by
	 * @return GiftType or null if not found
	 */
	public RaveGiftType getGiftTypeByKey(String giftTypeKey);
	
	/**
	 * Asks the Gifts Manager to refresh the gift type list from the server asynchronously.
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public void updateGiftTypes(RaveCompletionListener completionListener);
			
	/**
	 * Get an array of {@link RaveGift} objects identifying all the active gifts received by this user in this application.
	 * @return array of {@link RaveGift} objects
	 */
	public List<RaveGift> getGifts();
	
	/**
	 * Asks the Gifts Manager to refresh the list of received gifts from the server asynchronously.
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	void updateGifts(RaveCompletionListener completionListener);
	
	/**
	 * Gets a Gift by ID.
	 * @param giftId The Gift Key UUID to search by
	 * @return Gift or null if not found
	 */
	RaveGift getGiftById(String giftId);
	
	/**
	 * Gets a Gift Request by ID.
	 * @param giftRequestId The Gift Request Key UUID to search by
	 * @return GiftRequest or null if not found
	 */
	RaveGiftRequest getGiftRequestById(String giftRequestId);
	
	/**
	 * Sends a gift to a list of users.
	 * @param toUserIds An array of {@link RaveUser} Identifiers (UUIDs)
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	public void sendGiftToUsersById(String giftTypeId, List<String> toUserIds, RaveGiftResultListener listener);
	
	/**
	 * Sends a gift to a list of users.
	 * @param toUserIds An array of {@link RaveUser} Identifiers (UUIDs)
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	public void sendGiftWithKeyToUsers(String giftTypeKey, List<String> toUserIds, RaveGiftResultListener listener);
	
	/**
	 * Sends a gift to a list of {@link RaveUser} objects.
	 * @param toUsers An array of {@link RaveUser} objects
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	public void sendGiftToUsers(RaveGiftType giftType, List<RaveUser> toUsers, RaveGiftResultListener listener);
	
	/**
	 * Accepts a Gift
	 */
	public void acceptGift(RaveGift gift, RaveCompletionListener completionListener);
	
	/**
	 * Accepts a Gift
	 */
	public void acceptGiftById(String giftId, RaveCompletionListener completionListener);
	
	/**
	 * Rejects a Gift. 
	 */
	public void rejectGift(RaveGift gift, RaveCompletionListener completionListener);
	
	/**
	 * Rejects a Gift. 
	 */
	public void rejectGiftById(String giftId, RaveCompletionListener completionListener);
	
	/**
	 * Get an array of {@link RaveGiftRequest} objects identifying all the active gift requests from this user in this application.
	 * @return array of {@link RaveGiftRequest} objects
	 */
	public List<RaveGiftRequest> getGiftRequests();
	
	/**
	 * Asks the Gifts Manager to refresh the list of sent giftRequests from the server asynchronously.
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public void updateGiftRequests(RaveCompletionListener completionListener);
	
	/**
	 * Requests a gift from a list of users by giftType id.
	 * @param fromUserIds An array of {@link RaveUser} Identifiers (UUIDs)
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	public void requestGiftFromUsersById(String giftTypeId, List<String> fromUserIds, RaveGiftResultListener listener);
	
	/**
	 * Requests a gift from a list of users by giftType key.
	 * @param fromUserIds An array of {@link RaveUser} Identifiers (UUIDs)
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	public void requestGiftWithKeyFromUsers(String giftTypeKey, List<String> fromUserIds, RaveGiftResultListener listener);
	
	/**
	 * Requests a gift from a list of users.
	 * @param fromUsers An array of {@link RaveUser} objects
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	public void requestGiftFromUsers(RaveGiftType giftType, List<RaveUser> fromUsers, RaveGiftResultListener listener);
	
	/**
	 * Grants (sends) a gift that a friend has requested.
	 */
	public void grantGiftRequest(RaveGiftRequest request, RaveCompletionListener completionListener);
	
	/**
	 * Grants (sends) a gift that a friend has requested.
	 */
	public void grantGiftRequestById(String requestId, RaveCompletionListener completionListener);
	
	/**
	 * Ignores (removes) a gift that a friend has requested.
	 */
	public void ignoreGiftRequest(RaveGiftRequest request, RaveCompletionListener completionListener);
	
	/**
	 * Ignores (removes) a gift that a friend has requested.
	 */
	void ignoreGiftRequestById(String requestId, RaveCompletionListener completionListener); 
	
	/**
	 * Sends a gift to a list of contacts
	 * @param contacts An array of {@link RaveContact} objects
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public void sendGiftWithKeyToContacts(String giftTypeKey, List<RaveContact> contacts, RaveContactsGiftResultListener completionListener);
	
	/**
	 * Sends a gift to a list of contacts and shares a link
	 * @param contacts An array of {@link RaveContact} objects
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	public void sendGiftWithKeyToContactsAndShare(String giftTypeKey, List<RaveContact> contacts, String subject, String message, RaveGiftAndShareResultListener listener);
	
	/**
	 * Sends a gift to a list of contacts and shares a link using a specific provider
	 * @param providerFilter filter identifying the provider(s) to be used one of
	 * 						 (@link MidaLor.RAVE_ALL_CONTACTS)
	 * 						 (@link MidaLor.RAVE_EMAIL_PROVIDER_FILTER)
	 * 						 (@link MidaLor.RAVE_FACEBOOK_PROVIDER_FILTER)
	 * 						 (@link MidaLor.RAVE_TWITTER_PROVIDER_FILTER)
	 * @param contacts An array of {@link RaveContact} objects
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	public void sendGiftWithKeyToContactsAndShareVia(String providerFilter, String giftTypeKey, List<RaveContact> contacts, String subject, String message, RaveGiftAndShareResultListener listener);
	
	/**
	 * Attaches a gift to share requests
	 * @param shareRequests An array of {@link RaveSharingManager.RaveShareRequest} objects
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	public void attachGiftWithKey(String giftTypeKey, List<RaveSharingManager.RaveShareRequest> shareRequests, RaveCompletionListener listener);
	
	/**
	 * Fetches the gift type for an external id.
	 * @param source If this is null the default source will be used.
	 * @param completionListener callback to execute when the asynchronous request is completed.
	 */
	public void fetchGiftKeyForExternalId(String externalId, String source, RaveGiftKeyListener completionListener);
	
	/**
	 * Detaches the gift type for an external id
	 * @param source If this is null the default source will be used.
	 * @param completionListener callback to execute when the asynchronous request is completed.
	 */
	public void detachGiftKeyForExternalId(String externalId, String source, RaveGiftKeyListener completionListener);
	
	/**
	 * Fetch share install gift content
	 * @param source If this is null the default source will be used.
	 * @param completionListener callback to execute when the asynchronous request is completed. receives the gift type key and gift content
	 */
	public void fetchGiftContentForShareInstall(String source, RaveGiftContentListener completionListener);
	
	/**
	 * Listener for a gift type list; no method in this interface takes it.
	 */
	interface RaveGiftTypeListener  {
		void onComplete(List<RaveGiftType> giftTypes, RaveException error);
	}

	/**
	 * Used by the external-id fetch and detach calls; giftKey is the result on success.
	 */
	interface RaveGiftKeyListener {
		void onComplete(String giftKey, RaveException error);
	}	
	
	/**
	 * Used by fetchGiftContentForShareInstall.
	 */
	interface RaveGiftContentListener {
		void onComplete(String giftKey, String giftContent, RaveException error);
	}
	
	/**
	 * Splits the target user ids by outcome; error carries a request-level failure.
	 */
	interface RaveGiftResultListener {
		void onComplete(List<String> successUserIds, List<String> failedUserIds, List<String> unknownUserIds, RaveException error);
	}

	/**
	 * Pairs the share requests made with the gift results per plugin.
	 */
	interface RaveGiftAndShareResultListener {
		void onComplete(List<RaveSharingManager.RaveShareRequest> shareRequests, List<RaveContactGiftResult> contactResults, RaveException error);
	}
	
	/**
	 * Mutable holder of the external ids gifted through one plugin; the list is stored by
	 * reference, not copied.
	 */
	public static class RaveContactGiftResult {
		private String pluginKeyName;
		private List<String> externalIds;
		
		/**
		 * Stores the given list as is, so later changes by the caller show through getExternalIds.
		 */
		public RaveContactGiftResult(String pluginKeyName, List<String> externalIds) {
			this.pluginKeyName = pluginKeyName;
			this.externalIds = externalIds;
		}

		public void setPluginKeyName(String pluginKeyName) {
			this.pluginKeyName = pluginKeyName;
		}

		public String getPluginKeyName() {
			return pluginKeyName;
		}

		public List<String> getExternalIds() {
			return externalIds;
		}

		public void setExternalIds(List<String> externalIds) {
			this.externalIds = externalIds;
		}
	}
	
	/**
	 * Listener for sendGiftWithKeyToContacts; results are grouped per plugin.
	 */
	interface RaveContactsGiftResultListener {
		void onComplete(List<RaveContactGiftResult> contactGiftResults, RaveException error);
	}
}
