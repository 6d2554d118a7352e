/*
 * Runs login and session recovery as chains of asynchronous actions. Each action reports a
 * ResultState, stateMap picks the action that runs next, and DoneRaveLoginAction ends the chain.
 * The public entry points start chains at different actions: initialize, network change, start,
 * logout, invalid SID and CAL check. While a chain is running, new requests that are not nested
 * wait in actionQueue and run in order after Done. User metadata (raveId, sid, state, logged-out
 * flag and a queued merge) is kept in one private SharedPreferences file, and the cross-app-login
 * (CAL) state in a second one. Every action re-reads and re-saves that metadata, so each step sees
 * the latest stored copy.
 */
package co.midalor.sdk.internal.core.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveAuthenticationManager.RaveCALState;
import co.midalor.sdk.core.RaveToast;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUser.RaveUserState;
import co.midalor.sdk.internal.RaveCrossAppLoginManager;
import co.midalor.sdk.internal.RaveCrossAppLoginManager.CALResult;
import co.midalor.sdk.internal.core.RaveAuthenticationManagerImpl;
import co.midalor.sdk.internal.core.RaveCoreAppDataKeys;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.RaveCoreSupport;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.login.RaveLoginStatusListener;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Gets its Context from RaveCoreSupport through the constructor and setContext. Every preferences
 * read depends on that context being present.
 */
public class RaveLoginSystem extends RaveCoreSupport {
	private static final String TAG = "RaveLoginSystem";

	/**
	 * ResultState is an enumeration type used by RaveLoginAction.ActionComplete
	 */
	interface ResultState {}

	/**
	 * The interface RaveLoginAction is used perform a discrete unit of work that can be stitched together with other RaveLoginAction instances to obtain
	 * complex behavior.  It is invoked by the system using run(RaveLoginAction.ActionComplete).  The RaveLoginSystem will use the resultState provided by
	 * actionComplete to determine which action is to be performed next.
	 */
	interface RaveLoginAction {
		/**
		 * ActionComplete is a future result the RaveLoginAction.run(ActionComplete) will call with an object representing the result state of this action.
		 * The result state is used to tell the RaveLoginSystem which action should be taken next.
		 */
		interface ActionComplete {
			/**
			 * The system's callback expects exactly one call per run. A repeated call is logged
			 * with a stack trace.
			 */
			public void actionComplete(ResultState resultState);
		}

		/**
		 * May call back synchronously or from a later async callback. The next action starts
		 * inside that actionComplete call, so a chain of synchronous actions nests deeper on the
		 * stack with each step.
		 */
		void run(ActionComplete completeCallback);
	}

	/**
	 * Holds an entry action and the listener that should be told when its chain reaches Done.
	 */
	private static class ActionQueueItem {
		RaveLoginAction action;
		RaveCompletionListener listener;
	}

	/**
	 * The metadata file is rewritten by saveMetaUser and clearCache. The static file holds only
	 * the CAL state, so clearing the cache leaves the CAL state untouched.
	 */
	private static final String SHARED_PREFERENCES_NAME = "RaveLoginManager";
	private static final String STATIC_SHARED_PREFERENCES_NAME = "RaveLoginManager.static";
	/**
	 * The CAL state is stored as RaveCALState.ordinal(). Reordering that enum's constants would
	 * change the meaning of values already saved.
	 */
	private static final String STATIC_SHARED_PREFERENCES_CAL_STATE = "co.midalor.sdk.calstate";

	private static final String SHARED_PREF_KEY_IS_LOGGED_OUT = "co.midalor.sdk.isloggedout";
	/**
	 * IS_ANON and IS_PERSONALIZED are only read, as a fallback in getMetaUser when no USERSTATE
	 * entry exists. saveMetaUser never writes them.
	 */
	private static final String SHARED_PREF_KEY_IS_ANON = "co.midalor.sdk.isanon";
	private static final String SHARED_PREF_KEY_RAVEID = "co.midalor.sdk.raveid";
	private static final String SHARED_PREF_KEY_USERNAME = "co.midalor.sdk.username";
	private static final String SHARED_PREF_KEY_USERSTATE = "co.midalor.sdk.userstate";
	private static final String SHARED_PREF_KEY_SID = "co.midalor.sdk.sid";
	private static final String SHARED_PREF_KEY_DISPLAYNAME = "co.midalor.sdk.displayname";
	private static final String SHARED_PREF_KEY_IS_PERSONALIZED = "co.midalor.sdk.ispersonalized";
	/**
	 * Both queued-merge keys must be present for getQueuedMergeItem to report a pending merge.
	 * saveMetaUser and clearCache leave them alone.
	 */
	private static final String SHARED_PREF_KEY_QUEUED_MERGE_UUID = "co.midalor.sdk.queued_merge_uuid";
	private static final String SHARED_PREF_KEY_QUEUED_MERGE_SID = "co.midalor.sdk.queued_merge_sid";

	// stateMap maps the result state reported by each RaveLoginAction to the action that runs next.  Refer to the implementations of the
	// specific RaveLoginAction classes for details about them.  DoneRaveLoginAction ends the chain and lets the next queued action run.
	private HashMap<ResultState, RaveLoginAction> stateMap;

	/**
	 * The action instances are built once and reused by every chain. None has fields of its own,
	 * so per-run data travels only through closures and the outer fields.
	 */
	private RestoreUserAction restoreUser;
	private DeviceIdMigrationAction migrateDeviceId;
	private InferLoginAction inferLogin;
	private CALAction cal;
	private AutoGuestLoginAction autoGuestLogin;
	private CheckSessionAction checkSession;
	private AppDataKeysUpdateAction appDataKeysUpdateStatus;

	/**
	 * Set under the actionQueue lock when a chain starts. It is cleared only when Done finds the
	 * queue empty.
	 */
	private boolean running;
	/**
	 * Set by didLogOut if a chain is in progress at that moment.
	 */
	private boolean logOutWhileRunning;
	private RaveAuthenticationManagerImpl authMgr;
	private RaveCrossAppLoginManager calManager;
	/**
	 * True once the current user's record has been refreshed from the server in this process,
	 * which lets RestoreUserAction skip a refresh. Cleared on logout and when onNewSID's refresh
	 * fails.
	 */
	private boolean haveCurrentUserData;
	private RaveAuthRESTAPI restAPI;
	private ArrayList<ActionQueueItem> actionQueue;
	/**
	 * A raveId picked before the user is registered, by initVolatileRaveId. DoneRaveLoginAction
	 * clears it at the end of every chain.
	 */
	private String temporaryVolatileRaveId;
	/**
	 * While true, AutoGuestLoginAction adopts temporaryVolatileRaveId as the new guest id instead
	 * of minting one. It then clears this flag so the id is used only once.
	 */
	private boolean isVolatileRaveIdPendingRegistration;

