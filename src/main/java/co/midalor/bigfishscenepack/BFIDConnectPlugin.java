/*
 * Links a BigFish account to the MidaLor SDK as a connect plugin, keeping its token under a fixed
 * key in the base class's token storage. getNewToken gets a token one of two ways: through an
 * Authenticator supplied by setAuthenticator, or, when none is set, through the third-party
 * connect scene. A successful Authenticator result caches the token and saves the email.
 * getRaveAuthDictionary later sends that email and the current token, and logOut clears the token.
 * initialize must run first, since it stores the Context that the private preference helpers read.
 */
package co.midalor.bigfishscenepack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;

import co.midalor.bigfishscenepack.ui.scene.impl.ConnectThirdPartyScene;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.connect.RaveConnectPluginBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BFIDConnectPlugin extends RaveConnectPluginBase {

	public static final String TYPE = "BigFish";
	protected static final String TAG = "BFIDConnectPlugin";
	
	private static final String THIRD_PARTY_SOURCE = "telvator";
	private static final String TOKEN_KEY = "susi";
	private static final String DISPLAY_NAME = "BigFish";
	private boolean registered;
	/**
	 * Set only in initialize; getPrefs dereferences it, so those helpers fail if called before
	 * initialize.
	 */
	private Context context;
	/**
	 * Null by default, which sends getNewToken to the connect scene; when set, it replaces the
	 * scene.
	 */
	private Authenticator authenticator;
	
	@Override
	public void initialize(Context context) {
		super.initialize(context);
		this.context = context;
		migrateV2TokenStorage(TOKEN_KEY);
	}
	
	
	@Override
	public void getNewToken(RaveCompletionListener listener) {
		// With an authenticator set, the token comes from it. Without one, the connect scene is
		// shown and the listener hears its result: success, or a cancel when it closes.
		if (authenticator != null) {
			Authenticator.ResultHandler handler = new Authenticator.ResultHandler() {
				@Override
				public void onFailed(String error) {
					// Dismisses the SDK progress indicator before wrapping the error text in a
					// RaveException for the listener.
					MidaLor.getProgress().dismiss();
					listener.onComplete(new RaveException(error));
				}
				
				@Override
				public void onAuthenticated(String token, String email, String username) {
					// The token and email are stored before the listener is told, so code reacting
					// to success already sees them.
					cacheToken(token);
					setLastUsedEmailAddress(email);
					listener.onComplete(null);
				}
			};
			authenticator.authenticate(handler);
		} else {
			ConnectThirdPartyScene loginScene = new ConnectThirdPartyScene(MidaLor.getManager().getCurrentActivity());
			loginScene.setListener(new BigFishSignUpListener() {
				@Override
				public void onSceneComplete(RaveCallbackResult result, BigFishSignUpData data, RaveException e) {
					// Trace: success gives null; otherwise the scene's exception if it gave one;
					// otherwise a cancel exception, so closing the scene never reports success.
					listener.onComplete(result == RaveCallbackResult.RESULT_SUCCESSFUL ? null
							: e != null ? e : new RaveCanceledException("User canceled"));
				}
			});
			loginScene.show();	
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public Map<String, ?> getRaveAuthDictionary() {
		Map<String, String> dict = new HashMap<String, String>();
		
		// Null when no email has been saved yet, because the preference read defaults to null.
		dict.put("email", getLastUsedEmailAddress());
		dict.put("usertoken", getCurrentToken());		
		return dict;
	}

	@Override
	public String getRaveAuthKey() {
		return THIRD_PARTY_SOURCE;
	}

	@Override
	public String getThirdPartySource() {
		return THIRD_PARTY_SOURCE;
	}
	
	@Override
	public String getCurrentToken(RaveTokenType type) {
    	// Only ACCESS yields a token; every other type returns null.
    	if (type == RaveTokenType.ACCESS) 
    	{
    		return getCachedToken();
    	}
        return null;
	}

	@Override
	public String getDisplayName() {
		return DISPLAY_NAME;
	}

	@Override
	public String getKeyName() {
		return TYPE;
	}

	@Override
	public void logOut() {
		registered = false;
		// Erases the cached token before the base class logout runs.
		cacheToken(null);
		super.logOut();
	}
	
	@Override
	public void onStart(Activity activity) {}

	@Override
	public void onStop() {
	}
	
	
	/**
	 * Reads the default preferences of the SDK mediator's context, not the plugin's private file.
	 * It is static, so it works without a plugin instance.
	 */
	public static String getLastUsedEmailAddress() {
		Context context = MidaLor.getManager().getMediator().getContext();
		SharedPreferences savedSession = PreferenceManager.getDefaultSharedPreferences(context);
		return savedSession.getString("LastUsedEmail", null);		

	}
	
	public static void setLastUsedEmailAddress(String email) {
		Context context = MidaLor.getManager().getMediator().getContext();
		SharedPreferences savedSession = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously, so the email is on disk before onComplete runs.
		savedSession.edit().putString("LastUsedEmail", email).commit();
	}
	
	/**
	 * Null or empty input gives false; anything else must fully match Android's email pattern.
	 */
	static public boolean isValidEmail(CharSequence target) {
	    if (TextUtils.isEmpty(target)) {
	        return false;
	    } else {
	        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}
	
	private String getCachedToken() {
		return getCachedToken(TOKEN_KEY );
	}
	
	public void cacheToken(String token) {
		cacheToken(TOKEN_KEY, token);
		
	}
	
    private SharedPreferences getPrefs() {
        // A private preference file, separate from the default preferences that hold the email.
        return context.getSharedPreferences("BigFishLoginProvider", Context.MODE_PRIVATE);
    }
    
    private boolean getBFIDMatches() {
        return getPrefs().getBoolean("BFIDMatches", false);
    }
    
    private void setBFIDMatches(boolean b) {
        getPrefs().edit().putBoolean("BFIDMatches", b).commit();
    }
	
	  @Override
	    public ConnectState mapConnectResponse(JSONObject json) throws JSONException {
	    	ConnectState cs = new ConnectState();
	    	// Throws JSONException if the "telvator" object or its "connected" flag is
	    	// missing; a missing third_party_id just gives "".
	    	cs.isConnected = json.getJSONObject(THIRD_PARTY_SOURCE).getBoolean("connected");
	        // Also throws if the "user" object is absent.
	        cs.userId = json.getJSONObject("user").optString("third_party_id");
	        return cs;
	    }
	  
	  @Override
	    public String getCurrentUid() {
	    	// The cached access token doubles as the user id.
	    	return getCachedToken();
	    }
	  
		/**
		 * Implementations report through the handler: onAuthenticated stores the token and email,
		 * and onFailed turns the error text into an exception.
		 */
		public interface Authenticator {
			public interface ResultHandler {
				public void onFailed(String error);
				public void onAuthenticated(String token, String email, String username);
			}
			public void authenticate(ResultHandler handler);
		}
		
		public void setAuthenticator(Authenticator authenticator) {
			this.authenticator = authenticator;
		}


		
}
