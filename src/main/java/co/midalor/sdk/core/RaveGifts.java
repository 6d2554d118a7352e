package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

import java.util.List;

/**
 * Static facade over MidaLor.giftsManager. Every call dereferences that field, so it must be
 * set before any method here runs, or the call throws NullPointerException.
 */
public class RaveGifts {
	/**
	 * Log tag string; nothing in this class reads it.
	 */
	protected static final String TAG = "RaveGiftsManager";

	/**
	 * Gets an array of {@link co.midalor.sdk.core.RaveGiftType} objects identifying all the available gift types in this application.
	 * @return array of {@link co.midalor.sdk.core.RaveGiftType} objects
	 */
	public static List<RaveGiftType> getGiftTypes() {
		// Hands back whatever list the manager returns; no copy is made here, so whether callers
		// may modify it depends on the manager.
		return MidaLor.giftsManager.getGiftTypes();
	}

	/**
	 * Gets a Gift Type in this application by Friendly Key Name.
	 * @param name The Gift Type Keyname to search by
	 * @return GiftType or null if not found
	 */
	public static RaveGiftType getGiftTypeByName(String name) {
		// Lookup is local to the manager and does not contact the server; call updateGiftTypes
		// first if the list may be stale.
		return MidaLor.giftsManager.getGiftTypeByName(name);
	}

	/**
	 * Gets a Gift Type in this application by UUID key.
	 * @param giftTypeKey The Gift Type Key UUID to search by
	 * @return GiftType or null if not found
	 */
	public RaveGiftType getGiftTypeByKey(String giftTypeKey) {
		// Unlike its neighbours this method is an instance method, so callers need a RaveGifts
		// object to reach it even though it holds no state.
		return MidaLor.giftsManager.getGiftTypeByKey(giftTypeKey);
	}

	/**
	 * Asks the Gifts Manager to refresh the gift type list from the server asynchronously.
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void updateGiftTypes(RaveCompletionListener completionListener) {
		// Returns at once; the refreshed list is only visible through getGiftTypes after the
		// listener fires.
		MidaLor.giftsManager.updateGiftTypes(completionListener);
	}

	/**
	 * Get an array of {@link co.midalor.sdk.core.RaveGift} objects identifying all the active gifts received by this user in this application.
	 * @return array of {@link co.midalor.sdk.core.RaveGift} objects
	 */
	public static List<RaveGift> getGifts() {
		// Reflects the last completed updateGifts; before any refresh the content depends on the
		// manager's cache.
		return MidaLor.giftsManager.getGifts();
	}

	/**
	 * Asks the Gifts Manager to refresh the list of received gifts from the server asynchronously.
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void updateGifts(RaveCompletionListener completionListener) {
		// Asynchronous; read getGifts only after the listener reports completion.
		MidaLor.giftsManager.updateGifts(completionListener);
	}

	/**
	 * Gets a Gift by ID.
	 * @param giftId The Gift Key UUID to search by
	 * @return Gift or null if not found
	 */
	public static RaveGift getGiftById(String giftId) {
		// Searches the manager's received gifts, so an id not yet fetched by updateGifts yields
		// null.
		return MidaLor.giftsManager.getGiftById(giftId);
	}

	/**
	 * Gets a Gift Request by ID.
	 * @param giftRequestId The Gift Request Key UUID to search by
	 * @return GiftRequest or null if not found
	 */
	public static RaveGiftRequest getGiftRequestById(String giftRequestId) {
		// Searches the manager's gift requests, so refresh with updateGiftRequests before relying
		// on a null result.
		return MidaLor.giftsManager.getGiftRequestById(giftRequestId);
	}

