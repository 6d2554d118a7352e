/*
 * Connects the SDK's account system to Facebook through Facebook SDK 4. It initializes the
 * Facebook SDK, runs login and publish-permission requests, mirrors the Facebook access token into
 * the inherited token cache, and keeps the Facebook user id in default shared preferences. One
 * CallbackManager, created in initialize, serves the login, invite and error-recovery flows, and
 * their callbacks fire only when onActivityResult is forwarded here. onStart saves referral ids
 * from inbound or deferred App Links into a private preferences file, and getShareInstallId hands
 * each one out a single time. Friends sync and posting go through the MeManager with an operation
 * callback set just before each request, and error code 302 (or 432 for posts) logs the user out.
 */
package co.midalor.sdk.internal.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import bolts.AppLinks;

import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.RaveSettings.Facebook;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.connect.RaveConnectPluginBase;
import co.midalor.sdk.connect.RaveConnectPluginProxyActivity;
import co.midalor.sdk.connect.RaveConnectPluginShareRequestsListener;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.core.RaveContactImpl;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.util.logger.RaveLog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * cacheToken(key, value), getCachedToken, getCurrentToken(), callSafely and the final logOut step
 * are inherited, since they are not declared here.
 */
public class RaveFacebookConnectPlugin extends RaveConnectPluginBase {
	/**
	 * Returned by getKeyName and stored as the source of every contact built in
	 * fetchExternalContacts.
	 */
	public static final String TYPE = "Facebook";
	/**
	 * Key under which the Facebook access token string is cached through the inherited token
	 * cache.
	 */
	public static final String TOKEN_KEY = "Facebook";
	public static final String DISPLAY_NAME = "Facebook";
	
	private static final String TAG = "RaveFacebookConnectPlugin";
	/**
	 * Default-preferences key for the Facebook user id, which getCachedFacebookUserId reads only
	 * when there is no live access token.
	 */
	private static final String SHARED_PREF_KEY_FBUID = "co.midalor.login.FacebookLoginProvider.fbuid";
	/**
	 * File name and key of the private preferences entry that holds the pending referral id
	 * between onStart and getShareInstallId.
	 */
	private static final String SHARED_PREF_REQUEST = "co.midalor.FacebookLoginProvider.FbRequest";
	private static final String SHARED_PREF_REQUEST_KEY = "RequestId";
	/**
	 * Compared against the token's granted and declined permissions to decide whether a publish
	 * login is needed.
	 */
	private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");

	private CallbackManager callbackManager;

	/**
	 * Set by useTokenForRaveUpgrade and turned into the current AccessToken by
	 * attemptTokenMigration.
	 */
	private String upgradeToken;

	private Context context;
	/**
	 * Holds the App Link fetch when onStart runs before the SDK's initialize callback; that
	 * callback runs it once and clears it.
	 */
	private Runnable deferredFetch;

	/**
	 * Set only inside the sdkInitialize callback; onStart uses it to choose between running the
	 * fetch now and deferring it.
	 */
	private boolean isInitialized;

	/**
	 * Stays null until the initialize callback creates it, which is why onStart checks for null
	 * before starting it.
	 */
	private AccessTokenTracker accessTokenTracker;

