/*
 * Supplies default behaviour for a connect plugin, so a subclass overrides only what its service
 * supports. Capability queries return false, data getters return null, and completion-style calls
 * finish at once with no error. Per-plugin state lives in the plugin persistence manager, reached
 * by casting MidaLor.authenticationManager to RaveCoreAuthentication and keyed by getKeyName();
 * this covers cached tokens, the friends-sync flag and the last sync time. checkReadiness chains
 * the login, user, connect-state, connected-ID, token and UID-match checks and records the outcome
 * in lastKnownReadiness. Activity launches go through the top scene view or a proxy activity, so
 * their results arrive in onActivityResult.
 */
package co.midalor.sdk.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.ui.ProxyResultListener;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.util.logger.RaveLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for {@link RaveConnectPlugin} classes, with stubbed methods and utilities.
 */
public abstract class RaveConnectPluginBase implements RaveConnectPlugin {

	/**
	 * Log tag for every message in this class; checkReadiness and syncFriends also pass it to
	 * callSafely.
	 */
	private static final String TAG = "RaveConnectPlugin";

	/**
	 * Result of the most recent readiness check, returned by getLastKnownReadiness without running
	 * a new check. It is cleared by logOut and by each failing step of checkReadiness, and
	 * otherwise set to the UID-match result.
	 */
	protected boolean lastKnownReadiness = false;

	@Override
	public void initialize(Context applicationContext) {
		// Default implementation is to do nothing
	}

	/**
	 * The listener is called synchronously with a null error, so it must not be null or a
	 * NullPointerException is thrown here.
	 */
	@Override
	public void getNewToken(RaveCompletionListener listener) {
		// Default implementation completes immediately without a token
		listener.onComplete(null);
	}

	@Override
	public String getCurrentToken(final RaveTokenType type) {
		// Default implementation is to return null
		return null;
	}

	/**
	 * Always asks for the ACCESS token type; checkReadiness uses this form to decide whether a
	 * token exists, so overriding only the typed version also changes readiness.
	 */
	@Override
	public String getCurrentToken() {
		return getCurrentToken(RaveTokenType.ACCESS);
	}

