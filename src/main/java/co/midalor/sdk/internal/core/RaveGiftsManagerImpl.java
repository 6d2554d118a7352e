/*
 * Implements the gifts API on top of the SDK's application and "me" managers, the "me" cache and
 * the server gateway. Reads such as getGifts and getGiftTypes only wrap cached or already-loaded
 * data objects in public Impl wrappers. Send, request and attach operations check their arguments
 * and a 20-recipient limit, install an operation callback on the manager, and then start the
 * manager call, so the callback must be set before each call. Accept, reject, grant and ignore
 * delete the cached entry first and then queue a REST request with a persistent retry policy. The
 * share-and-gift methods chain four steps: share, filter contacts, send the external gift, and
 * attach the gift key to the share requests. Each step reports through the guarded callSafely
 * helpers.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveGift;
import co.midalor.sdk.core.RaveGiftRequest;
import co.midalor.sdk.core.RaveGiftType;
import co.midalor.sdk.core.RaveGiftsManager;
import co.midalor.sdk.core.RaveSharingManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.dao.Gift;
import co.midalor.sdk.internal.dao.GiftRequest;
import co.midalor.sdk.internal.dao.GiftType;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ContainerForSendExternalGiftResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ContainerForSendOrRequestGiftResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ContainerForGetAndDeleteGiftContentResponseEntity;
import co.midalor.util.logger.RaveLog;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public-API gifts manager; each public method calls assertInitialized before doing anything else.
 */
public class RaveGiftsManagerImpl extends RaveCoreSupport implements RaveGiftsManager {

	/**
	 * Log tag, also passed to createCompletionCallback and the callSafely helpers.
	 */
	protected static final String TAG = "RaveGiftsManager";
	
	/**
	 * Endpoint template; String.format replaces %s with the gift id, so the id "abc" gives
	 * "/me/gifts/abc".
	 */
	private static final String PATH_ME_GIFTS = "/me/gifts/%s";
	/**
	 * Endpoint template for a gift request; the request id fills %s in the same way as
	 * PATH_ME_GIFTS.
	 */
	private static final String PATH_ME_REQUESTS = "/me/requests/%s";
	
	/**
	 * Maximum recipients per send or request; the checks use "> GIFT_LIMIT", so 20 recipients pass
	 * and 21 are rejected through the listener without any manager call.
	 */
	private static final int GIFT_LIMIT = 20;
	
	public RaveGiftsManagerImpl(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Reports a send or request result; a null listener is skipped, and anything the listener
	 * throws is logged with its class name rather than passed back to the caller.
	 */
	protected void callSafely(final String tag, final List<String> succeeded, final List<String> failed, List<String> titles, final RaveGiftResultListener listener, final RaveException exception) {
		if (listener != null) {
			try {
				listener.onComplete(succeeded, failed, titles, exception);
			} catch (Throwable t) {
				RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);				
			}
		}
	}

