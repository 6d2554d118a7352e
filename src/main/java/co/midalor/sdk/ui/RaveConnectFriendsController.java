/*
 * Extends the connect button logic to a find friends button. The controller observes its own
 * connect state and turns connect transitions into friend download states for a second observer.
 * Connecting shows downloading. Connected either starts a friend sync or, when sync is already
 * enabled, marks the friends downloaded. Disconnected stops the sync. The downloaded flag follows
 * these results and decides whether attemptGetFriends or attemptForgetFriends does anything.
 * syncFriends and attemptGetFriends call friendsObserver without a null check, so
 * setFriendsObserver is expected first.
 */
package co.midalor.sdk.ui;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;

/**
 * This extends the RaveConnectController, which is a controller object used to manage buttons related to obtaining and
 * removing friends from a third party service. This requires an active connection in order to function. Contains a
 * state machine and controller logic to transition between those states and keep that button up to date based on a
 * user's connection status with that service provider and the status of the friends information relative to the
 * service.
 */
public class RaveConnectFriendsController extends RaveConnectController implements RaveConnectController.RaveConnectStateObserver {

	/** Used for debugging. */
	private static final String TAG = RaveConnectFriendsController.class.getSimpleName();

	/** Sets the observer's callback. */
	private RaveConnectFriendsStateObserver friendsObserver;

	/** Determines whether the SDK downloaded of the user's friends. */
	private boolean downloaded = false;

	/**
	 * Constructor for the RaveConnectFriendsController. Must specify the third party service that you are using.
	 * 
	 * @param pluginKeyName
	 *            This is the third party service that the button relates to.
	 */
	public RaveConnectFriendsController(String pluginKeyName) {
		super(pluginKeyName);
		// This controller becomes its own connect observer. During construction friendsObserver is
		// still null, so the immediate state report can only set disabled. The default autoUpdate
		// may also start a background readiness check here.
		super.setObserver(this);
	}

