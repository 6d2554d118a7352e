package co.midalor.sdk.internal;

import android.content.Context;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUser.RaveUserState;
import co.midalor.sdk.internal.cal.CALV30Support;
import co.midalor.util.logger.RaveLog;

import java.util.regex.Pattern;

import static co.midalor.sdk.internal.RavePermissionManager.checkPermission;

/**
 * Cross App Login (CAL) manager
 * A cookie jar to share data with other Rave apps on the device.
 */
public class RaveCrossAppLoginManager {
	private static final String TAG = "RaveCrossAppLoginManager";
	private Context context;
	private CALV30Support v30support;

	public RaveCrossAppLoginManager(final Context context) {
		this.context = context;
		this.v30support = new CALV30Support(context);
	}

	/**
	 * Replaces the context used by this manager and its CAL support
	 * @param context the new context
	 */
	public void setContext(final Context context) {
		this.context = context;
		v30support.setContext(context);
	}

	/**
	 * Reads the shared CAL data and decides whether a new SID is needed:
	 * when there is no local UUID, when the shared user is in a better state,
	 * or when a deferred anonymous merge applies.
	 * @param localUUID the currently used UUID
	 * @param state the state of the current user
	 * @param userDeferred whether cross app login was deferred
	 * @return the CAL result, empty if CAL is disabled or no valid data was found
	 */
	public CALResult update(final String localUUID, final RaveUserState state, final boolean userDeferred) {
		CALResult result = new CALResult();
		if (RaveSettings.getAsBoolean(RaveSettings.General.AutoCrossAppLogin)) {
			CALData v30data = null;
			if (!checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				result.noPermission = true;
			} else
				v30data = v30support.readCALData();
			if (v30data != null) {
				if (!Pattern.matches("[0-9a-zA-Z]{32}", v30data.uuid)) {
					RaveLog.e(TAG, "Invalid UUID in v30 CAL data, ignoring");
				} else {
					RaveLog.d(TAG, "Using v30 CAL data");
					result = toResult(localUUID, state, v30data, userDeferred);
				}
			}
		}
		return result;
	}

	private CALResult toResult(final String localUUID, final RaveUserState state,
							   final CALData calData, final boolean userDeferred) {
		CALResult result = new CALResult();
		result.username = calData.username;
		result.uuid = calData.uuid;
		result.isAnonymous = calData.isAnonymous;
		if (localUUID == null && calData.uuid != null) {
			RaveLog.d(TAG, "Cross app login enabled - shared uuid is " + calData.uuid);
			result.needsNewSID = true;
		} else if (localUUID != null && localUUID.equals(calData.uuid)) {
			result.needsNewSID = false;
		} else if (hasBetterState(state, calData.isAnonymous) || shouldCALDeferred(state, calData.isAnonymous, localUUID, calData.uuid, userDeferred)) {
			//Case when the old session does not have an SID or is anonymous/not logged in
			RaveLog.d(TAG, "Cross app login enabled - shared uuid is " + calData.uuid);
			result.needsNewSID = true;
		} else {
			result.needsNewSID = false;
		}
		return result;
	}

	/** Return true if state is not logged in and the other sid is logged in */
	private boolean hasBetterState(RaveUser.RaveUserState state, boolean remoteAnon) {
		return state != RaveUserState.AUTHENTICATED && !remoteAnon;
	}

	/** Return true if CAL deferred on purpose (merge anon on deferred login is true) and
	 * SIDs differ and our state anon and new SID state anon */
	private boolean shouldCALDeferred(RaveUser.RaveUserState state, boolean remoteAnon, String localUUID, String remoteUUID, boolean userDeferred) {
		return userDeferred && RaveSettings.getAsBoolean(RaveSettings.Android.MergeAnonOnDeferredCAL)
			&& state == RaveUserState.ANONYMOUS && remoteAnon && !localUUID.equals(remoteUUID);
	}

	public void save(final String username, final String uuid, final RaveUserState state) {
		if (RaveSettings.getAsBoolean(RaveSettings.General.AutoCrossAppLogin) && checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			actuallySave(username, uuid, state);
		}
	}

	private void actuallySave(final String username, final String uuid, final RaveUserState state) {
		CALResult result = update(uuid, state, false);
		if (state == RaveUserState.AUTHENTICATED || result.isAnonymous || result.uuid == null) {
			CALData data = new CALData();
			data.username = username;
			data.uuid = uuid;
			data.isAnonymous = state == RaveUserState.ANONYMOUS;
			v30support.writeCALData(data);
		}
	}

	public void logOut() {
		if (RaveSettings.getAsBoolean(RaveSettings.General.AutoCrossAppLogin)) {
			v30support.logOut();
		}
	}

	public void clearCALData() {
		v30support.clearCALData();
	}

	public static boolean isNewerWithEpsilon(long newTimestamp, long existingTimestamp) {
		return existingTimestamp - 2*1000 <= newTimestamp;
	}

	public static class CALResult extends CALData {
		public boolean needsNewSID;
		public boolean noPermission;
	}

	public static class CALData {
		public String username;
		public String uuid;
		public long lastModified;
		public boolean isAnonymous;
		public String server;
	}
}