	/**
	 * Sends a gift to a list of users.
	 * @param toUsersIds An array of {@link co.midalor.sdk.core.RaveUser} Identifiers (UUIDs)
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void sendGiftToUsersById(String giftTypeId, List<String> toUsersIds,
			RaveGiftsManager.RaveGiftResultListener completionListener) {
		// The listener reports per-user outcomes split into success, failed and unknown id lists
		// plus an error.
		MidaLor.giftsManager.sendGiftToUsersById(giftTypeId, toUsersIds, completionListener);
	}

	/**
	 * Sends a gift to a list of users by gift key.
	 * @param toUsersIds An array of {@link co.midalor.sdk.core.RaveUser} Identifiers (UUIDs)
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void sendGiftWithKeyToUsers(String giftTypeKey, List<String> toUsersIds,
			RaveGiftsManager.RaveGiftResultListener completionListener) {
		// Same result shape as sendGiftToUsersById, but the gift type is named by key instead of
		// id.
		MidaLor.giftsManager.sendGiftWithKeyToUsers(giftTypeKey, toUsersIds, completionListener);
	}

	/**
	 * Sends a gift to a list of {@link co.midalor.sdk.core.RaveUser} objects.
	 * @param toUsers An array of {@link co.midalor.sdk.core.RaveUser} objects
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void sendGiftToUsers(RaveGiftType withGiftType, List<RaveUser> toUsers,
			RaveGiftsManager.RaveGiftResultListener completionListener) {
		// Takes RaveGiftType and RaveUser objects rather than identifiers; argument order matches
		// the manager.
		MidaLor.giftsManager.sendGiftToUsers(withGiftType, toUsers, completionListener);
	}

	/**
	 * Accepts a Gift
	 */
	public static void acceptGift(RaveGift gift, RaveCompletionListener completionListener) {
		// Outcome arrives only through the listener; nothing is returned.
		MidaLor.giftsManager.acceptGift(gift, completionListener);
	}

	/**
	 * Accepts a Gift
	 */
	public static void acceptGiftById(String giftId, RaveCompletionListener completionListener) {
		// Id-based form of acceptGift for when no RaveGift object is at hand.
		MidaLor.giftsManager.acceptGiftById(giftId, completionListener);
	}

	/**
	 * Rejects a Gift.
	 */
	public static void rejectGift(RaveGift gift, RaveCompletionListener completionListener) {
		// Outcome arrives only through the listener.
		MidaLor.giftsManager.rejectGift(gift, completionListener);
	}

	/**
	 * Rejects a Gift.
	 */
	public static void rejectGiftById(String giftId, RaveCompletionListener completionListener) {
		// Id-based form of rejectGift.
		MidaLor.giftsManager.rejectGiftById(giftId, completionListener);
	}

	/**
	 * Get an array of {@link co.midalor.sdk.core.RaveGiftRequest} objects identifying all the active gift requests from this user in this application.
	 * @return array of {@link co.midalor.sdk.core.RaveGiftRequest} objects
	 */
	public static List<RaveGiftRequest> getGiftRequests() {
		// Returns the cached list from the last updateGiftRequests.
		return MidaLor.giftsManager.getGiftRequests();
	}

	/**
	 * Asks the Gifts Manager to refresh the list of sent giftRequests from the server asynchronously.
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void updateGiftRequests(RaveCompletionListener completionListener) {
		// Asynchronous; read getGiftRequests after the listener fires.
		MidaLor.giftsManager.updateGiftRequests(completionListener);
	}

	/**
	 * Requests a gift from a list of users by giftType id.
	 * @param fromUsersIds An array of {@link co.midalor.sdk.core.RaveUser} Identifiers (UUIDs)
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void requestGiftFromUsersById(String giftTypeId, List<String> fromUsersIds,
			RaveGiftsManager.RaveGiftResultListener completionListener) {
		// Result lists in the listener refer to the ids given in fromUsersIds.
		MidaLor.giftsManager.requestGiftFromUsersById(giftTypeId, fromUsersIds, completionListener);
	}

	/**
	 * Requests a gift from a list of users by giftType key.
	 * @param fromUsersIds An array of {@link co.midalor.sdk.core.RaveUser} Identifiers (UUIDs)
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void requestGiftWithKeyFromUsers(String giftTypeKey, List<String> fromUsersIds,
			RaveGiftsManager.RaveGiftResultListener completionListener) {
		// Same as requestGiftFromUsersById but the gift type is named by key.
		MidaLor.giftsManager.requestGiftWithKeyFromUsers(giftTypeKey, fromUsersIds, completionListener);
	}

	/**
	 * Requests a gift from a list of users.
	 * @param fromUsers An array of {@link co.midalor.sdk.core.RaveUser} objects
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void requestGiftFromUsers(RaveGiftType withGiftType, List<RaveUser> fromUsers,
			RaveGiftsManager.RaveGiftResultListener completionListener) {
		// Object-based form; result listener shape matches the id forms.
		MidaLor.giftsManager.requestGiftFromUsers(withGiftType, fromUsers, completionListener);
	}

	/**
	 * Grants (sends) a gift that a friend has requested.
	 */
	public static void grantGiftRequest(RaveGiftRequest request, RaveCompletionListener completionListener) {
		// Takes the request object; completion is reported only through the listener.
		MidaLor.giftsManager.grantGiftRequest(request, completionListener);
	}