	public RaveLoginSystem(Context context, RaveAuthenticationManagerImpl authMgr, RaveAuthRESTAPI restAPI) {
		super(context);
		this.authMgr = authMgr;
		this.restAPI = restAPI;

		this.actionQueue = new ArrayList<ActionQueueItem>();
		this.stateMap = new HashMap<ResultState, RaveLoginAction>();

		restoreUser = new RestoreUserAction();
		migrateDeviceId = new DeviceIdMigrationAction();
		inferLogin = new InferLoginAction();
		cal = new CALAction();
		autoGuestLogin = new AutoGuestLoginAction();
		checkSession = new CheckSessionAction();
		appDataKeysUpdateStatus = new AppDataKeysUpdateAction();
		DoneRaveLoginAction done = new DoneRaveLoginAction();

		// Starts false, so the first RestoreUserAction after construction refreshes the user from
		// the server whenever a sid is stored.
		haveCurrentUserData = false;

		// Example of a first run with nothing stored: NothingToRestore leads to CAL, NoCAL to
		// InferLogin, NoInferData to AutoGuestLogin, MadeGuest to DeviceIdMigration, Done to
		// CheckSession, HaveSession to AppDataKeysUpdate, and Done to the end of the chain.
		stateMap.put(RestoreUserActionResultState.DidRestoreAuthenticatedUser, inferLogin);
		stateMap.put(RestoreUserActionResultState.DidRestoreAnonymousUser, cal);
		stateMap.put(RestoreUserActionResultState.NothingToRestore, cal);
		stateMap.put(RestoreUserActionResultState.DidLogout, autoGuestLogin);
		// A stored raveId without a sid skips CAL and inference. It goes through device-id
		// migration straight to CheckSessionAction, which creates a session for the stored raveId.
		stateMap.put(RestoreUserActionResultState.SessionMissing, migrateDeviceId);

		stateMap.put(CALActionResultState.CALFound, inferLogin);
		stateMap.put(CALActionResultState.NoCAL, inferLogin);
		stateMap.put(CALActionResultState.DidLogout, autoGuestLogin);

		stateMap.put(InferLoginActionResultState.DidInfer, migrateDeviceId);
		stateMap.put(InferLoginActionResultState.NoInferData, autoGuestLogin);
		stateMap.put(InferLoginActionResultState.RecoverableError, autoGuestLogin);
		stateMap.put(InferLoginActionResultState.Offline, autoGuestLogin);
		stateMap.put(InferLoginActionResultState.DidLogout, autoGuestLogin);

		stateMap.put(AutoGuestLoginActionResultState.MadeGuest, migrateDeviceId);
		stateMap.put(AutoGuestLoginActionResultState.Complete, migrateDeviceId);

		// Device-id migration runs before every session check, whichever branch led here.
		stateMap.put(DeviceIdMigrationActionResultState.Done, checkSession);

		stateMap.put(CheckSessionActionResultState.HaveSession, appDataKeysUpdateStatus);
		stateMap.put(CheckSessionActionResultState.Sessionless, done);
		// FatalError is reported only after CheckSessionAction has cleared the cached metadata.
		// AutoGuestLogin then finds no raveId and creates a fresh guest before the chain returns
		// to CheckSession.
		stateMap.put(CheckSessionActionResultState.FatalError, autoGuestLogin);

		stateMap.put(AppDataKeysState.Done, done);

		// Created with the same context. setContext forwards later context changes to it.
		calManager = new RaveCrossAppLoginManager(context);
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		calManager.setContext(context);

		// Probes only while nothing has been recorded. A probe that finds no permission leaves
		// STATE_NONE, so the next setContext probes again. A probe with permission records
		// STATE_ENABLED, which stops further probing here.
		RaveCALState calState = getCALState(); // Only attempt an update while no CAL state has been recorded.
		if (calState == RaveCALState.STATE_NONE) {
			// Passes no raveId and RaveUserState.NONE, because this probe only tests whether
			// permission exists.
			CALResult calData = this.calManager.update(null, RaveUserState.NONE, false);
			if (!calData.noPermission) {
				saveCALState(RaveCALState.STATE_ENABLED);
			}
		}
	}

	public void didInitialize(RaveCompletionListener listener) {
		// Not nested, so if a chain is already running this request waits in actionQueue.
		runRaveLoginAction(restoreUser, listener, false);
	}

	/**
	 * Runs the same chain as initialization, starting from the stored metadata.
	 */
	public void didNetworkChange(RaveCompletionListener listener) {
		runRaveLoginAction(restoreUser, listener, false);
	}

	/**
	 * Starts at AutoGuestLoginAction. When reached from logOutAndClearCache, the stored raveId is
	 * already cleared, so a new guest can be created if auto guest login is enabled.
	 */
	public void didLogOut(RaveCompletionListener listener) {
		if (running) {
			logOutWhileRunning = true;
		}
		MidaLor.getManager().getCachePolicy().onLogout();
		runRaveLoginAction(autoGuestLogin, listener, false);
	}

	/**
	 * Clears the stored sid and then runs CheckSessionAction nested. It starts at once even while
	 * another chain is running, and its Done dequeues the next waiting item as usual.
	 */
	public void invalidSID(RaveCompletionListener listener) {
		RaveMetaUser u = getMetaUser();
		u.setSid(null);
		saveMetaUser(u);
		runRaveLoginAction(checkSession, listener, true);
	}

	/**
	 * Starts at CALAction, which then continues through inference, migration and the session
	 * check.
	 */
	public void checkCAL(RaveCompletionListener listener) {
		runRaveLoginAction(cal, listener, false);
	}

	/**
	 * Returns STATE_NONE without a context and when nothing has been stored yet.
	 */
	public RaveCALState getCALState() {
		SharedPreferences prefs = getStaticSharedPrefs();
		if (prefs != null) {
			return RaveCALState.getState(prefs.getInt(STATIC_SHARED_PREFERENCES_CAL_STATE,
					RaveAuthenticationManager.RaveCALState.STATE_NONE.ordinal()));
		} else {
			return RaveCALState.STATE_NONE;
		}
	}

	/**
	 * Opting back in resets the state to STATE_NONE rather than STATE_ENABLED. The next setContext
	 * probe or CALAction run then decides the state again.
	 */
	public void setCALOptOut(boolean optOut) {
		if (optOut) {
			saveCALState(RaveCALState.STATE_OPTED_OUT);
		} else {
			saveCALState(RaveCALState.STATE_NONE);
		}
	}

	/**
	 * commit() writes synchronously. Without a context nothing is written.
	 */
	private void saveCALState(RaveAuthenticationManager.RaveCALState state) {
		SharedPreferences prefs = getStaticSharedPrefs();
		if (prefs != null) {
			prefs.edit().putInt(STATIC_SHARED_PREFERENCES_CAL_STATE, state.ordinal()).commit();
		}
	}

	/**
	 * Same chain as checkCAL: each start re-reads the cross-app data.
	 */
	public void onStart(RaveCompletionListener listener) {
		runRaveLoginAction(cal, listener, false);
	}

	public boolean hasCurrentUserData() {
		return haveCurrentUserData;
	}

	/**
	 * Lets other code mark the current user as refreshed, which makes RestoreUserAction skip its
	 * server refresh.
	 */
	public void setHasCurrentUserData(boolean has) {
		haveCurrentUserData = has;
	}

