/*
 * Declares what a third-party connect plugin must provide to the SDK: capability checks, display
 * and key names, identity and token access, lifecycle hooks, friend syncing, contact fetching,
 * posting, sharing and mirroring of scores and achievements. Results of asynchronous operations
 * are delivered through the completion, readiness, contacts and share listeners passed in.
 */
package co.midalor.sdk.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContactsManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface RaveConnectPlugin {
	boolean hasMigratableTokenData();
	boolean supportsTokenMigration();
	boolean supportsExternalContacts();
	boolean supportsPost();
	boolean supportsShare();
	boolean supportsShareInstalled();

	String getDisplayName();
	String getShareInstallId();
	String getRaveAuthKey();
	Map<String, ?> getRaveAuthDictionary();
	String getKeyName();
	void setLeaderboardKeyMap(Map<String, String> leaderboardKeyMap);
	void setAchievementKeyMap(Map<String, String> achievementKeyMap);

	void initialize(Context context);

	/**
	 * Returned by mapConnectResponse to carry the connected flag and user id parsed from a JSON
	 * response.
	 */
	public class ConnectState {
		public boolean isConnected;
		public String userId;
	}
	
	void onStart(Activity activity);
	void attemptTokenMigration(RaveCompletionListener completionListener);
	void onStop();
	/**
	 * Throws JSONException, so callers must handle malformed or incomplete responses.
	 */
	ConnectState mapConnectResponse(JSONObject jsonResponse) throws JSONException;
	boolean onActivityResult(int requestCode, int resultCode, Intent data);
	void useTokenForRaveUpgrade(String token);
	void getNewToken(RaveCompletionListener completionListener);
	String getThirdPartySource();
	void checkReadiness(RaveAuthenticationManager.RaveReadinessListener readinessListener);
	boolean getLastKnownReadiness();
	void logOut();
	String getCurrentUid();
	String getCurrentToken();
	RaveFriendsSyncState getFriendsSyncState();
	void setFriendsSyncEnabled(boolean enabled);
	Date getLastFriendsSyncDate();
	void syncFriends(RaveCompletionListener completionListener);
	void fetchExternalContacts(RaveContactsManager.RaveContactsListener contactsListener);
	void post(String pathParam, String message, String link, RaveCompletionListener completionListener);
	void share(List<String> recipients, String message, String link, RaveConnectPluginShareRequestsListener sharePlatformRequestsListener);
	/**
	 * Both launch methods take the same arguments as the Activity methods of the same names,
	 * matching the extras RaveUniversalActivity reads in proxy mode.
	 */
	void startActivityForResult(Intent intent, int requestCode);
	void startIntentSenderForResult(IntentSender intentSender, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException;
	void mirrorSubmitScore(String thirdPartyLeaderboard, float score, RaveCompletionListener completionListener);
	void mirrorUnlockAchievement(String thirdPartyAchievement, RaveCompletionListener completionListener);
	boolean isServiceAvailable();

	void onSaveInstanceState(Bundle bundle);
	/**
	 * Overload of getCurrentToken that selects the access or secret token through RaveTokenType.
	 */
	String getCurrentToken(RaveTokenType tokenType);

	public enum RaveTokenType {
		ACCESS,
		SECRET
	}

	/**
	 * Values returned by getFriendsSyncState; DEFAULT is separate from an explicit ENABLED or
	 * DISABLED choice.
	 */
	public enum RaveFriendsSyncState {
		DEFAULT,
		ENABLED,
		DISABLED
	}
}