	/**
	 * Readiness is reset before the plugin data stored under getKeyName() is cleared, so
	 * getLastKnownReadiness reports false right after logging out.
	 */
	@Override
	public void logOut() {
		// Default implementation is to do nothing other than to clear out all 3rd-party related local data from the device
		lastKnownReadiness = false;
		((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().clearPluginData( getKeyName() );
	}

	@Override
	public boolean supportsShare() {
		// Default implementation is to return false
		return false;
	}

	@Override
	public void share( List<String> connectIds, String subject, String body,
			RaveConnectPluginShareRequestsListener listener ) {
		// Default implementation is to do nothing
	}

	@Override
	public boolean supportsPost() {
		// Default implementation is to return false
		return false;
	}

	@Override
	public void post( String subject, String message, String iconURL, RaveCompletionListener listener ) {
		// Default implementation is to do nothing
	}

	@Override
	public boolean supportsExternalContacts() {
		// Default implementation is to return false
		return false;
	}

	@Override
	public void fetchExternalContacts( RaveContactsManager.RaveContactsListener listener ) {
		// Default implementation is to do nothing
	}

	@Override
	public String getShareInstallId() {
		// Default implementation is to return null
		return null;
	}

	@Override
	public boolean supportsShareInstalled() {
		// Default implementation is to return false
		return false;
	}

	@Override
	public void useTokenForRaveUpgrade( String raveToken ) {
		// Default implementation is to do nothing
	}

	@Override
	public boolean hasMigratableTokenData() {
		// Default implementation is to return false
		return false;
	}

	/**
	 * Like getNewToken, this calls the listener at once with a null error, so a null listener
	 * throws.
	 */
	@Override
	public void attemptTokenMigration( RaveCompletionListener listener ) {
		// Default implementation completes immediately without migrating anything
		listener.onComplete( null );
	}

	@Override
	public boolean supportsTokenMigration() {
		// Default implementation is to return false
		return false;
	}

	@Override
	public Map<String, ?> getRaveAuthDictionary() {
		// Default implementation is to return null
		return null;
	}

	@Override
	public String getRaveAuthKey() {
		// Default implementation is to return null
		return null;
	}

	@Override
	public ConnectState mapConnectResponse( JSONObject connectResponse ) throws JSONException {
		// Default implementation is to return null
		return null;
	}

	@Override
	public void setAchievementKeyMap( Map<String, String> raveKeyToPluginKeyMap ) {
		// Default implementation is to do nothing
	}

	@Override
	public void mirrorUnlockAchievement( String raveKey, RaveCompletionListener listener ) {
		// Default implementation is to do nothing
	}

	@Override
	public void setLeaderboardKeyMap( Map<String, String> raveKeyToPluginKeyMap ) {
		// Default implementation is to do nothing
	}

	@Override
	public void mirrorSubmitScore( String raveKey, float value, RaveCompletionListener listener ) {
		// Default implementation is to do nothing
	}

	@Override
	public String getThirdPartySource() {
		// Default implementation is to return null
		return null;
	}

	@Override
	public void onStart(Activity activity) {
		// Default implementation is to do nothing
	}

	@Override
	public void onStop() {
		// Default implementation is to do nothing
	}

	/**
	 * Returning false reports the result as unhandled; the proxy listeners below forward every
	 * proxied result here, so overrides should check requestCode themselves.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Default implementation is to do nothing
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Default implementation is to do nothing
	}

	/**
	 * Picks the launch route in order: the top non-dialog scene view's context, otherwise a proxy
	 * activity started on the current activity; with neither available it throws a
	 * RuntimeException.
	 */
	@Override
	public void startActivityForResult(Intent intent, final int requestCode) {
		Activity currentActivity = MidaLor.getManager().getCurrentActivity();
		SceneContextView topView = MidaLor.getManager().getSceneViewManager().getTopNonDialogView();

		if ( topView != null ) {
			topView.getSceneContext().startActivityForResult( intent, requestCode );
		} else if ( currentActivity != null ) {
			// The listener forwards every proxied result to this plugin, including results with
			// other request codes. It unregisters itself only when a result with the matching
			// requestCode arrives, so other codes leave it registered.
			RaveSceneContext.addProxyResultListener(new ProxyResultListener() {
				@Override
				public void onActivityResult( int requestCodeResult, int resultCode, Intent data ) {
					RaveConnectPluginBase.this.onActivityResult( requestCodeResult, resultCode, data );
					if ( requestCode == requestCodeResult ) {
						RaveSceneContext.removeProxyResultListener( this );
					}
				}
			});
			RaveSceneContext.startProxyActivityForResult( currentActivity, intent, requestCode );
		} else {
			throw new RuntimeException( "No context available!" );
		}
	}

	/**
	 * Same routing as startActivityForResult, for an IntentSender launch; SendIntentException from
	 * either launch path propagates to the caller.
	 */
	@Override
	public void startIntentSenderForResult( IntentSender intent, final int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
		Activity currentActivity = MidaLor.getManager().getCurrentActivity();
		SceneContextView topView = MidaLor.getManager().getSceneViewManager().getTopNonDialogView();

		if ( topView != null ) {
			topView.getSceneContext().startIntentSenderForResult( intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags );
		} else if ( currentActivity != null ) {
			// As above, every proxied result is forwarded, and the listener is removed only when
			// the matching requestCode comes back.
			final ProxyResultListener proxyListener = new ProxyResultListener() {
				@Override
				public void onActivityResult( int requestCodeResult, int resultCode, Intent data ) {
					RaveConnectPluginBase.this.onActivityResult( requestCodeResult, resultCode, data );
					if ( requestCode == requestCodeResult ) {
						RaveSceneContext.removeProxyResultListener( this );
					}
				}
			};
			RaveSceneContext.addProxyResultListener( proxyListener );
			try {
				RaveSceneContext.startProxyIntentSenderForResult( MidaLor.getManager().getCurrentActivity(), intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags );
			} catch ( IntentSender.SendIntentException e ) {
				RaveSceneContext.removeProxyResultListener( proxyListener );
				throw e;
			}
		} else {
			throw new RuntimeException( "No context available!" );
		}
	}

	/**
	 * Checks the SDK version for this plugin against the minimum supported and the latest verified versions.
	 *
	 * @param sdkVersion
	 * 		the version of the underlying SDK that this plugin is wrapping. This value should be a String in this format: {major}.{minor}.{patch}
	 * @param minSupportedVersion
	 * 		the minimum supported version of the plugin's SDK. This value should be a String in this format: {major}.{minor}.{patch}
	 * @param maxSupportedVersion
	 * 		the latest verified version of the plugin's SDK. This value should be a String in this format: {major}.{minor}.{patch}
	 */
	protected void checkSDKVersion( String sdkVersion, String minSupportedVersion, String maxSupportedVersion ) {
		// Compares all three versions in their integer form; for example "2.3.4-SNAPSHOT" becomes
		// 2003004.
		int currentVersion = versionToInt( sdkVersion );
		int minVersion = versionToInt( minSupportedVersion );
		int maxVersion = versionToInt( maxSupportedVersion );

		// A version below the minimum throws and stops the plugin, while one above the maximum
		// only logs a warning; a version equal to either bound passes silently. The message shows
		// the current version in its integer form but the bounds as the strings given.
		if ( currentVersion < minVersion ) {
			// Throw a runtime exception so we don't let the SDK run with an invalid plugin version
			throw new RuntimeException( getKeyName() + " SDK version [" + currentVersion + "] is below minimum supported version of [" + minSupportedVersion + "]" );

		} else if ( currentVersion > maxVersion ) {
			// Only print a warning for versions newer than the latest verified one
			RaveLog.w( TAG, getKeyName() + " SDK version [" + currentVersion + "] is newer than the latest verified version of [" + maxSupportedVersion + "]" );
		}
	}

	/**
	 * Converts the incoming version to a simple integer representation of the version.
	 *
	 * @param version
	 * 		the version to convert. This value should be a String in this format: {major}.{minor}.{patch}
	 * @return an integer value representing the incoming <code>version</code> String
	 */
	protected int versionToInt( String version ) {
		// Computes major*1000000 + minor*1000 + patch. For example "4.17.1-beta" keeps "4.17.1"
		// and gives 4000000 + 17000 + 1 = 4017001. Ordering holds only while minor and patch stay
		// below 1000. A non-numeric section throws NumberFormatException, and sections after the
		// third are ignored.
		int total = 0;

		// Remove any release info from the end of the version
		// such as '-SNAPSHOT'
		String[] versionSections = version.split( "\\-" );

		// Break the version into it's pieces
		String[] parts = versionSections[0].split( "\\." );

		// Convert each section into an integer value
		total += Integer.parseInt( parts[0] ) * 1000000;
		// Missing minor and patch sections count as zero, so "3" and "3.0.0" both give 3000000.
		if ( parts.length > 1 ) {
			total += Integer.parseInt( parts[1] ) * 1000;
		}
		if ( parts.length > 2 ) {
			total += Integer.parseInt( parts[2] );
		}

		return total;
	}

	/**
	 * A <i>safe</i> way to call the given listener: any errors that occur during execution are caught and logged.
	 */
	protected void callSafely( String tag, RaveCompletionListener listener, RaveException ravePluginException ) {
		// A null listener is skipped. Any Throwable from the callback is logged under the given
		// tag and not rethrown, so a failing callback cannot break the calling flow.
		if ( listener != null ) {
			try {
				listener.onComplete( ravePluginException );
			} catch ( Throwable t ) {
				RaveLog.e( tag, "Error calling onComplete for listener " + listener.getClass().getName(), t );
			}
		}
	}

	/**
	 * A <i>safe</i> way to call the given listener: any errors that occur during execution are caught and logged.
	 */
	protected void callSafely( String tag, boolean isReady, RaveAuthenticationManager.RaveReadinessListener listener, RaveException ravePluginException ) {
		// Same guard as above, passing the readiness flag and error through unchanged.
		if ( listener != null ) {
			try {
				listener.onComplete( isReady, ravePluginException );
			} catch ( Throwable t ) {
				RaveLog.e( tag, "Error calling onComplete for listener " + listener.getClass().getName(), t );
			}
		}
	}

	/**
	 * A <i>safe</i> way to call the given listener: any errors that occur during execution are caught and logged.
	 */
	protected void callSafely( String tag, RaveUsersManager.RaveUsersListener listener, List<RaveUser> friends, RaveException ravePluginException ) {
		// Same guard as above, for a users listener receiving the friends list.
		if ( listener != null ) {
			try {
				listener.onComplete( friends, ravePluginException );
			} catch ( Throwable t ) {
				RaveLog.e( tag, "Error calling onComplete for listener " + listener.getClass().getName(), t );
			}
		}
	}

	/**
	 * A <i>safe</i> way to call the given listener: any errors that occur during execution are caught and logged.
	 */
	protected void callSafely( String tag, RaveContactsManager.RaveContactsListener listener, List<RaveContact> connectFriends, RaveException ravePluginException ) {
		// Same guard as above, for a contacts listener receiving the connect friends list.
		if ( listener != null ) {
			try {
				listener.onComplete( connectFriends, ravePluginException );
			} catch ( Throwable t ) {
				RaveLog.e( tag, "Error calling onComplete for listener " + listener.getClass().getName(), t );
			}
		}
	}

	/**
	 * Caches the value of the incoming <code>token</code> under the given key using the plugin persistence manager
	 */
	protected void cacheToken( String tokenTypeName, String token ) {
		((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().cacheToken( getKeyName(), tokenTypeName, token );
	}

	/**
	 * Retrieves the cached token for the given key from the plugin persistence manager
	 */
	protected String getCachedToken( String tokenTypeName ) {
		// Looks up the token by the pair of this plugin's key name and the type name, the same
		// pair that cacheToken writes.
		return ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().getCachedToken( getKeyName(), tokenTypeName );
	}

	@Override
	public boolean getLastKnownReadiness() {
		return lastKnownReadiness;
	}

	/**
	 * Performs a complete readiness check for the user: the user must be logged in, have a
	 * connected ID for this plugin and a current token, and the token's UID must match the
	 * Rave ID.
	 */
    @Override
	public void checkReadiness(final RaveAuthenticationManager.RaveReadinessListener listener) {
		// Each failing step sets lastKnownReadiness to false and reports false with a null error;
		// only the final UID-match step can pass an error on.
		RaveLog.d( TAG, "Checking readiness of " + getDisplayName() );

		// If they're not logged in they're not logged in
		if ( !MidaLor.isLoggedIn() ) {
			// Not being logged in ends the check before any network fetch.
			RaveLog.d( TAG, "Not ready - not logged in" );
			lastKnownReadiness = false;
			callSafely( TAG, false, listener, null );
			return;
		}

		// We need the current user to check the ID
		final RaveUser user = MidaLor.getCurrentUser();
		if ( user == null ) {
			RaveLog.d( TAG, "Not ready - no user" );
			lastKnownReadiness = false;
			callSafely( TAG, false, listener, null );
			return;
		}

		// Fetch the connect state for this plugin before checking the connected ID and token
		RaveAuthentication.fetchConnectStateOf( getKeyName(), new RaveAuthenticationManager.RaveConnectStateListener() {

			// The success flag, connectId and error from the fetch are ignored; readiness is
			// decided from the user and the token after the fetch completes.
			@Override
			public void onComplete( boolean success, String connectId, RaveException ravePluginException ) {
				// The ready state is not dependent on any error that was encountered here

				// Make sure we can get a connected ID
				String thirdPartyId = getConnectedId( user );
				// With the base getConnectedId, this step always fails when getThirdPartySource()
				// returns null, as it does by default.
				if ( thirdPartyId == null ) {
					RaveLog.d( TAG, "Not ready - no connected ID" );
					lastKnownReadiness = false;
					callSafely( TAG, false, listener, null );
					return;
				}

				// Make sure we have a token for connecting to this service
				if ( getCurrentToken() == null ) {
					RaveLog.d( TAG, "Not ready - no token" );
					lastKnownReadiness = false;
					callSafely( TAG, false, listener, null );
					return;
				}

				// Make sure the token's ID matches the ID that's "current" for this rave ID
				RaveLog.d( TAG, "Checking for UID match" );

				// The default check reports a match at once; an override may finish later, and the
				// readiness listener is called only when it does.
				checkTokenUidMatchesRaveId( new UIDMatchListener() {

					@Override
					public void onCompletion( boolean matches, RaveException ravePluginException ) {
						RaveLog.d( TAG, "Matches = " + matches );

						// Everything is done
						lastKnownReadiness = matches;
						// The UID-match result becomes both the stored readiness and the reported
						// one, together with any error it produced.
						callSafely( TAG, matches, listener, ravePluginException );
					}
				});
			}
		});
	}

	/**
	 * Verifies the current token's UID matches the Rave id. The default implementation sets
	 * matches to true and returns.
	 * @param listener Notifies the SDK as to whether or not the tokens match.
	 */
	protected void checkTokenUidMatchesRaveId(final UIDMatchListener listener)
	{
		// Sets readiness to true before reporting; checkReadiness then stores the same matches
		// value again.
		lastKnownReadiness = true;
		listener.onCompletion( true, null );
	}

	/**
	 * checkReadiness delivers its result only from onCompletion, so an override of
	 * checkTokenUidMatchesRaveId must call it for the readiness listener to hear back.
	 */
	public interface UIDMatchListener
	{
		void onCompletion(boolean matches, RaveException ravePluginException);
	}

	/**
	 * Gets the connected id from the user. Default implementation returns the third party ID when this plugin has a third party source. Plugins can override this method if there is another field that is the connected ID.
	 * @param user
	 * @return the string of the connectId.
	 */
	protected String getConnectedId( RaveUser user ) {
		// Returns the user's third-party ID only when this plugin names a third-party source;
		// otherwise it returns null, which checkReadiness treats as not connected.
		return getThirdPartySource() != null ? user.getThirdPartyId() : null;
	}

	/**
	 * The default implementation simply returns <code>true</code>. Plugins can override this method if the SDK service is only available in certain locations.
	 */
	@Override
	public boolean isServiceAvailable() {
		return true;
	}

	/**
	 * The sync time is saved before the listener is called, so getLastFriendsSyncDate already
	 * shows it inside the callback.
	 */
	@Override
	public void syncFriends( RaveCompletionListener listener ) {
		// Default implementation only records the sync date and notifies the listener
		saveLastFriendsSyncDate();
		callSafely( TAG, listener, null );
	}

	@Override
	public String getCurrentUid() {
		// Default implementation returns null
		return null;
	}

	/**
	 * Stores the flag under "ShouldSyncFriends"; once written, getFriendsSyncState no longer
	 * reports DEFAULT.
	 */
	@Override
	public void setFriendsSyncEnabled( boolean enabled ) {
		((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().savePluginData( getKeyName(), "ShouldSyncFriends", enabled );
	}

	@Override
	public RaveFriendsSyncState getFriendsSyncState() {
		// Three states are possible: no stored key gives DEFAULT, and a stored true or false gives
		// ENABLED or DISABLED.
		boolean friendSyncContainsKey = ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().containsPluginData( getKeyName(), "ShouldSyncFriends" );
		RaveFriendsSyncState friendsSyncState;
		if ( !friendSyncContainsKey ) {
			friendsSyncState = RaveFriendsSyncState.DEFAULT;
		} else {
			friendsSyncState = ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().getPluginDataBoolean( getKeyName(), "ShouldSyncFriends", false ) ? 
					RaveFriendsSyncState.ENABLED : 
					RaveFriendsSyncState.DISABLED;
		}

		return friendsSyncState;
	}

	@Override
	public Date getLastFriendsSyncDate() {
		// Stored epoch milliseconds are read back with -1 as the absent value, so a plugin that
		// has never synced returns null.
		long lastTime = ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().getPluginDataLong( getKeyName(), "LastFriendsSync", -1 );
		return lastTime == -1 ? null : new Date( lastTime );
	}

	/**
	 * Records the current time in epoch milliseconds under "LastFriendsSync", the value
	 * getLastFriendsSyncDate reads.
	 */
	protected void saveLastFriendsSyncDate() {
		((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().savePluginData( getKeyName(), "LastFriendsSync", new Date().getTime() );
	}

	/**
	 * Passes this plugin's key name and the given Rave token to the persistence manager's V2
	 * migration.
	 */
	protected void migrateV2TokenStorage( String raveToken ){
		((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().migrateFromV2( getKeyName(), raveToken );
	}
}