	/**
	 * Stores the sid first, then refreshes the current user. On success, if the refreshed raveId
	 * differs from the one before, handleUserChanged runs. Example: previous raveId A and
	 * refreshed B means plugin data is cleared, while A and A means nothing is cleared. The
	 * listener receives the refresh error.
	 */
	public void onNewSID(final String sid, final String pluginKeyName, final boolean merged, final RaveCompletionListener listener) {
		RaveLog.d(TAG, "onNewSID " + sid);
		RaveMetaUser u = getMetaUser();
		u.setSid(sid);
		saveMetaUser(u);

		// Captured before updateCurrent so it can be compared with the user the refresh installs.
		final String lastRaveID =  (MidaLor.getCurrentUser() == null ? null : MidaLor.getCurrentUser().getRaveId());

		MidaLor.usersManager.updateCurrent(new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException error) {
				if (error != null) {
					haveCurrentUserData = false;
				} else {
					haveCurrentUserData = true;
					// TextUtils.equals treats two nulls as equal, so a refresh that leaves both
					// ids null is not counted as a change.
					if (!TextUtils.equals(MidaLor.getCurrentUser().getRaveId(), lastRaveID)) {
						handleUserChanged(pluginKeyName, merged);
					}
				}

				if (listener != null) {
					listener.onComplete(error);
				}
			}
		});
	}

	public void onUserUpdated(User user, RaveCompletionListener listener) {
		RaveMetaUser u = getMetaUser();

		// Must run before updateMetaUser, because it compares the stored metadata with the
		// incoming record.
		boolean didStateChange = this.checkForUserStateChange(user, u);
		updateMetaUser(u, user);
		saveMetaUser(u);

		// A logged-out user's identity is not written to the cross-app login data.
		if (!u.didLogOut()) {
			calManager.save(user.getUsername(), user.getUuid(), getAccountState(user.getState()));
		}

		// LOGGED_IN fires only when checkForUserStateChange found a change, not on every update.
		if (didStateChange) {
			((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(
					RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);
		}

		if (listener != null) {
			listener.onComplete(null);
		}
	}

	/**
	 * True in two cases: the stored metadata had no raveId and the record now has a uuid, or the
	 * stored state was ANONYMOUS and the record's state string is exactly "authenticated".
	 * Example: stored ANONYMOUS and incoming "authenticated" gives true. Stored AUTHENTICATED and
	 * incoming "personalized" gives false. The string comparison is case-sensitive.
	 */
	public boolean checkForUserStateChange(final User user, final RaveMetaUser metaUser) {
		boolean result = false;
		RaveLog.d(TAG, "onUserUpdated meta=" + metaUser.getState() + " user=" + user.getState());
		boolean didCreateUuid = metaUser.getRaveId() == null && user.getUuid() != null;
		boolean didWasAnonThenAuthenticated = metaUser.getState() == RaveUserState.ANONYMOUS && user.getState() != null &&
				user.getState().equals("authenticated");

		if (didCreateUuid || didWasAnonThenAuthenticated) {
			result = true;
		}

		return result;
	}

	/**
	 * Only clears the stored sid and starts no chain. The next CheckSessionAction will create a
	 * new session.
	 */
	public void onSIDDeleted(RaveCompletionListener listener) {
		RaveMetaUser u = getMetaUser();
		u.setSid(null);
		saveMetaUser(u);
		if (listener != null) {
			listener.onComplete(null);
		}
	}

	/**
	 * The logged-out flag is saved before clearCache because clearCache keeps only that flag in
	 * the fresh metadata. LOGGED_OUT fires before the logout chain starts.
	 */
	public void logOutAndClearCache(RaveCompletionListener listener) {
		RaveMetaUser u = getMetaUser();
		u.setDidLogOut(true);
		saveMetaUser(u);
		clearCache(false);
		haveCurrentUserData = false;
		((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(
				RaveLoginStatusListener.RaveLoginStatus.LOGGED_OUT, null);
		didLogOut(listener);
	}

	/**
	 * Replaces all stored metadata with an empty RaveMetaUser that keeps only the logged-out flag,
	 * which drops raveId, sid, names and state. The CAL state and any queued merge are not
	 * touched. When preserveTokens is false, all plugin persistence is also cleared.
	 */
	public void clearCache(boolean preserveTokens) {
		RaveMetaUser oldUser = getMetaUser();
		saveMetaUser(new RaveMetaUser(oldUser.didLogOut()));
		if (!preserveTokens) {
			authMgr.getPluginPersistenceManager().clear();
		}
	}

	/**
	 * When merged is true no plugin data is cleared. Otherwise only the data stored under
	 * pluginKeyName survives. The cache policy is reset in both cases.
	 */
	private void handleUserChanged(String pluginKeyName, boolean merged) {
		RaveLog.d(TAG, "User changed");
		if (!merged) {
			authMgr.getPluginPersistenceManager().clearExcept(pluginKeyName);
		}
		MidaLor.getManager().getCachePolicy().resetForNewUser();
	}

	/**
	 * The check of running and its setting happen under one lock, so two callers cannot both start
	 * chains. Example: while a chain runs, checkCAL appends its item here. When the running chain
	 * reaches Done, its own listener fires first and then the CAL chain starts with checkCAL's
	 * listener. A nested call skips the queue and starts at once.
	 */
	public void runRaveLoginAction(RaveLoginAction action, RaveCompletionListener listener, boolean runAsNestedAction) {
		synchronized (actionQueue) {
			if (running && !runAsNestedAction) {
				ActionQueueItem item = new ActionQueueItem();
				item.action = action;
				item.listener = listener;
				actionQueue.add(item);
				return;
			}
			running = true;
		}
		runNextRaveLoginAction(action, listener);
	}

	/**
	 * Every step gets a fresh callback. Results other than Done look up the next action and
	 * recurse with the same listener, so a chain's listener fires once, at Done, and always
	 * receives null.
	 */
	private void runNextRaveLoginAction(final RaveLoginAction action, final RaveCompletionListener listener) {
		running = true;
		action.run(new RaveLoginAction.ActionComplete() {
			private boolean completeCalled;

			public void actionComplete(ResultState resultState) {
				if (completeCalled) {
					RaveLog.e(TAG, "Invalid state action - actionComplete already called!", new Exception());
				}

				completeCalled = true;
				// The finished chain's listener is notified before the next queued chain starts.
				if (resultState == DoneActionResultState.Done) {
					if (listener != null) {
						listener.onComplete(null);
					}
					ActionQueueItem nextItem = null;

					// Popping an item and clearing running share this lock with the enqueue check.
					// Any request queued while running is true is therefore picked up by some
					// Done.
					synchronized (actionQueue) {
						if (actionQueue.size() > 0) {
							nextItem = actionQueue.remove(0);
						} else {
							running = false;
						}
					}

					if (nextItem != null) {
						runNextRaveLoginAction(nextItem.action, nextItem.listener);
					}
				} else {
					RaveLog.d(TAG, action.getClass().getSimpleName() + " returned result " + resultState);

					RaveLoginAction nextRaveLoginAction;
					// Keys are enum constants, so DoneActionResultState.Done,
					// DeviceIdMigrationActionResultState.Done and AppDataKeysState.Done are
					// separate keys despite the same name. Only the first one ends a chain.
					nextRaveLoginAction = stateMap.get(resultState);

					if (nextRaveLoginAction == null) {
						System.out.println("Next RaveLoginAction is null - wtf!");
					} else {
						runNextRaveLoginAction(nextRaveLoginAction, listener);
					}
				}
			}
		});
	}

	/**
	 * Ends every chain. Clearing the volatile raveId here limits it to a single chain.
	 */
	private class DoneRaveLoginAction implements RaveLoginAction {
		public void run(ActionComplete completeCallback) {
			// running is cleared once the queue is found empty after this result. The volatile
			// raveId only lives for one chain.
			temporaryVolatileRaveId = null;
			RaveLog.d(TAG, "Done");
			if (logOutWhileRunning) {}
			completeCallback.actionComplete(DoneActionResultState.Done);
		}
	}

	enum DoneActionResultState implements ResultState {
		Done;
	}
	
	enum RestoreUserActionResultState implements ResultState {
		DidRestoreAuthenticatedUser, DidRestoreAnonymousUser, NothingToRestore, SessionMissing, DidLogout;
	}

	/**
	 * Classifies the stored metadata. With no raveId it reports NothingToRestore. Online without
	 * fresh data, a missing sid gives SessionMissing; otherwise the current user is refreshed
	 * before classifying. Offline, LOGGED_IN fires from cached data. The welcome toast is shown
	 * only for users that are not anonymous.
	 */
	private class RestoreUserAction implements RaveLoginAction {
		public void run(final ActionComplete complete) {
			RaveMetaUser user = getMetaUser();
			if (user.getRaveId() == null) {
				complete.actionComplete(RestoreUserActionResultState.NothingToRestore);
				return;
			}

			if (!haveCurrentUserData) {
				RaveLog.d(TAG, "Do not have current user data");
				if (!MidaLor.isOfflineMode()) {
					if (user.getSid() == null) {
						complete.actionComplete(RestoreUserActionResultState.SessionMissing);
						return;
					}
					MidaLor.usersManager.updateCurrent(new RaveCompletionListener() {
						public void onComplete(RaveException error) {
							// Set and LOGGED_IN fired even when the refresh returned an error, so
							// a failed refresh is not retried by later restores.
							haveCurrentUserData = true;
							// Reads the stored metadata again rather than reusing the copy taken
							// before the refresh.
							RaveMetaUser user = getMetaUser();
							((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(
									RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);
							RaveLog.d(TAG, "User state is " + user.getState());
							if (user.getState() != RaveUserState.ANONYMOUS) {
								RaveToast.showWelcomeToast(getContext(), false);
							}
							if (user.didLogOut()) {
								complete.actionComplete(RestoreUserActionResultState.DidLogout);
							} else if (user.getState() == RaveUserState.AUTHENTICATED) {
								complete.actionComplete(RestoreUserActionResultState.DidRestoreAuthenticatedUser);
							} else {
								complete.actionComplete(RestoreUserActionResultState.DidRestoreAnonymousUser);
							}
						}
					});
					return;
				} else {
					((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(
							RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);
					if (user.getState() != RaveUserState.ANONYMOUS) {
						RaveToast.showWelcomeToast(getContext(), false);
					}
				}
			} else {
				RaveLog.d(TAG, "Have current user data");
			}

			// The logged-out flag takes precedence over the state. PERSONALIZED and NONE fall into
			// the anonymous branch. Example: a PERSONALIZED user who has not logged out gets
			// DidRestoreAnonymousUser, which leads to CALAction.
			if (user.didLogOut()) {
				complete.actionComplete(RestoreUserActionResultState.DidLogout);
			} else if (user.getState() == RaveUserState.AUTHENTICATED) {
				complete.actionComplete(RestoreUserActionResultState.DidRestoreAuthenticatedUser);
			} else {
				complete.actionComplete(RestoreUserActionResultState.DidRestoreAnonymousUser);
			}
		}
	}

	
	enum DeviceIdMigrationActionResultState implements ResultState {
		Done;
	}

	/**
	 * Does nothing without a stored session. When an old device id exists, it registers the
	 * current id and then the old one, one after the other. An error from the first registration
	 * is ignored. It always reports Done, so migration never stops the chain.
	 */
	private class DeviceIdMigrationAction implements RaveLoginAction {
		public void run(final ActionComplete complete) {
			RaveMetaUser metaUser = getMetaUser();
			if (metaUser == null || metaUser.getSid() == null) {
				complete.actionComplete(DeviceIdMigrationActionResultState.Done);
			} else {
				String deviceId = MidaLor.getManager().getDeviceIdManager().getDeviceId();
				final String oldDeviceId = MidaLor.getManager().getDeviceIdManager().getOldDeviceId();

				if (oldDeviceId != null) {
					((RaveCoreAuthentication) MidaLor.authenticationManager).registerDeviceId(deviceId, new RaveCompletionListener() {
						public void onComplete(RaveException error) {
							((RaveCoreAuthentication) MidaLor.authenticationManager).registerDeviceId(oldDeviceId, new RaveCompletionListener() {
								@Override
								public void onComplete(RaveException error) {
									boolean hadNoNetwork = false;
									if (error instanceof RaveNoNetworkException) {
										hadNoNetwork = true;
									}
									// A no-network failure leaves the upgrade incomplete, so the
									// old id is still present and the two registrations are
									// attempted again on a later chain.
									if (!hadNoNetwork) {
										MidaLor.getManager().getDeviceIdManager().completeDeviceIdUpgrade();
									}
									complete.actionComplete(DeviceIdMigrationActionResultState.Done);
								}
							});
						}
					});
				} else {
					complete.actionComplete(DeviceIdMigrationActionResultState.Done);
				}
			}
		}
	}

		
	enum InferLoginActionResultState implements ResultState {
		DidInfer, NoInferData, RecoverableError, Offline, DidLogout;
	}

	/**
	 * Tries each connect plugin in turn to turn migratable third-party token data into a session.
	 * Success is judged by MidaLor.isAuthenticated() afterwards, not by the callback error.
	 */
	private class InferLoginAction implements RaveLoginAction {
	
		
		/**
		 * The order of checks matters. Example: offline with no plugin holding migratable data
		 * gives NoInferData, not Offline, and a logged-out user is checked only when online with
		 * plugin data. All three of these results lead to AutoGuestLogin.
		 */
		public void run(final ActionComplete complete) {
			if (!areRaveConnectPluginAttemptsAvailable()) {
				complete.actionComplete(InferLoginActionResultState.NoInferData);
			} else if (MidaLor.isOfflineMode()) {
				complete.actionComplete(InferLoginActionResultState.Offline);
			} else {
				if (getMetaUser().didLogOut()) {
					complete.actionComplete(InferLoginActionResultState.DidLogout);
				} else {
					// The iterator is passed through the recursive attempts, so each plugin is
					// visited at most once per run.
					Iterator<? extends Object> pluginIterator = authMgr.getConnectPlugins().iterator();
					attemptInferredLogin(pluginIterator, new RaveCompletionListener() {
						public void onComplete(RaveException error) {
							// The progress indicator is dismissed whatever the outcome. Only the
							// global authenticated flag decides between DidInfer and
							// RecoverableError.
							MidaLor.getProgress().dismiss();
							if (MidaLor.isAuthenticated()) {
								complete.actionComplete(InferLoginActionResultState.DidInfer);
							} else {
								complete.actionComplete(InferLoginActionResultState.RecoverableError);
							}
						}
					});
				}
			}
		}

		/**
		 * True if any registered connect plugin reports migratable token data. It decides whether
		 * an inference attempt is made at all.
		 */
		private boolean areRaveConnectPluginAttemptsAvailable() {
			Collection<RaveConnectPlugin> plugins = (Collection<RaveConnectPlugin>) MidaLor.authenticationManager.getConnectPlugins();
			for (RaveConnectPlugin provider : plugins) {
				if (provider.hasMigratableTokenData()) {
					return true;
				}
			}
			return false;
		}

		
		private void attemptInferredLogin(final Iterator<? extends Object> pluginIterator, final RaveCompletionListener listener) {
			// Calls next() without checking hasNext(). Callers reach here only after hasNext() or
			// after run found a plugin with migratable data.
			final RaveConnectPlugin plugin = (RaveConnectPlugin) pluginIterator.next();
	
			// Plugins with nothing to migrate, or that already hold a current token, are skipped.
			if (!plugin.hasMigratableTokenData() || plugin.getCurrentToken() != null) {
				attemptInferredDoNextOrDone(pluginIterator, listener);
			} else {
				// If the import policy declines, the whole search ends with a null error and the
				// remaining plugins are not tried.
				if (!authMgr.getTokenImportPolicyFor(plugin.getKeyName()).shouldImportToken(plugin.getKeyName())) {
					if (listener != null) {
						listener.onComplete(null);
					}
				} else {
					RaveLog.d(TAG, "Attempting token migration for " + plugin.getDisplayName());
					plugin.attemptTokenMigration(new RaveCompletionListener() {
						public void onComplete(RaveException error) {
							RaveLog.d(TAG, "Token migration complete for " + plugin.getDisplayName());
							if (error != null) {
								// A failed migration clears that plugin's stored data before the
								// next plugin is tried.
								authMgr.getPluginPersistenceManager().clearPluginData(plugin.getKeyName());
								attemptInferredDoNextOrDone(pluginIterator, listener);
							} else if (plugin.getCurrentToken() != null) {
								// A plugin that now holds a token ends the search. The listener
								// gets null whatever the post-import action returns.
								authMgr.getTokenImportPolicyFor(plugin.getKeyName()).performPostImportAction(plugin.getKeyName(), new RaveCompletionListener() {
									public void onComplete(RaveException error) {
										if (error == null) {
											RaveLog.d(TAG, "Successfully inferred login with " + plugin.getDisplayName());
										}
										if (listener != null) {
											listener.onComplete(null);
										}
									}
								});
							} else {
								attemptInferredDoNextOrDone(pluginIterator, listener);
							}
						}
					});
				}
			}
		}

		/**
		 * Running out of plugins reports an exception. run ignores its content and checks the
		 * authenticated flag instead.
		 */
		private void attemptInferredDoNextOrDone(Iterator<? extends Object> pluginIterator, final RaveCompletionListener listener) {
			if (pluginIterator.hasNext()) {
				attemptInferredLogin(pluginIterator, listener);
			} else {
				if (listener != null) {
					listener.onComplete(new RaveException("No plugins could create a session"));
				}
			}
		}
	}
	
	
	enum CheckSessionActionResultState implements ResultState {
		HaveSession, Sessionless, FatalError;
	}

	/**
	 * A queued merge is processed first, and the main session check runs whatever the merge
	 * outcome.
	 */
	private class CheckSessionAction implements RaveLoginAction {

		public void run(final ActionComplete complete) {
			if (getQueuedMergeItem() != null) {
				processQueuedMergeRequest(new RaveCompletionListener() {
					public void onComplete(RaveException error) {
						runMainLogic(complete);
					}
				});
			} else {
				runMainLogic(complete);
			}
		}

		/**
		 * With no raveId, or offline with no sid, it reports Sessionless. An existing sid gives
		 * HaveSession. Otherwise it creates a session for the stored raveId with no username.
		 * Success goes through onNewSID and always reports HaveSession. Error code 700 wipes the
		 * cache and CAL data and gives FatalError. Other errors retry as a guest for anonymous
		 * users, or try plugins for the rest.
		 */
		private void runMainLogic(final ActionComplete complete) {
			// The callbacks below use this snapshot's raveId and state, even if the stored
			// metadata changes meanwhile.
			final RaveMetaUser u = getMetaUser();
			if (u.getRaveId() == null) {
				complete.actionComplete(CheckSessionActionResultState.Sessionless);
			} else if (u.getSid() != null) {
				complete.actionComplete(CheckSessionActionResultState.HaveSession);
			} else {
				if (MidaLor.isOfflineMode()) {
					complete.actionComplete(CheckSessionActionResultState.Sessionless);
					return;
				}

				restAPI.createSession(null, u.getRaveId(), new RaveAuthRESTAPI.AuthSidListener() {
					public void onComplete(String sid, RaveException error) {
						if (error == null) {
							onNewSID(sid, null, false, new RaveCompletionListener() {
								public void onComplete(RaveException error2) {
									// HaveSession is reported even if onNewSID's user refresh
									// failed, because the sid is already stored.
									complete.actionComplete(CheckSessionActionResultState.HaveSession);
								}
							});
						} else {
							if (error.getErrorCode() == 700) {
								clearCache(false);
								calManager.clearCALData();
								complete.actionComplete(CheckSessionActionResultState.FatalError);
							} else {
								if (u.getState() == RaveUserState.ANONYMOUS) {
									authMgr.loginAsGuest(u.getRaveId(), new RaveCompletionListener() {
										public void onComplete(RaveException error) {
											if (error == null) {
												complete.actionComplete(CheckSessionActionResultState.HaveSession);
											} else {
												complete.actionComplete(CheckSessionActionResultState.Sessionless);
											}
										}
									});
								} else {
									Iterator<? extends Object> pluginIterator = authMgr.getConnectPlugins().iterator();
									if (pluginIterator.hasNext()) {
										recoverSessionUsingPlugin(pluginIterator, new RaveCompletionListener() {
											public void onComplete(RaveException error) {
												if (error == null) {
													complete.actionComplete(CheckSessionActionResultState.HaveSession);
												} else {
													complete.actionComplete(CheckSessionActionResultState.Sessionless);
												}
											}
										});
									} else {
										complete.actionComplete(CheckSessionActionResultState.Sessionless);
									}
								}
							}
						}
					}
				});
			}
		}

		/**
		 * A plugin is usable only with a current token and either an auth key or a third-party
		 * source. The first usable plugin's attempt decides the result, and later plugins are not
		 * tried even if it fails.
		 */
		private void recoverSessionUsingPlugin(final Iterator<? extends Object> pluginIterator, final RaveCompletionListener listener) {
			final RaveConnectPlugin plugin = (RaveConnectPlugin) pluginIterator.next();
			if (plugin.getCurrentToken() == null || (plugin.getRaveAuthKey() == null && plugin.getThirdPartySource() == null)) {
				recoverSessionsDoNextOrDone(pluginIterator, listener);
			} else {
				authMgr.attemptCreateSessionWithRegisterFallback(plugin, true, listener);
			}
		}
		
		private void recoverSessionsDoNextOrDone(Iterator<? extends Object> pluginIterator, final RaveCompletionListener listener) {
			if (pluginIterator.hasNext()) {
				recoverSessionUsingPlugin(pluginIterator, listener);
			} else {
				if (listener != null) {
					listener.onComplete(new RaveException("No plugins could create a session"));
				}
			}
		}

		/**
		 * Only called after an item was found. With no item the listener is never invoked.
		 * Offline, it reports success and keeps the merge queued.
		 */
		private void processQueuedMergeRequest(final RaveCompletionListener listener) {
			MergeItem item = getQueuedMergeItem();
			if (item != null) {
				if (MidaLor.isOfflineMode()) {
					if (listener != null) { // The merge stays queued and is retried on a later pass.
						listener.onComplete(null);
					}
				} else {
					mergeWithFallback(item.uuid, item.sid, new RaveAuthRESTAPI.AuthMergeListener() {
						public void onComplete(String raveID, RaveException error) {
							if (error instanceof RaveNoNetworkException) { // Keep the queued merge for a later retry.
								if (listener != null) {
									listener.onComplete(error);
								}
							} else { // Either we didn't have a network error or we shouldn't bother re-queueing it
								// Any outcome other than no-network clears the queued merge, so a
								// merge the server rejects is not retried.
								queueMergeItem(null, null);
								if (listener != null) {
									listener.onComplete(error);
								}
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Argument order is sid, then uuid. Passing nulls removes both keys, because putString with
	 * null removes an entry.
	 */
	private void queueMergeItem(String sid, String uuid) {
		getSharedPrefs().edit().putString(SHARED_PREF_KEY_QUEUED_MERGE_SID, sid).putString(SHARED_PREF_KEY_QUEUED_MERGE_UUID, uuid).commit();
	}
	
	/**
	 * A pair with either value missing counts as nothing queued.
	 */
	private MergeItem getQueuedMergeItem() {
		String sid = getSharedPrefs().getString(SHARED_PREF_KEY_QUEUED_MERGE_SID, null);
		String uuid = getSharedPrefs().getString(SHARED_PREF_KEY_QUEUED_MERGE_UUID, null);
		
		MergeItem item = null;
		if (sid != null && uuid != null) {
			item = new MergeItem();
			item.sid = sid;
			item.uuid = uuid;
		}
		return item;
	}
	
	private class MergeItem {
		private String sid;
		private String uuid;
	}

	enum AutoGuestLoginActionResultState implements ResultState {
		MadeGuest, Complete;
	}

	/**
	 * Does nothing if auto guest login is disabled or a raveId is already stored. Otherwise it
	 * saves an ANONYMOUS identity and a minimal current user locally. Online, it then registers
	 * through loginAsGuest. It fires LOGGED_IN and reports MadeGuest even if that login fails.
	 */
	private class AutoGuestLoginAction implements RaveLoginAction {

		public void run(final ActionComplete complete) {
			if (!RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin)) {
				complete.actionComplete(AutoGuestLoginActionResultState.Complete);
			} else {
				if (getMetaUser().getRaveId() != null) {
					complete.actionComplete(AutoGuestLoginActionResultState.Complete);
				} else {
					// Only the logged-out flag carries over. A guest made after a logout still has
					// that flag set, so later RestoreUser, CAL and inference passes report
					// DidLogout until authentication clears it.
					final RaveMetaUser u = new RaveMetaUser(getMetaUser().didLogOut());

					if (temporaryVolatileRaveId != null && isVolatileRaveIdPendingRegistration) {
						u.setRaveId(temporaryVolatileRaveId);
						isVolatileRaveIdPendingRegistration = false;
					} else {
						u.setRaveId(RaveAuthenticationManagerImpl.createUUID());
					}

					u.setState(RaveUserState.ANONYMOUS);
					saveMetaUser(u);
					User user = new User();
					user.setUuid(u.getRaveId());
					user.setUsernameState("anonymous");
					user.setState("anonymous");
					saveToCurrentUser(user, null, true);
					
					if (MidaLor.isOfflineMode()) {
						((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(
								RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);
						complete.actionComplete(AutoGuestLoginActionResultState.MadeGuest);
					} else {
						authMgr.loginAsGuest(u.getRaveId(), new RaveCompletionListener() {
							public void onComplete(RaveException error) {
								((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(
										RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);
								complete.actionComplete(AutoGuestLoginActionResultState.MadeGuest);
							}
						});
					}
				}
			}
		}
	}
	
	enum CALActionResultState implements ResultState {
		CALFound, NoCAL, DidLogout;
	}

	/**
	 * Reports DidLogout for a logged-out user. Otherwise it asks calManager for cross-app data.
	 * Without permission it reports NoCAL. With permission it reports NoCAL if there is no uuid,
	 * CALFound if no new sid is needed, and otherwise obtains a session (merging first when
	 * required) and adopts the CAL identity.
	 */
	private class CALAction implements RaveLoginAction {

		public void run(final ActionComplete complete) {
			if (getMetaUser().didLogOut()) {
				complete.actionComplete(CALActionResultState.DidLogout);
			} else {
				// A previously missing permission makes this a deferred CAL update.
				final RaveMetaUser user = getMetaUser();
				RaveCALState lastCALState = getCALState();
				// Example: an earlier run recorded STATE_NO_PERMISSION, so this update is
				// deferred. shouldMergeBeforeCreatingSession then considers a merge even when the
				// CAL account is anonymous.
				final boolean deferred = (lastCALState == RaveCALState.STATE_NO_PERMISSION);
				
				final CALResult calData = calManager.update(user.getRaveId(), user.getState(), deferred);
				
				if (calData.noPermission) { // We haven't asked permission yet or we lost permission.
					// An opt-out is never overwritten by STATE_NO_PERMISSION.
					if (lastCALState != RaveCALState.STATE_OPTED_OUT) {
						saveCALState(RaveCALState.STATE_NO_PERMISSION);
					}
					complete.actionComplete(CALActionResultState.NoCAL);
				} else {
					if (RaveSettings.getAsBoolean(RaveSettings.General.AutoCrossAppLogin)) {
						// Recorded only when the AutoCrossAppLogin setting is on. With it off, the
						// state stays as it was.
						if (lastCALState != RaveCALState.STATE_ENABLED) {
							saveCALState(RaveCALState.STATE_ENABLED);
						}
					}
					if (calData.uuid == null) {										// We have permission, but there is no CAL data.
						complete.actionComplete(CALActionResultState.NoCAL);
					} else if (!calData.needsNewSID) {								// We have permission and we already have a valid SID.
						complete.actionComplete(CALActionResultState.CALFound);
					} else {														// We have permission NEED an SID.
						final RaveAuthRESTAPI.AuthSidListener authSidListener = new RaveAuthRESTAPI.AuthSidListener() {
							public void onComplete(final String sid, RaveException error) {
								// Only error code 401 rejects the CAL identity. Any other outcome
								// adopts it, including the synthetic no-network error with a null
								// sid from the merge path. A null sid is later filled by
								// CheckSessionAction after the chain passes through InferLogin and
								// migration.
								if (error != null && error.getErrorCode() == 401) {
									complete.actionComplete(CALActionResultState.NoCAL);
								} else {
									// Replaces the stored metadata with the CAL identity, with the
									// logged-out flag false and no display name until the refresh
									// below.
									final RaveMetaUser metaUser = createMetaUser(calData);
									metaUser.setSid(sid);
									saveMetaUser(metaUser);
									// Store a minimal User built from the CAL data as the current user.
									User user = new User();
									user.setDisplayName(metaUser.getDisplayName());
									user.setUsername(metaUser.getUsername());
									user.setUuid(metaUser.getRaveId());
									saveToCurrentUser(user, null, true);
								
									if (!MidaLor.isOfflineMode()) {
										MidaLor.usersManager.updateCurrent(new RaveCompletionListener() {
											public void onComplete(RaveException error) {
												if (error == null) {
													haveCurrentUserData = true;
													RaveUser user = MidaLor.getCurrentUser();
													if (user != null) {
														updateMetaUser(metaUser, user);
														saveMetaUser(metaUser);
														((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(
																RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);
														if (metaUser.getState() != RaveUserState.ANONYMOUS) {
															RaveToast.showWelcomeToast(getContext(), true);
														}
													}
												}
												// CALFound is reported even if the refresh failed.
												// The stored CAL identity stays in place in that
												// case.
												complete.actionComplete(CALActionResultState.CALFound);
											}
										});
									} else {
										((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(
												RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);
										complete.actionComplete(CALActionResultState.CALFound);
									}
								}
							}
						};
						
						if (shouldMergeBeforeCreatingSession(calData, deferred)) {
							if (MidaLor.isOfflineMode()) {
								// Offline, the merge of the current session into the CAL account
								// is queued for CheckSessionAction, and the identity is adopted
								// without a sid.
								queueMergeItem(getMetaUser().getSid(), calData.uuid);
								authSidListener.onComplete(null, new RaveNoNetworkException("No network"));
							} else {
								mergeWithFallback(calData.uuid, null, new RaveAuthRESTAPI.AuthMergeListener() {
									public void onComplete(String raveID, RaveException error) {
										if (error != null) {
											RaveLog.d(TAG, "Got an exception while trying to merge " + error.getMessage(), error);
											if (error instanceof RaveNoNetworkException) {
												queueMergeItem(getMetaUser().getSid(), calData.uuid);
												authSidListener.onComplete(null, new RaveNoNetworkException("No network"));
												return;
											}
										} else {
											RaveLog.d(TAG, "Merged into uuid " + raveID);
										}
										// Errors other than no-network are only logged, and the
										// session is still created for the CAL account.
										createSessionWithFallback(calData.username, calData.uuid, authSidListener);
									}
								});
							}
						} else {
							createSessionWithFallback(calData.username, calData.uuid, authSidListener);
						}
					}
				}
			}
		}
		
		/**
		 * A merge is considered only when the update is deferred or the CAL account is not
		 * anonymous. It then requires the stored user to have a sid and a raveId and not be
		 * AUTHENTICATED. Example: a guest with a session meeting an authenticated CAL account
		 * gives true. An authenticated stored user gives false.
		 */
		private boolean shouldMergeBeforeCreatingSession(CALResult calData, boolean deferred) {
			if (deferred || !calData.isAnonymous) {
				final RaveMetaUser metaUser = getMetaUser();
				String oldUserUUID = metaUser.getRaveId();
				boolean wasNonAuth = (metaUser.getState() != RaveUserState.AUTHENTICATED);
				boolean alreadyLoggedIn = (metaUser.getSid() != null);
				return (alreadyLoggedIn && oldUserUUID != null && wasNonAuth);
			}
			return false;
		}
		
		/**
		 * With an old device id, it first uses the createSession overload without a device id and
		 * retries with the old id only on error code 403. Without an old id, it passes the current
		 * device id directly.
		 */
		private void createSessionWithFallback(final String username, final String uuid, final RaveAuthRESTAPI.AuthSidListener authSidListener) {
			final String deviceId = MidaLor.getManager().getDeviceIdManager().getDeviceId();
			final String oldDeviceId = MidaLor.getManager().getDeviceIdManager().getOldDeviceId();

			if (oldDeviceId != null) {
				restAPI.createSession(username, uuid, new RaveAuthRESTAPI.AuthSidListener() {
					public void onComplete(String sid, RaveException error) {
						if (error != null && error.getErrorCode() == 403) {
							restAPI.createSession(username, uuid, oldDeviceId, authSidListener);
						} else {
							authSidListener.onComplete(sid, error);
						}
					}
				});
			} else {
				restAPI.createSession(username, uuid, deviceId, authSidListener);
			}
		}
	}

	
	enum AppDataKeysState implements ResultState {
		Done;
	}
	
	/**
	 * Reports Done whatever the status update returns, so errors here never change the chain.
	 */
	public class AppDataKeysUpdateAction implements RaveLoginAction {
		public void run(final ActionComplete complete) {
			((RaveCoreAppDataKeys) MidaLor.appDataKeysManager).updateStatus(new RaveCompletionListener() {
				public void onComplete(RaveException error) {
					complete.actionComplete(AppDataKeysState.Done);
				}
			});
		}
	}	
	
	/**
	 * Case-sensitive mapping. Null and unknown strings give NONE. Example: "Authenticated" gives
	 * NONE, while getMetaUser's stored-state parsing ignores case.
	 */
	public RaveUserState getAccountState(String accountState) {

		if (accountState == null) {
			return RaveUserState.NONE;
		}

		if (accountState.equals("anonymous")) {
			return RaveUserState.ANONYMOUS;
		} else if (accountState.equals("authenticated")) {
			return RaveUserState.AUTHENTICATED;
		} else if (accountState.equals("personalized")) {
			return RaveUserState.PERSONALIZED;
		}

		return RaveUserState.NONE;
	}

	/**
	 * Returns a new object on every call, built from preferences, so changes are kept only through
	 * saveMetaUser. Without a context it returns an empty RaveMetaUser. Without a stored
	 * USERSTATE, the legacy flags decide: personalized first, then IS_ANON, which defaults to
	 * true, giving ANONYMOUS.
	 */
	public RaveMetaUser getMetaUser() {
		RaveMetaUser user;

		SharedPreferences prefs = getSharedPrefs();

		if (prefs == null) {
			user = new RaveMetaUser();
		} else {
			user = new RaveMetaUser();
			user.setDidLogOut(prefs.getBoolean(SHARED_PREF_KEY_IS_LOGGED_OUT, false));
			user.setUsername(prefs.getString(SHARED_PREF_KEY_USERNAME, null));
			user.setRaveId(prefs.getString(SHARED_PREF_KEY_RAVEID, null));
			user.setDisplayName(prefs.getString(SHARED_PREF_KEY_DISPLAYNAME, null));
			user.setSid(prefs.getString(SHARED_PREF_KEY_SID, null));
			String userState = prefs.getString(SHARED_PREF_KEY_USERSTATE, null);
			if (userState == null) {
				boolean isAnon = prefs.getBoolean(SHARED_PREF_KEY_IS_ANON, true);
				boolean isPersonalized = prefs.getBoolean(SHARED_PREF_KEY_IS_PERSONALIZED, false);

				if (isPersonalized) {
					user.setState(RaveUserState.PERSONALIZED);
				} else {
					user.setState(isAnon ? RaveUserState.ANONYMOUS : RaveUserState.AUTHENTICATED);
				}

			} else {
				if (userState.equalsIgnoreCase("anonymous")) {
					user.setState(RaveUserState.ANONYMOUS);
				} else if (userState.equalsIgnoreCase("personalized")) {
					user.setState(RaveUserState.PERSONALIZED);
				} else {
					// Any stored state other than anonymous or personalized, ignoring case, reads
					// back as AUTHENTICATED.
					user.setState(RaveUserState.AUTHENTICATED);
				}
			}
		}

		return user;
	}

	/**
	 * Writes every field each time. Null strings remove their keys. Writing USERSTATE makes the
	 * legacy flags irrelevant from then on.
	 */
	private void saveMetaUser(RaveMetaUser metaUser) {
		RaveLog.d(TAG, "Saving " + metaUser);
		SharedPreferences prefs = getSharedPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(RaveLoginSystem.SHARED_PREF_KEY_IS_LOGGED_OUT, metaUser.didLogOut());
		editor.putString(SHARED_PREF_KEY_DISPLAYNAME, metaUser.getDisplayName());
		editor.putString(SHARED_PREF_KEY_SID, metaUser.getSid());
		editor.putString(SHARED_PREF_KEY_RAVEID, metaUser.getRaveId());
		editor.putString(SHARED_PREF_KEY_USERNAME, metaUser.getUsername());
		editor.putString(SHARED_PREF_KEY_USERSTATE, metaUser.getState().toString());
		editor.commit();
	}

	/**
	 * Sets no sid and no display name. The caller sets the sid, and the display name comes from
	 * the later refresh.
	 */
	private RaveMetaUser createMetaUser(RaveCrossAppLoginManager.CALData calData) {
		RaveMetaUser metaUser = new RaveMetaUser();
		metaUser.setRaveId(calData.uuid);
		metaUser.setUsername(calData.username);
		metaUser.setState(calData.isAnonymous ? RaveUserState.ANONYMOUS : RaveUserState.AUTHENTICATED);
		metaUser.setDidLogOut(false);
		return metaUser;
	}

	/**
	 * Copies the account state as-is. Only AUTHENTICATED clears the logged-out flag.
	 */
	private void updateMetaUser(RaveMetaUser metaUser, RaveUser user) {
		metaUser.setRaveId(user.getRaveId());
		metaUser.setUsername(user.getUsername());
		metaUser.setDisplayName(user.getDisplayName());
		metaUser.setState(user.getAccountState());
		if (user.getAccountState() == RaveUserState.AUTHENTICATED) {
			metaUser.setDidLogOut(false);
		}
	}

	private void updateMetaUser(RaveMetaUser metaUser, User user) {
		metaUser.setRaveId(user.getUuid());
		metaUser.setUsername(user.getUsername());
		metaUser.setDisplayName(user.getDisplayName());
		// A null or unrecognised state string maps to NONE and keeps the previous state. Example:
		// stored ANONYMOUS and a record with no state stays ANONYMOUS.
		RaveUserState newState = getAccountState(user.getState());
		if (newState != RaveUserState.NONE) {
			metaUser.setState(newState);
		}
		if (newState == RaveUserState.AUTHENTICATED) {
			metaUser.setDidLogOut(false);
		}
	}
	
	/**
	 * Null without a context. getMetaUser handles that case, but saveMetaUser does not check for
	 * it.
	 */
	private SharedPreferences getSharedPrefs() {
		return (getContext() != null ? getContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE) : null);
	}
	
	private SharedPreferences getStaticSharedPrefs() {
		return (getContext() != null ? getContext().getSharedPreferences(STATIC_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE) : null);
	}
	
	/**
	 * With an old device id, it merges using the current id first. It retries with the old id only
	 * on error code 453 and only if an old id still exists when the error arrives. Every other
	 * result is passed straight to the listener.
	 */
	private void mergeWithFallback(final String mergeDestRaveId, final String sid, final RaveAuthRESTAPI.AuthMergeListener listener) {
		final String deviceId = MidaLor.getManager().getDeviceIdManager().getDeviceId();
		final String oldDeviceId = MidaLor.getManager().getDeviceIdManager().getOldDeviceId();

		if (oldDeviceId != null) {
			restAPI.mergeAccountWith(mergeDestRaveId, deviceId, sid, new RaveAuthRESTAPI.AuthMergeListener() {
				public void onComplete(String raveID, RaveException error) {
					if (error != null && error.getErrorCode() == 453
							&& MidaLor.getManager().getDeviceIdManager().getOldDeviceId() != null) {
						restAPI.mergeAccountWith(mergeDestRaveId, oldDeviceId, sid, new RaveAuthRESTAPI.AuthMergeListener() {
							public void onComplete(String raveID, RaveException error) {
								listener.onComplete(raveID, error);
							}
						});
					} else {
						listener.onComplete(raveID, error);
					}
				}
			});
		} else {
			restAPI.mergeAccountWith(mergeDestRaveId, deviceId, sid, listener);
		}
	}

	/**
	 * Picks the raveId the next chain is expected to use. The stored raveId comes first. A CAL
	 * result with permission that needs a new sid overrides it with the CAL uuid. If there is
	 * still none and auto guest login is on, a fresh UUID is minted and marked pending. Example: a
	 * fresh install without CAL permission gets a new UUID that AutoGuestLoginAction later
	 * registers.
	 */
	public void initVolatileRaveId() {
		RaveMetaUser user = getMetaUser();

		if (user.getRaveId() != null) {
			temporaryVolatileRaveId = user.getRaveId();
		}

		CALResult calData = calManager.update(temporaryVolatileRaveId, user != null ? user.getState() : RaveUserState.NONE, false);
		if (!calData.noPermission) {															// We have already asked permission.
			if (calData.needsNewSID) {
				temporaryVolatileRaveId = calData.uuid;
			}
		}

		if (temporaryVolatileRaveId == null && RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin)) {
			temporaryVolatileRaveId = RaveAuthenticationManagerImpl.createUUID();
			isVolatileRaveIdPendingRegistration = true;
		}
	}

	/**
	 * Prefers the in-memory id. After Done clears it, this falls back to the stored raveId, which
	 * can be null.
	 */
	public String getVolatileRaveId() {
		String temporaryVolatileRaveId;

		if (this.temporaryVolatileRaveId != null) {
			temporaryVolatileRaveId = this.temporaryVolatileRaveId;
		} else {
			RaveMetaUser user = getMetaUser();
			temporaryVolatileRaveId = (user != null ? user.getRaveId() : null);
		}

		return temporaryVolatileRaveId;
	}
}
