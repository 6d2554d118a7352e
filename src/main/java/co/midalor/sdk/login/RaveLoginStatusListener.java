/*
 * Callback through which code reports a login status change, together with the error behind it.
 */
package co.midalor.sdk.login;

import co.midalor.sdk.RaveException;

public interface RaveLoginStatusListener {

	public static enum RaveLoginStatus {
		LOGGED_IN,
		LOGGED_OUT,
		ERROR,
		NONE
	}
	
	public void onLoginStatusChanged(RaveLoginStatus status, RaveException lastError);
}