	/**
	 * Called when a connect state is changed. Sets the friendState accordingly when the connect state is changed.
	 * The friendState can be changed if the ConnectState is changed to disabled, connected, connecting, or disconnected.
	 * 
	 * @param state
	 *            This is the connection state of the ConnectButton.
	 */
	@Override
	public void onConnectStateChanged(ConnectState state) {
		// disabled is set even when no friends observer is attached yet.
		if (state == ConnectState.CONNECT_STATE_DISABLED) {
			disabled = true;
		}
		// Without a friends observer, every state other than disabled is ignored; disconnecting
		// never changes the friends state.
		if (friendsObserver != null) {
			if (state == ConnectState.CONNECT_STATE_CONNECTING) {
				friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADING);
			} else if (state == ConnectState.CONNECT_STATE_CONNECTED) {
				// Connected but not yet syncing means a connect just finished, so the sync starts
				// now; otherwise the friends are already synced and only the progress display is
				// cleared.
				if (!MidaLor.contactsManager.isFriendSyncEnabled(pluginKeyName)) {
					// if it went from connecting to connected we need to sync the friends now
					syncFriends();
				} else {
					MidaLor.getProgress().dismiss();
					downloaded = true;
					friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADED);
				}
			} else if (state == ConnectState.CONNECT_STATE_DISCONNECTED) {

				downloaded = false;

				// Also clears downloaded, but stops the sync only because friendsObserver is
				// non-null at this point.
				removeFriendsFromProvider();
			}
		}
	}

	/** Used to return the state of whether or not the users friendlist were downloaded. */
	public boolean getDownloaded() {
		return downloaded;
	}

	/** Sets the observer, which is the Observer interface to be notified when a state change occurs. */
	public void setFriendsObserver(RaveConnectFriendsStateObserver observer) {
		friendsObserver = observer;
		if (friendsObserver != null) {
			// With no plugin the button is disabled and always shows not downloaded.
			if (MidaLor.authenticationManager.getConnectPlugin(pluginKeyName) == null) {
				disabled = true;
				friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED);
			} else {
				// downloaded is taken from whether friend sync is already enabled for this plugin.
				if (MidaLor.contactsManager.isFriendSyncEnabled(pluginKeyName)) {
					downloaded = true;
					friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADED);
				} else {
					downloaded = false;
					friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED);
				}
				if (autoUpdate) {
					// refresh the connect state in the background
					updateConnectState();
				}
			}
		}
	}

	/**
	 * Removes friends from a plugin, which is used when disconnecting from the service provider and the user needs to
	 * remove friends at the same time.
	 */
	public void removeFriendsFromProvider() {
		// Cleared even with no observer, but the sync is stopped only when an observer is
		// attached.
		downloaded = false;
		if (friendsObserver != null) {
			MidaLor.contactsManager.stopFriendSyncFor(pluginKeyName);
			friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED);
		}
	}

	/** Gets friends of the connected user and associates those local contacts with the Rave social graph. */
	public void syncFriends() {
		// Reports the outcome only in the completion, so the observer sees downloaded or not
		// downloaded after the sync ends.
		MidaLor.contactsManager.startFriendSyncFor(pluginKeyName, new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException exception) {
				// The progress display is dismissed on success and on failure alike.
				MidaLor.getProgress().dismiss();
				if (exception != null) {
					downloaded = false;
					friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED);
				} else {
					downloaded = true;
					friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADED);
				}
			}
		});
	}

	/**
	 * Attempts to get friends for this {@link RaveConnectFriendsController}. If the controller is disabled, then
	 * this will do nothing. If the friends have already been downloaded then this will do nothing. If you are
	 * logged in and the provider is not connected then it will initiate a connect transition. Otherwise
	 * it will attempt to download the friend's lists.
	 */
	public void attemptGetFriends() {
		// For example, after a failed sync downloaded is false, so a second call tries again;
		// after a successful sync it does nothing.
		if (!disabled && !downloaded) {
			// An authenticated user whose plugin is not ready connects first; the connected state
			// then starts the sync through onConnectStateChanged.
			if (MidaLor.isAuthenticated() && !MidaLor.authenticationManager.lastKnownReadinessOf(pluginKeyName)) {
				// if you are logged in but not connected to the provider then
				// you need to connect first and then get the friend info
				attemptConnect();
			} else {
				// sync the friends directly
				friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADING);
				syncFriends();
			}
		}
	}

	/**
	 * Attempts to forget friends for this {@link RaveConnectFriendsController}. If this controller is
	 * disabled, or if friends have not yet been downloaded then this call will do nothing.
	 * If the user is logged in this will initiate disconnect transition. If the user is not logged in we will remove
	 * the lists of friends from the current provider.
	 */
	public void attemptForgetFriends() {
		// Logged in users disconnect, and the disconnected state removes the friends; otherwise
		// the friends are removed directly.
		if (!disabled && downloaded) {
			if (MidaLor.isAuthenticated()) {
				attemptDisconnect();
			} else {
				removeFriendsFromProvider();
			}
		}
	}

	/**
	 * This interface is used to get notified when the RaveConnectFriends state changes. Similar to the Observer
	 * pattern.
	 */
	public interface RaveConnectFriendsStateObserver {
		/** Use to determine what to change the friend state to. */
		public void onFindFriendsStateChanged(RaveFindFriendsState friendsState);
	}

	/**
	 * This is an enum that defines the different states that this connect friends controller can be in.
	 */
	public enum RaveFindFriendsState {

		/** The state which indicates that the button has not downloaded the user's friends. */
		FIND_FRIENDS_STATE_NOT_DOWNLOADED,

		/** The state which indicates that the user's friends are being downloaded. */
		FIND_FRIENDS_STATE_DOWNLOADING,

		/** The state which indicates that the user's friends have been downloaded. */
		FIND_FRIENDS_STATE_DOWNLOADED;
	}
}