	@Override
	public void initialize(final Context context) {
		super.initialize(context);

		this.context = context;

		// if there is Facebook SDK 3.x or 2.x then we want to fail with an appropriate error
		try {
			// Loading a class that exists only in Facebook SDK 3.x or older succeeds there and
			// triggers the RuntimeException; on SDK 4 the lookup fails and the caught error lets
			// initialization continue.
			Class.forName("com.facebook.Session");
			throw new RuntimeException("Rave requires Facebook SDK 4 or higher for Facebook integration");
		} catch (NoClassDefFoundError e) {
			// ignore
		} catch (ClassNotFoundException e) {
		}

		// The app id comes from settings and is set before sdkInitialize, so initialization uses
		// the configured id.
		FacebookSdk.setApplicationId(RaveSettings.get(Facebook.ApplicationId));
		FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.CACHE);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);

		// the token tracker is created here; tracking starts in onStart, and a fetch deferred by onStart runs once initialized
		FacebookSdk.sdkInitialize(context.getApplicationContext(), new FacebookSdk.InitializeCallback() {

			@Override
			public void onInitialized() {
				isInitialized = true;

				accessTokenTracker = new AccessTokenTracker() {

					@Override
					protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
						// A null token (Facebook logout) is passed through, so cacheToken also
						// clears the stored user id.
						cacheToken(currentAccessToken != null ? currentAccessToken.getToken() : null);
					}
				};
				
				activateApp();
				RaveLog.d(TAG, "Facebook SDK initialized");

				// Nulling the field after the run keeps a later initialize callback from repeating
				// the same App Link fetch.
				if (deferredFetch != null) {
					deferredFetch.run();
					deferredFetch = null;
				}

			}
		});

		// This single manager must outlive every dialog it is registered with, because
		// onActivityResult routes results through it.
		this.callbackManager = CallbackManager.Factory.create();
	}

	public void activateApp() {
		// App activation is reported only when AppEventsEnabled is set in the settings.
		if (RaveSettings.getAsBoolean(Facebook.AppEventsEnabled)) {
			AppEventsLogger.activateApp(context);
		}
	}

	@Override
	public void onStart(final Activity activity) {
		// A link in the launching intent is used directly; the deferred Facebook lookup runs only
		// when the intent carries none.
		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(activity, activity.getIntent());

		if (targetUrl != null) {
			RaveLog.d(TAG, "App Link Target URL: " + targetUrl.toString());
			// Reads the "referral" query parameter, so a target URL ending in "?referral=12345"
			// saves "12345"; when the parameter is absent the null that is saved clears any
			// earlier id.
			String referralId = targetUrl.getQueryParameter("referral");
			RaveLog.d(TAG, "Referral ID = " + referralId);
			saveFBRequestId(activity, referralId);
		} else {

			Runnable fetch = new Runnable() {

				@Override
				public void run() {
					AppLinkData.fetchDeferredAppLinkData(activity, RaveSettings.get(Facebook.ApplicationId),
							new AppLinkData.CompletionHandler() {
								@Override
								public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {

									if (appLinkData != null && appLinkData.getTargetUri() != null) {
										String referralId = appLinkData.getTargetUri().getQueryParameter("referral");
										RaveLog.d(TAG, "Referral ID = " + referralId);

										saveFBRequestId(activity, referralId);
									}
								}

							});
				}

			};

			// Token tracking is started only on this branch and only after initialization; before
			// that the fetch is parked in deferredFetch.
			if (this.isInitialized) {
				if (this.accessTokenTracker != null && !this.accessTokenTracker.isTracking()) {
					this.accessTokenTracker.startTracking();
				}
				fetch.run();
			} else {
				this.deferredFetch = fetch;
			}
		}
	}

	@Override
	public String getKeyName() {
		return TYPE;
	}

	@Override
	public String getDisplayName() {
		return DISPLAY_NAME;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Facebook callback manager gets the first chance at the result; the base class
		// handles it only when no registered Facebook flow claims it.
		return this.callbackManager.onActivityResult(requestCode, resultCode, data) ? true : super.onActivityResult(
				requestCode, resultCode, data);
	}

	/**
	 * Each outcome re-registers a null callback so later login results no longer reach this
	 * listener. A cancel becomes RaveCanceledException, an error whose message contains
	 * "CONNECTION_FAILURE" becomes RaveNoNetworkException, and any other error is wrapped in
	 * RaveException.
	 */
	private FacebookCallback<LoginResult> createLoginCallback(final RaveCompletionListener listener) {

		FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				RaveLog.d(TAG, "Success");
				// The token is cached before the user id is stored, because cacheToken erases the
				// stored id when the token changes; the reverse order would wipe the id just
				// written.
				cacheToken(loginResult.getAccessToken().getToken());
				onFacebookUserIdRetrieved(loginResult.getAccessToken().getUserId());
				LoginManager.getInstance().registerCallback(callbackManager, null);
				listener.onComplete(null);
			}

			@Override
			public void onCancel() {
				RaveLog.d(TAG, "Cancel");
				LoginManager.getInstance().registerCallback(callbackManager, null);

				listener.onComplete(new RaveCanceledException("canceled"));
			}

			@Override
			public void onError(FacebookException exception) {
				RaveLog.d(TAG, "Error - " + exception);
				LoginManager.getInstance().registerCallback(callbackManager, null);
				if( exception.getMessage() != null && exception.getMessage().contains("CONNECTION_FAILURE") ) {
					listener.onComplete(new RaveNoNetworkException(exception.getMessage()));
				} else {
					listener.onComplete(new RaveException(exception));
				}
			}
		};

		return loginCallback;

	}
	
	@Override
	public void getNewToken(RaveCompletionListener completionListener) {
		// An existing Facebook token skips the login dialog and only refreshes the cached copy.
		if (AccessToken.getCurrentAccessToken() != null) {
			RaveLog.d(TAG, "Already have a FB access token");
			cacheToken(AccessToken.getCurrentAccessToken().getToken());
			completionListener.onComplete(null);
		} else {
			List<String> permissions = new ArrayList<String>();

			// ReadPermissions is a comma-separated list with spaces trimmed, so "public_profile,
			// user_friends" yields two entries; an empty setting yields no permissions.
			StringTokenizer st = new StringTokenizer(RaveSettings.get(Facebook.ReadPermissions), ",");
			while (st.hasMoreTokens()) {
				permissions.add(st.nextToken().trim());
			}

			RaveLog.d(TAG, "logging into Facebook with Read Permissions");

			// The callback is registered before login starts so the result reaches this listener;
			// the proxy activity wraps the current activity for the login flow.
			LoginManager.getInstance().registerCallback(callbackManager, createLoginCallback(completionListener));
			LoginManager.getInstance().logInWithReadPermissions(
					new RaveConnectPluginProxyActivity(this, MidaLor.getManager().getCurrentActivity()), permissions);
		}
	}

	private boolean isFBAppInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed;
		try {
			// Asks the package manager for the Facebook app's package and treats
			// NameNotFoundException as not installed.
			pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	@Override
	public Map<String, ?> getRaveAuthDictionary() {
		Map<String, String> raveFBMap = new HashMap<String, String>();
		// The auth payload pairs a fixed "ga_version" of "2.0" with the cached Facebook token,
		// which is null when none is cached.
		raveFBMap.put("ga_version", "2.0");
		raveFBMap.put("token", getCurrentToken());

		return raveFBMap;
	}

	@Override
	public String getRaveAuthKey() {
		return "facebook";
	}

	@Override
	public RaveConnectPlugin.ConnectState mapConnectResponse(JSONObject response) throws JSONException {
		RaveConnectPlugin.ConnectState cs = new RaveConnectPlugin.ConnectState();

		// getJSONObject throws JSONException when "facebook" or "user" is missing, while optString
		// returns an empty string when "fb_uid" is absent.
		cs.isConnected = response.getJSONObject("facebook").getBoolean("connected");
		cs.userId = response.getJSONObject("user").optString("fb_uid");

		return cs;
	}

	@Override
	public String getConnectedId(RaveUser user) {
		return user.getFacebookId();
	}

	private void cacheToken(String facebookToken) {
		// The type argument has no effect: every token type returns the same cached Facebook
		// token.
		String lastToken = getCurrentToken(RaveTokenType.ACCESS);
		
		// The stored user id is cleared when a cached token is removed or replaced. For example,
		// "A" to "B" clears it and "A" to null clears it, while null to "A" or "A" to "A" keeps
		// it.
		if( (facebookToken == null && lastToken != null) ||
			(lastToken != null && !lastToken.equals(facebookToken))) {
			onFacebookUserIdRetrieved(null);
		}
		cacheToken(RaveFacebookConnectPlugin.TOKEN_KEY, facebookToken);
	}

	@Override
	public String getCurrentToken(RaveTokenType type) {
		return getCachedToken(RaveFacebookConnectPlugin.TOKEN_KEY);
	}

	@Override
	public void syncFriends(final RaveCompletionListener listener) {
		// Friends sync needs a cached token; without one the listener gets an error and nothing is
		// posted.
		if (getCurrentToken() == null) {
			// couldn't post to Rave Cloud as we didn't have an FB token
			callSafely(TAG, listener, new RaveException("No token available"));
		} else {
			// The operation callback is set on the shared MeManager right before postContacts, so
			// a later request that sets its own callback replaces this one.
			MidaLor.getManager().getMeManager().setOperationCallback(new IOperationManager.IOperationCallback() {

				@Override
				public void publishResult(int operationCode, Object resultObj) {
					// The last-sync date is recorded only when the post succeeds.
					saveLastFriendsSyncDate();
					RaveLog.i(TAG, "Added FB Friends");
					callSafely(TAG, listener, null);
				}

				@Override
				public void error(int errorCode, String errorMessage) {
					// 302: token expired
					if (errorCode == 302) {
						// A token-expired reply (302) logs out Facebook and clears the cached
						// token and user id before the error is reported.
						logOut();
					}
					RaveLog.e(TAG, "Error adding FB Friends");

					callSafely(TAG, listener, RaveException.exception(errorCode, errorMessage));
				}
			});

			MidaLor.getManager().getMeManager().postContacts(ContactsSource.FACEBOOK, null, null);
		}
	}

	@Override
	public void logOut() {
		// cacheToken(null) clears the stored id only when a token was cached, so the explicit
		// onFacebookUserIdRetrieved(null) after the Facebook logout covers the case where none was
		// cached.
		cacheToken(null);
		LoginManager.getInstance().logOut();
		onFacebookUserIdRetrieved(null);
		super.logOut();
	}

	@Override
	protected void checkTokenUidMatchesRaveId(final UIDMatchListener listener) {
		// Prefers the id from the live access token and falls back to the one saved in
		// preferences.
		String fbUid = getCachedFacebookUserId();
		RaveUser currentUser = MidaLor.getCurrentUser();

		// With a user but no Facebook id the listener gets false and an invalid-token error; with
		// both, it gets whether they are equal; with no user, it gets false and a different error.
		if (fbUid == null && currentUser != null) {
			if( fbUid == null ) {
				// no Facebook user id available, so we can't access FB
				listener.onCompletion(false, new RaveException("Invalid Facebook Token"));	
			} else {
				listener.onCompletion(fbUid.equals(currentUser.getFacebookId()), null);
			}
		} else if (currentUser != null && fbUid != null) {
			listener.onCompletion(fbUid.equals(currentUser.getFacebookId()), null);
		} else {
			listener.onCompletion(false, new RaveException("No FacebookUID or no user available to check"));
		}
	}

	@Override
	public String getCurrentUid() {
		return getCachedFacebookUserId();
	}

	private void onFacebookUserIdRetrieved(String facebookId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously, and putting null removes the key, which is how the id is
		// cleared.
		prefs.edit().putString(SHARED_PREF_KEY_FBUID, facebookId).commit();
	}

	private String getCachedFacebookUserId() {
		String userId = null;

		// A live token wins over the saved value, so the id stays correct even before the
		// preference is written.
		if( AccessToken.getCurrentAccessToken() != null ) {
			userId = AccessToken.getCurrentAccessToken().getUserId();
		} else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			userId = prefs.getString(SHARED_PREF_KEY_FBUID, null);
		}
		
		return userId;
	}
	
	@Override
	public boolean supportsShare() {
		return true;
	}

	@Override
	public void share(List<String> contactsKeys, String subject, String message, final RaveConnectPluginShareRequestsListener shareListener) {
		
		// The random id is reported to the listener on success as the only entry of the first
		// list.
		final int referralId = Math.abs(new Random().nextInt());

		String appLinksURL = RaveSettings.get(Facebook.AppInviteURL);

		// Invites need a non-empty AppInviteURL; otherwise the error goes to the listener only
		// when one was given.
		if (appLinksURL != null && ! "".equals(appLinksURL) ) {
			AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(appLinksURL).build();

			AppInviteDialog dialog = new AppInviteDialog(MidaLor.getManager().getCurrentActivity());
			// Registering on the shared callback manager lets the forwarded onActivityResult
			// deliver the dialog's outcome.
			dialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {

				@Override
				public void onSuccess(AppInviteDialog.Result result) {
					shareListener.onComplete(Arrays.asList(String.valueOf(referralId)), new ArrayList<String>(), null);
				}

				@Override
				public void onCancel() {
					shareListener.onComplete(null, null, new RaveCanceledException("canceled"));
				}

				@Override
				public void onError(FacebookException e) {
					shareListener.onComplete(null, null, new RaveException(e));
				}

			});

			dialog.show(content);
		} else {
			if( shareListener != null ) {
				shareListener.onComplete(null, null, new RaveException("No invite URL provided"));
			}
		}
	}

	@Override 
	public boolean supportsShareInstalled() {
		return true;
	}

	@Override
	public boolean supportsExternalContacts() {
		return true;
	}

	@Override
	public void fetchExternalContacts(final RaveContactsManager.RaveContactsListener listener) {
		// The friends request is made with whatever access token is current and runs
		// asynchronously through executeAsync.
		GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {

				@Override
				public void onCompleted(JSONArray jsonArray, GraphResponse graphResponse) {
					if (graphResponse.getError() != null) {
						// For a login-recoverable error a login callback is registered and
						// resolveError shows Facebook's recovery UI. Success retries the whole
						// fetch, while cancel or error logs out first.
						if (graphResponse.getError().getCategory() == FacebookRequestError.Category.LOGIN_RECOVERABLE) {
							LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
									@Override
									public void onSuccess(LoginResult loginResult) {
										fetchExternalContacts(listener);
									}
									
									@Override
									public void onCancel() {
										logOut();
										callSafely(TAG, listener, null, new RaveCanceledException("canceled"));
									}
									
									@Override
									public void onError(FacebookException error) {
										logOut();
										callSafely(TAG, listener, null, new RaveException(error));
									}
							});
							LoginManager.getInstance().resolveError(MidaLor.getManager().getCurrentActivity(), graphResponse);
						} else {
							// Any other request error passes its FacebookException to the listener
							// with a null contact list.
							callSafely(TAG, listener, null, new RaveException(graphResponse.getError().getException()));
						}
					} else {
						ArrayList<RaveContact> list = new ArrayList<RaveContact>();
						// Entries missing "id" or "name" throw JSONException and are skipped, so
						// the list holds only complete friends. Each picture URL is built from the
						// friend's id.
						for (int i = 0; i < jsonArray.length(); i++) {
							try {
								JSONObject obj = jsonArray.getJSONObject(i);
								String id = obj.getString("id");
								String name = obj.getString("name");
								String profilePicURL = "http://graph.facebook.com/" + id + "/picture";
								
								list.add(new RaveContactImpl(getKeyName(), id, name, profilePicURL));
								
							} catch (JSONException ex) {
	
							}
						}
						callSafely(TAG, listener, list, null);
					}
				}
			});
		request.executeAsync();
	}

	@Override
	public void post(String title, final String message, final String imagePath, final RaveCompletionListener completionListener) {
		// The post is sent from inside the permission listener, so it waits for any publish-login
		// dialog to finish. Posts with an image and text-only posts use different MeManager calls.
		requestPublishPermission(new RaveCompletionListener() {
			
			@Override
			public void onComplete(RaveException exception) {
				// Set immediately before the request, since the MeManager keeps a single operation
				// callback.
				MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, completionListener));
				if( imagePath != null ) {
					MidaLor.getManager().getMeManager().postFacebookMessageWithImage(message, imagePath);
				} else {
					MidaLor.getManager().getMeManager().postFbBrag(message);
				}
			}
		});
	}
	
	/**
	 * Error codes 302 and 432 log the user out before the error is passed on, so the next post or
	 * sync starts from a fresh login.
	 */
	protected IOperationManager.IOperationCallback createCompletionCallback(final String tag, final RaveCompletionListener completionListener) {
		return new IOperationManager.IOperationCallback() {

			@Override
			public void publishResult(int operationCode, Object resultObj) {
				callSafely(tag, completionListener, null);
			}

			@Override
			public void error(int errorCode, String errorMessage) {
				// 302: token expired, 432: Facebook post forbidden
				if (errorCode == 302
						|| errorCode == 432) {
					logOut();
				}
				callSafely(tag, completionListener, RaveException.exception(errorCode, errorMessage));
			}
		};
	}
	
	@Override
	public boolean supportsPost() {
		return true;
	}
	

	@Override
	public void useTokenForRaveUpgrade(String token) {
		// The token string is kept until attemptTokenMigration turns it into the current Facebook
		// token.
		this.upgradeToken = token;
	}

	@Override
	public boolean hasMigratableTokenData() {
		// Migration is possible with either a stored upgrade token or a live Facebook token.
		return upgradeToken != null || AccessToken.getCurrentAccessToken() != null;
	}

	@Override
	public void attemptTokenMigration(RaveCompletionListener completionListener) {
		if (upgradeToken != null) {
			// Builds a token from the stored string and the configured app id, leaving every other
			// field null. Setting it as current notifies AccessTokenTracker instances, which cache
			// it when tracking is running.
			AccessToken.setCurrentAccessToken(new AccessToken(this.upgradeToken, RaveSettings.get(Facebook.ApplicationId),
					null, null, null, null, null, null));
			
			completionListener.onComplete(null);
		} else {
			// we got here, but just have the FB session
			cacheToken(AccessToken.getCurrentAccessToken().getToken());
			completionListener.onComplete(null);
		}
	}

	@Override
	public boolean supportsTokenMigration() {
		return true;
	}

	/**
	 * @return true if {@param subset} is a subset of {@param superset} -- only true if all elements in {@param subset}
	 * are also in {@param superset}
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        // Returns false at the first missing element; an empty subset is therefore always a
        // subset.
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

	protected boolean hasPublishPermission() {
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// With no current token there is no publish permission.
		return accessToken == null ? false : isSubsetOf(PUBLISH_PERMISSIONS, accessToken.getPermissions());
	}

	private boolean requestPublishPermission(final RaveCompletionListener completionListener) {
		// The result is false only when the user already declined publishing and no login was
		// started.
		boolean loginStarted = true;

	    if (hasPublishPermission()) {
	    	callSafely(TAG, completionListener, null);
	    } else {
	        final AccessToken accessToken = AccessToken.getCurrentAccessToken();

	        // no publish permission yet
            if (accessToken != null && isSubsetOf(PUBLISH_PERMISSIONS, accessToken.getDeclinedPermissions())) {
            	//  the user refused to give publish permissions so don't try again
            	callSafely(TAG, completionListener, null);
                // Publish was already declined, so the listener completes with no error and no
                // dialog is shown.
                loginStarted = false;
            } else {
    			RaveLog.d(TAG, "logging into Facebook with Read Permissions");

    			// Reuses the read-login callback, so a successful publish login also caches the
    			// token and user id.
    			LoginManager.getInstance().registerCallback(callbackManager, createLoginCallback(completionListener));
    			LoginManager.getInstance().logInWithPublishPermissions(
    					new RaveConnectPluginProxyActivity(this, MidaLor.getManager().getCurrentActivity()), PUBLISH_PERMISSIONS);
            }
        }
		
		return loginStarted;
	}
	
	@Override
	public String getShareInstallId() {
		// Reading the referral id consumes it: the stored value is cleared, so the next call
		// returns null.
		String requestId = getFBRequestId(MidaLor.getManager().getCurrentActivity());
		if( requestId != null ) {
			clearShareInstallId();
		}
		
		return requestId;
	}
	
	private void clearShareInstallId() {
		Activity activity = MidaLor.getManager().getCurrentActivity();
		
		// Clearing is skipped when nothing is stored, which avoids a needless write.
		String requestId = getFBRequestId(activity);
		if( requestId != null ) {
			saveFBRequestId(activity, null);
		}
	}
	
	private void saveFBRequestId(Activity activity, String requestId) {
		// Mode 0 is a private file, and the named file is shared by the whole app, so any activity
		// reaches the same referral entry; putting null removes it.
		activity.getSharedPreferences(
				SHARED_PREF_REQUEST, 0)
				.edit()
				.putString(SHARED_PREF_REQUEST_KEY, requestId)
				.commit();
	}
	
	private String getFBRequestId(Activity activity) {
		// Returns null when no referral id has been saved or after it was cleared.
		return activity.getSharedPreferences(
				SHARED_PREF_REQUEST, 0)
				.getString(SHARED_PREF_REQUEST_KEY, null);
	}
}