	/**
	 * Grants (sends) a gift that a friend has requested.
	 */
	public static void grantGiftRequestById(String requestId, RaveCompletionListener completionListener) {
		// Id-based form of grantGiftRequest.
		MidaLor.giftsManager.grantGiftRequestById(requestId, completionListener);
	}

	/**
	 * Ignores (removes) a gift that a friend has requested.
	 */
	public static void ignoreGiftRequest(RaveGiftRequest request, RaveCompletionListener completionListener) {
		// Takes the request object; completion is reported only through the listener.
		MidaLor.giftsManager.ignoreGiftRequest(request, completionListener);
	}

	/**
	 * Ignores (removes) a gift that a friend has requested.
	 */
	public static void ignoreGiftRequestById(String requestId, RaveCompletionListener completionListener) {
		// Id-based form of ignoreGiftRequest.
		MidaLor.giftsManager.ignoreGiftRequestById(requestId, completionListener);
	}

	/**
	 * Sends a gift to a list of contacts
	 * @param contacts An array of {@link RaveContact} objects
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void sendGiftWithKeyToContacts(String giftTypeKey, List<RaveContact> contacts, RaveGiftsManager.RaveContactsGiftResultListener completionListener) {
		// Results come back grouped per plugin as RaveContactGiftResult entries.
		MidaLor.giftsManager.sendGiftWithKeyToContacts(giftTypeKey, contacts, completionListener);
	}

	/**
	 * Sends a gift to a list of contacts and shares a link
	 * @param contacts An array of {@link RaveContact} objects
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	public static void sendGiftWithKeyToContactsAndShare(String giftTypeKey, List<RaveContact> contacts, String subject, String message, RaveGiftsManager.RaveGiftAndShareResultListener listener) {
		// Listener receives both the share requests made and the per-plugin gift results.
		MidaLor.giftsManager.sendGiftWithKeyToContactsAndShare(giftTypeKey, contacts, subject, message, listener);
	}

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
	public static void sendGiftWithKeyToContactsAndShareVia(String providerFilter, String giftTypeKey, List<RaveContact> contacts, String subject, String message, RaveGiftsManager.RaveGiftAndShareResultListener listener) {
		// providerFilter is passed first and unchanged; the other arguments match
		// sendGiftWithKeyToContactsAndShare.
		MidaLor.giftsManager.sendGiftWithKeyToContactsAndShareVia(providerFilter, giftTypeKey, contacts, subject, message, listener);
	}

	/**
	 * Attaches a gift to share requests
	 * @param shareRequests An array of {@link RaveSharingManager.RaveShareRequest} objects
	 * @param listener callback to execute when the asynchronous request is completed
	 */
	public static void attachGiftWithKey(String giftTypeKey, List<RaveSharingManager.RaveShareRequest> shareRequests, RaveCompletionListener listener) {
		// Attaches to share requests already created, for example those returned by a share
		// listener.
		MidaLor.giftsManager.attachGiftWithKey(giftTypeKey, shareRequests, listener);
	}

	/**
	 * Fetches the gift type for an external id.
	 * @param source If this is null the default source will be used.
	 * @param completionListener callback to execute when the asynchronous request is completed.
	 */
	public static void fetchGiftTypeForExternalId(String externalId, String source, RaveGiftsManager.RaveGiftKeyListener completionListener) {
		// The public name says GiftType but it forwards to fetchGiftKeyForExternalId, and the
		// listener receives a gift key string.
		MidaLor.giftsManager.fetchGiftKeyForExternalId(externalId, source, completionListener);
	}

	/**
	 * Detaches the gift type for an external id
	 * @param source If this is null the default source will be used.
	 * @param completionListener callback to execute when the asynchronous request is completed.
	 */
	public static void detachGiftTypeForExternalId(String externalId, String source, RaveGiftsManager.RaveGiftKeyListener completionListener) {
		// Forwards to detachGiftKeyForExternalId; a null source is passed through for the manager
		// to default.
		MidaLor.giftsManager.detachGiftKeyForExternalId(externalId, source, completionListener);
	}

	/**
	 * Fetch share install gift content
	 * @param source If this is null the default source will be used.
	 * @param completionListener callback to execute when the asynchronous request is completed. receives the gift type key and gift content
	 */
	public static void fetchGiftContentForShareInstall(String source, RaveGiftsManager.RaveGiftContentListener completionListener) {
		// Listener receives the gift key and the gift content together with any error.
		MidaLor.giftsManager.fetchGiftContentForShareInstall(source, completionListener);
	}
}