	/**
	 * Same guard for share-install gift content: passes the gift key and the external id it was
	 * looked up with.
	 */
	protected void callSafely(final String tag, final String key, final String externalId, final RaveGiftContentListener listener, final RaveException exception) {
		if (listener != null) {
			try {
				listener.onComplete(key, externalId, exception);
			} catch (Throwable t) {
				RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);				
			}
		}
	}

	/**
	 * Same guard for per-provider external gift results; used with null results when the recipient
	 * limit is exceeded.
	 */
	protected void callSafely(final String tag, final List<RaveContactGiftResult> giftResults, final RaveContactsGiftResultListener listener, final RaveException exception) {
		if (listener != null) {
			try {
				listener.onComplete(giftResults, exception);
			} catch (Throwable t) {
				RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);				
			}
		}
	}

	/**
	 * Same guard for the share-and-gift flows; share requests are passed even on failure, so the
	 * caller still sees what was shared.
	 */
	protected void callSafely(final String tag, final List<RaveSharingManager.RaveShareRequest> shareRequests, final List<RaveContactGiftResult> giftResults, final RaveGiftAndShareResultListener listener, final RaveException exception) {
		if (listener != null) {
			try {
				listener.onComplete(shareRequests, giftResults, exception);
			} catch (Throwable t) {
				RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);				
			}
		}
	}
	
	/**
	 * Builds a new list on each call by wrapping each GiftType the application manager already
	 * holds; it does not fetch, so use updateGiftTypes to refresh.
	 */
	@Override
	public List<RaveGiftType> getGiftTypes() {
		assertInitialized();
		
		ArrayList<RaveGiftType> raveGiftTypes = new ArrayList<RaveGiftType>();
		
		List<GiftType> types = MidaLor.getManager().getApplicationManager().getGiftsTypeList();
		
		for (GiftType t : types) {
			raveGiftTypes.add(new RaveGiftTypeImpl(t));
		}
		
		return raveGiftTypes;
	}

	@Override
	public RaveGiftType getGiftTypeByName(String name) {
		assertInitialized();
		
		// Returns null when the application manager has no type with this name.
		GiftType t = MidaLor.getManager().getApplicationManager().getGiftsTypeByName(name);
		
		return t != null ? new RaveGiftTypeImpl(t) : null;
	}

	@Override
	public RaveGiftType getGiftTypeByKey(String key) {
		assertInitialized();
		
		// Returns null when no type matches this key.
		GiftType t = MidaLor.getManager().getApplicationManager().getGiftsTypeByKey(key);
		
		return t != null ? new RaveGiftTypeImpl(t) : null;
	}

	@Override
	public void updateGiftTypes(RaveCompletionListener listener) {
		assertInitialized();
		
		// The completion callback is installed before getGiftTypes() is called, so the result of
		// that call reaches this listener.
		MidaLor.getManager().getApplicationManager().setOperationCallback(
				createCompletionCallback(TAG, listener));

		MidaLor.getManager().getApplicationManager().getGiftTypes();
	}

	@Override
	public List<RaveGift> getGifts() {
		assertInitialized();
		
		// Reads only the local "me" cache; an update call is needed to pull new gifts from the
		// server.
		RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
		List<Gift> gifts = cache.loadGifts();
		
		ArrayList<RaveGift> raveGifts = new ArrayList<RaveGift>();
		for (Gift gift : gifts) {
			raveGifts.add(new RaveGiftImpl(gift));
		}
		
		return raveGifts;
	}

	@Override
	public void updateGifts(RaveCompletionListener listener) {
		assertInitialized();

		// Same order as updateGiftTypes: install the callback on the "me" manager, then start
		// getGifts() on it.
		MidaLor.getManager().getMeManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		
		MidaLor.getManager().getMeManager().getGifts();
	}

	@Override
	public RaveGift getGiftById(String giftId) {
		assertInitialized();
		
        // The gift id is looked up as the cache's uuid; a missing entry gives null rather than an
        // exception.
        Gift gift = MidaLor.getManager().getMeManager().getCache().loadGiftByUuid(giftId);
        
        return gift == null ? null : new RaveGiftImpl(gift);
	}

	@Override
	public RaveGiftRequest getGiftRequestById(String giftRequestId) {
		assertInitialized();
		
        // Same cache lookup for gift requests, returning null when the uuid is unknown.
        GiftRequest giftRequest = MidaLor.getManager().getMeManager().getCache().loadGiftRequestByUuid(giftRequestId);
        
        return giftRequest == null ? null : new RaveGiftRequestImpl(giftRequest);
	}
	
	/**
	 * Callback for send and request operations; publishResult acts only on a
	 * ContainerForSendOrRequestGiftResponseEntity, and any other result object is ignored.
	 */
	private IOperationManager.IOperationCallback createCallback(final RaveGiftResultListener listener) {
		return new IOperationManager.IOperationCallback() {

			@Override
			public void publishResult(int operationCode, Object resultObj) {
				if (listener != null && resultObj instanceof ContainerForSendOrRequestGiftResponseEntity) {
					ContainerForSendOrRequestGiftResponseEntity response = (ContainerForSendOrRequestGiftResponseEntity) resultObj;
					
					// The failures are split into two parallel lists: failures {a, "x"} and {b,
					// "y"} give failedIds [a, b] and messages ["x", "y"], so the same index
					// describes the same failure.
					List<String> failedIds = new ArrayList<String>();
					List<String> messages = new ArrayList<String>();
					for (ContainerForSendOrRequestGiftResponseEntity.SendGiftFailure f : response.failed) {
						failedIds.add(f.uuid);
						messages.add(f.msg);
					}
					
					try {
						listener.onComplete(response.succeeded, failedIds, messages, null);
					} catch (Throwable t) {
						RaveLog.e("RaveGiftsManager", "Error calling onComplete for listener " + listener.getClass().getName(), t);				
					}
				}
			}

			// On error, all three lists are null and the exception carries the server error code
			// and message.
			@Override
			public void error(int errorCode, String message) {
				if (listener != null) {
					try {
						listener.onComplete(null, null, null, createException(errorCode, message));
					} catch (Throwable t) {
						RaveLog.e("RaveGiftsManager", "Error calling onComplete for listener " + listener.getClass().getName(), t);				
					}
				}
			}
		};
	}

	/**
	 * Callback for external (contact) gifts; it always builds exactly two results, "Facebook" then
	 * "Google+", from the response's uid lists, whatever those lists hold.
	 */
	private IOperationManager.IOperationCallback createCallback(final RaveContactsGiftResultListener listener) {
		return new IOperationManager.IOperationCallback() {

			@Override
			public void publishResult(int operationCode, Object resultObj) {
				if (listener != null && resultObj instanceof ContainerForSendExternalGiftResponseEntity) {
					ContainerForSendExternalGiftResponseEntity response = (ContainerForSendExternalGiftResponseEntity) resultObj;
					
					List<RaveContactGiftResult> results = new ArrayList<RaveContactGiftResult>();
					results.add(new RaveContactGiftResult("Facebook", response.facebook_uids));
					results.add(new RaveContactGiftResult("Google+", response.gplus_uids));
					
					try {
						listener.onComplete(results, null);
					} catch (Throwable t) {
						RaveLog.e("RaveGiftsManager", "Error calling onComplete for listener " + listener.getClass().getName(), t);				
					}
				}
			}

			@Override
			public void error(int errorCode, String message) {
				if (listener != null) {
					try {
						listener.onComplete(null, createException(errorCode, message));
					} catch (Throwable t) {
						RaveLog.e("RaveGiftsManager", "Error calling onComplete for listener " + listener.getClass().getName(), t);				
					}
				}
			}
		};
	}
	
	/**
	 * Callback shared by fetch and detach of a gift key; only the response's gift_key is passed
	 * on.
	 */
	private IOperationManager.IOperationCallback createCallback(final RaveGiftKeyListener listener) {
		return new IOperationManager.IOperationCallback() {

			@Override
			public void publishResult(int operationCode, Object resultObj) {
				if (listener != null && resultObj instanceof ContainerForGetAndDeleteGiftContentResponseEntity) {
					ContainerForGetAndDeleteGiftContentResponseEntity response = (ContainerForGetAndDeleteGiftContentResponseEntity) resultObj;
					
					try {
						listener.onComplete(response.gift_key, null);
					} catch (Throwable t) {
						RaveLog.e("RaveGiftsManager", "Error calling onComplete for listener " + listener.getClass().getName(), t);				
					}
				}
			}

			@Override
			public void error(int errorCode, String message) {
				if (listener != null) {
					try {
						listener.onComplete(null, createException(errorCode, message));
					} catch (Throwable t) {
						RaveLog.e("RaveGiftsManager", "Error calling onComplete for listener " + listener.getClass().getName(), t);				
					}
				}
			}
		};
	}

	/**
	 * A null giftTypeId or userIds is only logged and the listener is never called; an empty list
	 * passes every check and is sent on.
	 */
	@Override
	public void sendGiftToUsersById(String giftTypeId, List<String> userIds, RaveGiftResultListener listener) {
		assertInitialized();
		
		if (giftTypeId == null) {
			RaveLog.e(TAG, "Required parameter giftTypeId null for sendGiftToUsersById");
			return;
		}
		
		if (userIds == null) {
			RaveLog.e(TAG, "Required parameter userIds null for sendGiftToUsersById");
			return;
		}

		// Unlike the other send variants, this one returns early here instead of using an else
		// branch; the effect is the same.
		if (userIds.size() > GIFT_LIMIT) {
			callSafely(TAG, null, null, null, listener, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
			return;
		}
		
		// With no listener, the manager callback is set to null, so the result of this send is not
		// delivered anywhere.
		if (listener != null) {
			MidaLor.getManager().getMeManager().setOperationCallback(createCallback(listener));
		} else {
			MidaLor.getManager().getMeManager().setOperationCallback(null);
		}
		
		MidaLor.getManager().getMeManager().sendGiftById(giftTypeId, userIds);
	}

	/**
	 * Same checks and flow as sendGiftToUsersById, but identifies the gift type by its key and
	 * calls sendGiftByKey.
	 */
	@Override
	public void sendGiftWithKeyToUsers(String giftTypeKey, List<String> userIds, RaveGiftResultListener listener) {
		assertInitialized();

		if (giftTypeKey == null) {
			RaveLog.e(TAG, "Required parameter giftTypeKey null for sendGiftToUsersWithKey");
			return;
		}
		
		if (userIds == null) {
			RaveLog.e(TAG, "Required parameter userIds null for sendGiftToUsersWithKey");
			return;
		}
		
		if (userIds.size() > GIFT_LIMIT) {
			callSafely(TAG, null, null, null, listener, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
		} else {
			if (listener != null) {
				MidaLor.getManager().getMeManager().setOperationCallback(createCallback(listener));
			} else {
				MidaLor.getManager().getMeManager().setOperationCallback(null);
			}
			
			MidaLor.getManager().getMeManager().sendGiftByKey(giftTypeKey, userIds);
		}
	}

	/**
	 * Object-based entry point: checks the gift type and user list, maps each user to its Rave id
	 * in the same order, and delegates to sendGiftToUsersById, which repeats the limit check.
	 */
	@Override
	public void sendGiftToUsers(RaveGiftType giftType, List<RaveUser> users, RaveGiftResultListener listener) {
		assertInitialized();
		
		if (giftType == null) {
			RaveLog.e(TAG, "Required parameter giftType should not be null in sendGiftToUsers");
			return;
		}
		
		// A type that cannot be gifted is only logged; the listener is not notified.
		if (!giftType.canGift()) {
			RaveLog.e(TAG, "Gift type " + giftType.getName() + " cannot be gifted");
			return;
		}
		
		if (users == null) {
			RaveLog.e(TAG, "Required parameter users should not be null in sendGiftToUsers");
			return;
		}
		
		if (users.size() > GIFT_LIMIT) {
			callSafely(TAG, null, null, null, listener, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
		} else {
			List<String> userIds = new ArrayList<String>(users.size());
			
			for (RaveUser user : users) {
				userIds.add(user.getRaveId());
			}
		
			sendGiftToUsersById(giftType.getId(), userIds, listener);
		}
	}

	/**
	 * Delegates by gift id; a null gift is logged and the listener is not called.
	 */
	@Override
	public void acceptGift(RaveGift gift, RaveCompletionListener listener) {
		assertInitialized();
		
		if (gift != null) {
			acceptGiftById(gift.getGiftId(), listener);
		} else {
			RaveLog.e(TAG, "Required parameter giftRequest is null for acceptGift");
		}
	}

	/**
	 * Accepting sends a PUT with no body to /me/gifts/{id}; the listener receives the handler's
	 * error, or null on success.
	 */
	@Override
	public void acceptGiftById(String giftId, final RaveCompletionListener listener) {
		assertInitialized();
		
		if (giftId != null) {
			// The cached gift is removed before the request is queued, so getGifts stops returning
			// it even if the PUT later fails.
			MidaLor.getManager().getMeManager().getCache().deleteGift(giftId);
			
			JsonObjectRequest req = getServerGateway().createJSONPUTRequest(
					String.format(PATH_ME_GIFTS, giftId),
					null,
					new RaveServerGateway.RaveServerJSONResponseHandler() {

						@Override
						public void onResponse(JSONObject data, RaveException error) {
							callSafely(TAG, listener, error);
						}
			
			});
			
			// Persistent retry policy from the base class, applied before queueing.
			req.setRetryPolicy(getPersistentRetryPolicy());
			
			MidaLor.getManager().getServerGateway().queueRequest(req);
		} else {
			RaveLog.e(TAG, "Required parameter giftId is null for acceptGiftById");
		}
	}

	@Override
	public void rejectGift(RaveGift gift, RaveCompletionListener listener) {
		assertInitialized();
		
		if (gift != null) {
			rejectGiftById(gift.getGiftId(), listener);
		} else {
			RaveLog.e(TAG, "Required parameter giftRequest is null for rejectGift");
		}

	}

	/**
	 * Mirror of acceptGiftById that uses DELETE on the same path: the cache entry is removed
	 * first, then the request is queued with the persistent retry policy.
	 */
	@Override
	public void rejectGiftById(String giftId, final RaveCompletionListener listener) {
		assertInitialized();
		
		if (giftId != null) {
			MidaLor.getManager().getMeManager().getCache().deleteGift(giftId);
			
			JsonObjectRequest req = getServerGateway().createJSONDELETERequest(
					String.format(PATH_ME_GIFTS, giftId),
					null,
					new RaveServerGateway.RaveServerJSONResponseHandler() {

						@Override
						public void onResponse(JSONObject data, RaveException error) {
							callSafely(TAG, listener, error);
						}
			
			});
			
			req.setRetryPolicy(getPersistentRetryPolicy());
			
			MidaLor.getManager().getServerGateway().queueRequest(req);
		} else {
			RaveLog.e(TAG, "Required parameter giftId is null for rejectGiftById");
		}
	}

	@Override
	public List<RaveGiftRequest> getGiftRequests() {
		assertInitialized();
		
		RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
		// Cache-only read of pending gift requests, each wrapped in RaveGiftRequestImpl.
		List<GiftRequest> giftRequests = cache.loadGiftRequests();

		ArrayList<RaveGiftRequest> raveGiftRequests = new ArrayList<RaveGiftRequest>();
		for (GiftRequest req : giftRequests) {
			raveGiftRequests.add(new RaveGiftRequestImpl(req));
		}

		return raveGiftRequests;
	}

	@Override
	public void updateGiftRequests(RaveCompletionListener listener) {
		assertInitialized();

		// The callback is installed before getGiftRequests() is called, so its result reaches this
		// listener.
		MidaLor.getManager().getMeManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		MidaLor.getManager().getMeManager().getGiftRequests();
	}

	/**
	 * Request counterpart of sendGiftToUsersById, with the same null checks and recipient limit.
	 */
	@Override
	public void requestGiftFromUsersById(String giftTypeId, List<String> userIds, RaveGiftResultListener listener) {
		assertInitialized();

		if (giftTypeId == null) {
			RaveLog.e(TAG, "Required parameter giftTypeId null for requestGiftFromUsersById");
			return;
		}
		
		if (userIds == null) {
			RaveLog.e(TAG, "Required parameter userIds is null for requestGiftFromUsersById");
			return;
		}

		if (userIds.size() > GIFT_LIMIT) {
			callSafely(TAG, null, null, null, listener, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
		} else {
			// Here the callback is built even for a null listener; every branch inside
			// createCallback checks for null, so nothing is reported.
			MidaLor.getManager().getMeManager().setOperationCallback(createCallback(listener));
			
			MidaLor.getManager().getMeManager().requestGiftById(giftTypeId, userIds);
		}
	}

	/**
	 * Key-based request variant; its null checks and limit behave like requestGiftFromUsersById.
	 */
	@Override
	public void requestGiftWithKeyFromUsers(String giftTypeKey, List<String> userIds, RaveGiftResultListener listener) {
		assertInitialized();
		
		if (giftTypeKey == null) {
			RaveLog.e(TAG, "Required parameter giftTypeId null for requestWithKeyGiftFromUsers");
			return;
		}

		if (userIds == null) {
			RaveLog.e(TAG, "Required parameter userIds is null for requestGiftFromUsersWithKey");
			return;
		}

		if (userIds.size() > GIFT_LIMIT) {
			callSafely(TAG, null, null, null, listener, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
		} else {
			MidaLor.getManager().getMeManager().setOperationCallback(createCallback(listener));
		
			MidaLor.getManager().getMeManager().requestGiftByKey(giftTypeKey, userIds);
		}
	}

	/**
	 * Checks canRequest instead of canGift, then maps users to Rave ids and delegates to
	 * requestGiftFromUsersById.
	 */
	@Override
	public void requestGiftFromUsers(RaveGiftType giftType, List<RaveUser> users, RaveGiftResultListener listener) {
		assertInitialized();
		
		if (giftType == null) {
			RaveLog.e(TAG, "Required parameter giftType should not be null in requestGiftFromUsers");
			return;
		}
		
		if (!giftType.canRequest()) {
			RaveLog.e(TAG, "Gift Type " + giftType.getName() + " cannot be requested");
			return;			
		}
		
		if (users == null) {
			RaveLog.e(TAG, "Require parameter users should not be null in requestGiftFromUsers");
			return;
		}

		if (users.size() > GIFT_LIMIT) {
			callSafely(TAG, null, null, null, listener, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
		} else {
			List<String> userIds = new ArrayList<String>(users.size());
			
			for (RaveUser user : users) {
				userIds.add(user.getRaveId());
			}
			
			requestGiftFromUsersById(giftType.getId(), userIds, listener);
		}
	}

	@Override
	public void grantGiftRequest(RaveGiftRequest giftRequest, RaveCompletionListener listener) {
		assertInitialized();
		
		// Delegates by request id; a null request is logged and the listener is not called.
		if (giftRequest != null) {
			grantGiftRequestById(giftRequest.getRequestId(), listener);
		} else {
			RaveLog.e(TAG, "Required parameter giftRequest is null for grantGiftRequest");
		}
	}

	/**
	 * Grants with a PUT to /me/requests/{id} whose body carries the add_gifts flag; the listener
	 * receives the handler's error.
	 */
	@Override
	public void grantGiftRequestById(String requestId, final RaveCompletionListener listener) {
		assertInitialized();
		
		if (requestId != null) {
		
			// The cached request is removed before the body is built, so it is already gone if
			// building the JSON then fails.
			MidaLor.getManager().getMeManager().getCache().deleteGiftRequest(requestId);
			
			// Read from settings on each call; it becomes the add_gifts field, for example
			// {"add_gifts": true}.
			final boolean addGift = RaveSettings.getAsBoolean(RaveSettings.General.AutoSendGiftOnGrantedRequest);
			
			JSONObject reqData;
			try {
				reqData = new JSONObject()
					.put("add_gifts", addGift);
			} catch (JSONException e) {
				// A JSON failure is reported to the listener and no request is queued.
				callSafely(TAG, listener, new RaveException(e));
				return;
			}
			
			JsonObjectRequest req = getServerGateway().createJSONPUTRequest(
					String.format(PATH_ME_REQUESTS, requestId),
					reqData,
					new RaveServerGateway.RaveServerJSONResponseHandler() {

						@Override
						public void onResponse(JSONObject data, RaveException error) {
							callSafely(TAG, listener, error);
						}
			
			});
			
			// Same persistent retry policy as accept and reject.
			req.setRetryPolicy(getPersistentRetryPolicy());
			
			MidaLor.getManager().getServerGateway().queueRequest(req);
			
		} else {
			RaveLog.e(TAG, "Required parameter requestId is null for grantGiftRequestById");
		}
	}

	@Override
	public void ignoreGiftRequest(RaveGiftRequest giftRequest, RaveCompletionListener listener) {
		assertInitialized();
		
		if (giftRequest != null) {
			ignoreGiftRequestById(giftRequest.getRequestId(), listener);
		} else {
			RaveLog.e(TAG, "Required parameter giftRequest is null for ignoreGiftRequest");
		}
	}

	/**
	 * Ignoring is a DELETE on the request path, with the cached request removed first.
	 */
	@Override
	public void ignoreGiftRequestById(String requestId, final RaveCompletionListener listener) {
		assertInitialized();
		
		if (requestId != null) {
			
			MidaLor.getManager().getMeManager().getCache().deleteGiftRequest(requestId);

			JsonObjectRequest req = getServerGateway().createJSONDELETERequest(
					String.format(PATH_ME_REQUESTS, requestId),
					null,
					new RaveServerGateway.RaveServerJSONResponseHandler() {

						@Override
						public void onResponse(JSONObject data, RaveException error) {
							callSafely(TAG, listener, error);
						}
			
			});
			
			req.setRetryPolicy(getPersistentRetryPolicy());
			
			MidaLor.getManager().getServerGateway().queueRequest(req);
		} else {
			RaveLog.e(TAG, "Required parameter requestId is null for ignoreGiftRequestById");
		}
	}

	/**
	 * Sends a gift to external contacts by key; the results reach the listener as the Facebook and
	 * Google+ pair built in createCallback.
	 */
	@Override
	public void sendGiftWithKeyToContacts(String giftTypeKey, final List<RaveContact> contacts, final RaveContactsGiftResultListener listener) {
		assertInitialized();

		if (giftTypeKey == null) {
			RaveLog.e(TAG, "Required parameter giftTypeKey null for sendGiftToContactsWithKey");
			return;
		}
			
		if (contacts == null) {
			RaveLog.e(TAG, "Required parameter userIds null for sendGiftToContactsWithKey");
			return;
		}
		
		// The limit is checked against the contacts list as given, duplicates included.
		if (contacts.size() > GIFT_LIMIT) {
			callSafely(TAG, null, listener, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
		} else {
			if (listener != null) {
				MidaLor.getManager().getMeManager().setOperationCallback(createCallback(listener));
			} else {
				MidaLor.getManager().getMeManager().setOperationCallback(null);
			}
			
			MidaLor.getManager().getMeManager().sendGiftExternalByKey(giftTypeKey, contacts);
		}
	}
		
	@Override
	public void sendGiftWithKeyToContactsAndShare(final String giftTypeKey,
			final List<RaveContact> contacts, String subject, String message,
			final RaveGiftAndShareResultListener listener) {
		assertInitialized();

		// The share listener drives the rest of the flow: filter contacts, send the gift, then
		// attach the gift key to the share requests.
		MidaLor.sharingManager.share(contacts, subject, message, new RaveSharingManager.RaveShareRequestsListener() {

			@Override
			public void onComplete(final List<RaveSharingManager.RaveShareRequest> requests, final RaveException exception) {
				if (exception != null) {
					callSafely(TAG, requests, null, listener, exception);
					return;
				}
				
				// Keep only the contacts whose external id for the request's provider
				// is among the request's user ids
				
				List<RaveContact> filteredContacts = new ArrayList<RaveContact>();
				
				// A share error is reported above, so requests is iterated only on success.
				// A contact is added once for every request that matches it, so the same
				// contact can appear more than once.
				for (RaveSharingManager.RaveShareRequest request : requests) {
					// The request's plugin key name is used as the key into each contact's
					// external id map.
					String provider = request.getPluginKeyName();
					for (RaveContact contact : contacts) {
						Map<String, String> externalIds = contact.getExternalIds();
						String externalId = externalIds.get(provider);
						// A request with null user ids matches no contact.
						if (request.getUserIds() != null && request.getUserIds().contains(externalId)) {
							filteredContacts.add(contact);
						}
					}
				}
					
				// The filtered list, not the original contacts, is what gets gifted, so the limit
				// applies to the matched entries: 15 contacts each matched by two requests give 30
				// entries and a limit error.
				sendGiftWithKeyToContacts(giftTypeKey, filteredContacts, new RaveContactsGiftResultListener() {

					@Override
					public void onComplete(final List<RaveContactGiftResult> giftResults, final RaveException e) {
						// Attaching runs only after the external send succeeds, and it uses all
						// share requests, not just the matched ones.
						if (e == null) {
							attachGiftWithKey(giftTypeKey, requests, new RaveCompletionListener() {
								
								@Override
								public void onComplete(RaveException exception) {
									// The final exception is the attach result; giftResults come
									// from the earlier send.
									callSafely(TAG, requests, giftResults, listener, exception);
								}
							});
						} else {
							// When the send fails, attaching is skipped and the send error is
							// reported together with any partial results.
							callSafely(TAG, requests, giftResults, listener, e);
						}
					}
					
				});
			}

			
		});
	}

	@Override
	public void sendGiftWithKeyToContactsAndShareVia(final String providerFilter,
			final String giftTypeKey,
			final List<RaveContact> contacts,
			String subject, String message,
			final RaveGiftAndShareResultListener listener) {
		assertInitialized();
		
		// Same chain as sendGiftWithKeyToContactsAndShare, but the share goes through shareVia
		// with a provider filter.
		MidaLor.sharingManager.shareVia(providerFilter, contacts, subject, message, new RaveSharingManager.RaveShareRequestsListener() {

			@Override
			public void onComplete(final List<RaveSharingManager.RaveShareRequest> requests,
					final RaveException exception) {

				// Like the plain share variant, this one stops on a share error and reports it
				// through the callSafely guard.
				if (exception != null) {
					callSafely(TAG, requests, null, listener, exception);
					return;
				}
				
				List<RaveContact> filteredContacts = new ArrayList<RaveContact>();
				
				for (RaveSharingManager.RaveShareRequest request : requests) {
					String provider = request.getPluginKeyName();
					// Only requests whose plugin key equals providerFilter contribute contacts, so
					// providerFilter must be non-null whenever any request is returned.
					if (request.getUserIds() != null && providerFilter.equals(provider)) {
						for (RaveContact contact : contacts) {
							Map<String, String> externalIds = contact.getExternalIds();
							String externalId = externalIds.get(provider);
							if (request.getUserIds().contains(externalId)) {
								filteredContacts.add(contact);
							}
						}
					}
				}

				// Gifts only the contacts matched for the filtered provider; the limit check
				// applies to that list.
				sendGiftWithKeyToContacts(giftTypeKey, filteredContacts, new RaveContactsGiftResultListener() {

					@Override
					public void onComplete(final List<RaveContactGiftResult> giftResults, final RaveException e) {
						if (e == null) {
							// As in the plain variant, attaching covers every returned share
							// request.
							attachGiftWithKey(giftTypeKey, requests, new RaveCompletionListener() {
								
								@Override
								public void onComplete(RaveException exception) {
									callSafely(TAG, requests, giftResults, listener, exception);
								}
							});
						} else {
							callSafely(TAG, requests, giftResults, listener, e);
						}
					}
					
				});
				
				
			}
			
		});
	}

	/**
	 * Attaches a gift type to each share request's request ids through the "me" manager, tracking
	 * completion with two layers of flags.
	 */
	@Override
	public void attachGiftWithKey(String giftTypeKey,
			final List<RaveSharingManager.RaveShareRequest> shareRequests,
			final RaveCompletionListener listener) {
		assertInitialized();

		// This first callback is what the manager holds if no attach call is made; inside the loop
		// it is replaced before each attach call.
		if (listener != null) {
			MidaLor.getManager().getMeManager().setOperationCallback(
					createCompletionCallback(TAG, listener));
		} else {
			MidaLor.getManager().getMeManager().setOperationCallback(null);
		}
		
		// There is one flag per share request, and the listener is called once all of them are
		// true. If shareRequests is empty, the listener is called at once.
		final ArrayList<Boolean> requestsProcessed = new ArrayList<Boolean>();
		// One flag per share request; for example, three requests give [false, false, false].
		for (int i = 0; i < shareRequests.size(); i++) {
			requestsProcessed.add(false);
		}
		if (requestsProcessed.isEmpty()) {
			callSafely(TAG, listener, null);
			return;
		}
		
		int requestIdxCounter = 0;
		
		for (RaveSharingManager.RaveShareRequest request : shareRequests) {
			final int requestIdx = requestIdxCounter++;
			
			// The number of request ids decides whether one attach call covers all users or each
			// user gets its own call.
			int reqIdCount = request.getRequestIds().size();
			int userIdCount = request.getUserIds() != null ? request.getUserIds().size() : 0;
		
			// Create array of booleans and set default to false for attach gift callbacks
			final ArrayList<Boolean> innerRequestsProcessed = new ArrayList<Boolean>();
			for (int i = 0; i < reqIdCount; i++) {
				innerRequestsProcessed.add(false);	
			}
			
			// A request is marked done without any server call when its user ids are null or when
			// its request id count is neither 1 nor the user count; for example, 2 request ids for
			// 3 users is skipped.
			if (request.getUserIds() == null || !(reqIdCount == 1 || reqIdCount == userIdCount)) {
				// Request Ids must be either 1 or equal the number of user ids
				synchronized (requestsProcessed) {
					requestsProcessed.set(requestIdx, true);
					// The last request to finish, whether skipped or attached, triggers the
					// listener exactly at that point.
					if (!requestsProcessed.contains(false)) {
						callSafely(TAG, listener, null);
					}
				}
			} else {
				// One attach call per request id; for example, 3 request ids for 3 users gives
				// three calls with a count of 1 each.
				for (int i = 0; i < reqIdCount; i++) {		
					final int innerIdx = i;
					
					// Listener called once when all requests are finished
					MidaLor.getManager().getMeManager().setOperationCallback(
							createCompletionCallback(TAG, new RaveCompletionListener() {
	
						// Each attach call gets its own callback, installed just before the call,
						// and that callback sets its inner flag.
						@Override
						public void onComplete(RaveException exception) {
							// Check all attach gift callbacks are received
							synchronized (requestsProcessed) {
								// Marks this request id as attached; the outer flag is set only
								// when all of this request's inner flags are true.
								innerRequestsProcessed.set(innerIdx, true);
								
								// We have all the attach gift callbacks
								if (!innerRequestsProcessed.contains(false)) {
									requestsProcessed.set(requestIdx, true);
									if (!requestsProcessed.contains(false)) {
										// The listener always receives null here; exceptions from
										// individual attach calls are not passed to it.
										callSafely(TAG, listener, null);
									}
								}
							}
						}
						
					}));
					
					// Count argument: with a single request id it is the user count (1 id for 3
					// users sends 3), otherwise 1. The plugin key is converted by toServerSource.
					MidaLor.getManager().getMeManager().attachGiftTypeForExternalIdsWithKey(
							giftTypeKey,
							request.getRequestIds().get(i),
							reqIdCount == 1 ? userIdCount : 1,
							toServerSource(request.getPluginKeyName()));
				}
			}
		}
	}

	/**
	 * Looks up the gift key attached to an external id on the common manager; the listener gets
	 * gift_key or an exception.
	 */
	@Override
	public void fetchGiftKeyForExternalId(final String externalId, String source,
			final RaveGiftKeyListener listener) {
		assertInitialized();

		MidaLor.getManager().getCommonManager().setOperationCallback(createCallback(listener));

		MidaLor.getManager().getCommonManager().fetchGiftTypeForExternalId(externalId, toServerSource(source));
	}

	/**
	 * Uses the same callback as fetch, so the listener receives the gift_key from the detach
	 * response.
	 */
	@Override
	public void detachGiftKeyForExternalId(String externalId, String source,
			final RaveGiftKeyListener listener) {
		assertInitialized();

		MidaLor.getManager().getCommonManager().setOperationCallback(createCallback(listener));
		
		MidaLor.getManager().getCommonManager().detachGiftTypeForExternalId(externalId, toServerSource(source));
	}
	
	/**
	 * Finds the external id recorded for a share install from this source and, if one exists,
	 * fetches its gift key.
	 */
	@Override
	public void fetchGiftContentForShareInstall(String source, final RaveGiftContentListener listener) {
		assertInitialized();
		
		final String requestId = MidaLor.sharingManager.getExternalIdForShareInstall(source);
		if (requestId != null) {
			MidaLor.giftsManager.fetchGiftKeyForExternalId(requestId, source, new RaveGiftKeyListener() {

				@Override
				public void onComplete(String key, RaveException error) {
					// Passes the fetched key together with the looked-up id, so the listener knows
					// which share request it came from.
					callSafely(TAG, key, requestId, listener, error); 
				}
				
			});
		} else {
			// With no recorded id, the listener is called with all nulls and no error, so callers
			// must treat a null key as "nothing to claim".
			callSafely(TAG, null, null, listener, null);
		}
	}
}
