/*
 * Holds one user's session id, rave id, state, username, display name and log-out flag, with plain
 * getters and setters and a toString for logging.
 */
package co.midalor.sdk.internal.core.auth;

import co.midalor.sdk.core.RaveUser.RaveUserState;

/** A plain object holding RaveUser state data */
public class RaveMetaUser {
	private String sid;
	private String raveId;
	/**
	 * New instances start ANONYMOUS until setState changes the state.
	 */
	private RaveUserState state = RaveUserState.ANONYMOUS;
	private String username;
	private String displayName;
	/**
	 * False unless set through the boolean constructor or setDidLogOut.
	 */
	private boolean didLogOut;
	
	/**
	 * Leaves every string field null.
	 */
	public RaveMetaUser() {
	}

	public RaveMetaUser(boolean didLogOut) {
		this.didLogOut = didLogOut;
	}
	
	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getRaveId() {
		return raveId;
	}

	public void setRaveId(String raveId) {
		this.raveId = raveId;
	}

	public RaveUserState getState() {
		return state;
	}

	public void setState(RaveUserState raveUserState) {
		this.state = raveUserState;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean didLogOut() {
		return didLogOut;
	}
	
	public void setDidLogOut(boolean didLogOut) {
		this.didLogOut = didLogOut;
	}
	
	@Override
	public String toString() {
		return "MetaUser sid=" + sid + ", RaveID=" + raveId + ", state="
				+ state + ", username=" + username + ", displayName="
				+ displayName + ", didLogOut=" + didLogOut;
	}
}
