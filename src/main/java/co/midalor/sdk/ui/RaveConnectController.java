/*
 * Keeps a connect button's state in step with one plugin's connection status. setObserver reports
 * a starting state from the plugin's cached readiness and may start a background readiness check.
 * attemptConnect and attemptDisconnect first report an in-progress state, then report the final
 * state when the asynchronous call completes. Each completion is also forwarded to the optional
 * callback. The observer must be set before these methods run, because they call it directly.
 * disabled becomes true when the plugin is missing, and from then on connect and disconnect do
 * nothing.
 */
package co.midalor.sdk.ui;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAuthenticationManager;

/**
 * Define's the RaveConnectController, which is a controller object that you use to manage a connect button. Contains
 * a state machine and controller logic to transition between those states and keep that button up to date based on a
 * user's connection status with that service provider.
 */
public class RaveConnectController {

	/** Used for debugging. */
	private static final String TAG = "RaveConnectController";

	/** The key of the plugin this controller interacts with. */
	protected String pluginKeyName;

	/** If set to true then the view of this RaveConnectController will automatically update. */
	protected boolean autoUpdate = true;

	/** If set to true then the view of this RaveConnectController should not be seen. */
	protected boolean disabled = false;

	/** The observer's callback. */
	protected RaveConnectStateObserver connectObserver;

	/** Used to know when an attempt has completed and what to do if it has an error. */
	protected RaveCompletionListener callback;

	/** The enum for what status the connect button can be in. */
	public enum ConnectState {
		/** The connect button has been disabled. */
		CONNECT_STATE_DISABLED,

		/** The user is connected to connection specified by the pluginKeyName. */
		CONNECT_STATE_CONNECTED,

		/** The connect button is in the processes of logging-in. */
		CONNECT_STATE_CONNECTING,

		/** The connect button does not have a connection. */
		CONNECT_STATE_DISCONNECTED,

		/** The user is in the process of disconnecting from the connection. */
		CONNECT_STATE_DISCONNECTING
	}

	/**
	 * Creates a RaveConnectController without a pluginKeyName.
	 */
	public RaveConnectController() {
	}

	/**
	 * Creates a RaveConnectController with the specified pluginKeyName.
	 * 
	 * @param pluginKeyName
	 *            This is the pluginKeyName of the connection you want to interact with.
	 */
	public RaveConnectController(String pluginKeyName) {
		this.pluginKeyName = pluginKeyName;
	}

	/**
	 * Creates a RaveConnectController with the specified pluginKeyName and autoUpdate.
	 * 
	 * @param pluginKeyName
	 *            This is the pluginKeyName of the connection you want to interact with.
	 * @param autoUpdate
	 *            This is to determine if the background updates will automatically be preformed
	 */
	public RaveConnectController(String pluginKeyName, boolean autoUpdate) {
		this.pluginKeyName = pluginKeyName;
		this.autoUpdate = autoUpdate;
	}

	/** An observer interface to get notified when the connect button state changes. */
	public interface RaveConnectStateObserver {
		/**
		 * Called when a the ConnectState is changed.
		 * 
		 * @param newState
		 *            The newState that is being changed to.
		 */
		public void onConnectStateChanged(ConnectState newState);
	}

	/**
	 * Sets the observer, which is an observer interface to get notified when the connect button state changes.
	 * 
	 * @param observer
	 *            This is the input observer which is the RaveConnectStateObserver
	 */
	public void setObserver(RaveConnectStateObserver observer) {
		// The previous observer is kept so a background refresh starts only when a different
		// observer is set.
		RaveConnectStateObserver oldObserver = connectObserver;
		connectObserver = observer;
		// A missing plugin reports disabled and sets disabled, and nothing in this class sets it
		// back to false.
		if (MidaLor.authenticationManager.getConnectPlugin(pluginKeyName) == null) {
			if (connectObserver != null) {
				connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISABLED);
			}
			disabled = true;
		} else {
			// The first state comes from the cached readiness, with no network round trip.
			if (connectObserver != null) {
				if (MidaLor.authenticationManager.lastKnownReadinessOf(pluginKeyName)) {
					connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);
				} else {
					connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);
				}
			}
			// For example, setting the same observer twice reports the cached state both times but
			// starts the background check only the first time.
			if (autoUpdate && (observer != null) && (observer != oldObserver)) {
				updateConnectState();
			}
		}
	}

	/**
	 * Attempts to connect the specified pluginKeyName from the CONNECT_STATE_CONNECTING state to the
	 * online service
	 */
	public void attemptConnect() {
		if (!disabled) {
			if (!MidaLor.authenticationManager.lastKnownReadinessOf(pluginKeyName)) {
				// Connecting is reported before the asynchronous call, so the button changes at
				// once.
				connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTING);
				authenticate(new RaveCompletionListener() {
					@Override
					public void onComplete(RaveException exception) {
						if (exception == null) {
							// Success reports connected and any exception reports disconnected;
							// the callback then receives the same exception or null.
							connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);
						} else {
							connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);
						}
						if (callback != null) {
							callback.onComplete(exception);
						}
					}
				});
			} else {
				// Already ready, so connected is reported again and no network call is made.
				connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);
			}
		}
	}

	/**
	 * Disconnects the specified pluginKeyName if it is connected to the online service
	 */
	public void attemptDisconnect() {
		if (!disabled) {
			if (MidaLor.authenticationManager.lastKnownReadinessOf(pluginKeyName)) {
				// Disconnecting is reported first, and the provider is then identified by
				// pluginKeyName.
				connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTING);
				// Need to send name so we know disconnect from who
				MidaLor.authenticationManager.disconnectFrom(pluginKeyName, new RaveCompletionListener() {
					@Override
					public void onComplete(RaveException exception) {
						if (exception != null) {
							// A failed disconnect puts the button back to connected, because the
							// connection is assumed to still stand.
							connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);
						} else {
							connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);
						}
						if (callback != null) {
							callback.onComplete(exception);
						}
					}
				});
			} else {
				// Already not ready, so disconnected is reported with no call.
				connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);
			}
		}

	}

	/** Checks the plugin's readiness and notifies the observer if it has changed. */
	public void updateConnectState() {
		// Readiness is captured before the asynchronous check, so the listener can tell whether it
		// changed.
		final boolean wasReady = MidaLor.isPluginReady(pluginKeyName);
		MidaLor.checkReadinessOf(pluginKeyName, new RaveAuthenticationManager.RaveReadinessListener() {
			@Override
			public void onComplete(boolean isReady, RaveException exception) {
				// Check errors are ignored and the observer hears nothing.
				if (exception == null) {
					// The observer is told only on a change. For example, wasReady false and
					// isReady true reports connected, while true and true reports nothing.
					if (wasReady != isReady) {
						if (isReady) {
							connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);
						} else {
							connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);
						}
					}
				}
			}
		});
	}

	/**
	 * Sets the pluginKeyName, which is the key that maps to the plugin.
	 * 
	 * @param pluginKeyName
	 *            This is the pluginKeyName of the connection you want to interact with.
	 */
	public void setPluginKeyName(String pluginKeyName) {
		this.pluginKeyName = pluginKeyName;
	}

	/**
	 * Sets the callback.
	 * 
	 * @param callback
	 *            This is callback is the input RaveCompletionListener
	 */
	public void setCallback(RaveCompletionListener callback) {
		this.callback = callback;
	}

	/**
	 * Logs in with the plugin when the user is a guest or personalized, otherwise connects to it.
	 */
	public void authenticate(RaveCompletionListener authCallback) {
		// Guests and personalized users log in with the plugin; every other user connects the
		// plugin to the existing account.
		if (MidaLor.isLoggedInAsGuest() || MidaLor.isPersonalized()) {
			MidaLor.loginWith(pluginKeyName, authCallback);
		} else {
			MidaLor.connectTo(pluginKeyName, authCallback);
		}
	}
}
