/*
 * Test screen for creating a Facebook login either as the SDK's current (default) session or as a
 * "special" token moved into private SharedPreferences, and for clearing both. onCreate sets the
 * app id and initializes the SDK before any login. createSession registers a completion callback
 * on the shared CallbackManager and then starts login. The result comes back through
 * onActivityResult, and the callback unregisters itself and reports to a RaveCompletionListener,
 * which may move the token and refreshes the status label. updateUI derives the label from both
 * the current AccessToken and the stored token.
 */
package co.midalor.sdk.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.util.logger.RaveLog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FacebookTestSessionActivity extends Activity {

	private static final String TAG = "FacebookTestSessionActivity";

	/**
	 * Preferences file holding the special-case token; the public static accessors at the end let
	 * other code read or clear it without this activity.
	 */
	private static final String SHARED_PREF_KEY = "co.midalor.fbtest";
	private static final String SHARED_PREF_KEY_SPECIAL_TOKEN = "SpecialToken";

	private TextView statusLabel;
	private Button createNormalSession;
	private Button createSpecialSession;
	private Button clearSession;
	private Button requestPermissionButton;

	/**
	 * Receives the login results forwarded from onActivityResult; createSession registers a
	 * callback on it before each login.
	 */
	private CallbackManager callbackManager;

	/**
	 * Set by createSession to the mode of the latest request; being static, it is shared by all
	 * instances of this activity.
	 */
	private static boolean specialStorage = false;

	public interface SessionKeyListener {
		public void onSessionKey(String sessionKey);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize the Facebook application id.
		FacebookSdk.setApplicationId(RaveSettings.get(RaveSettings.Facebook.ApplicationId));

		FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.CACHE);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);

		// Initialize the Facebook Sdk.
		FacebookSdk.sdkInitialize(this.getApplicationContext(), new FacebookSdk.InitializeCallback() {
			@Override
			public void onInitialized() {
				RaveLog.d(TAG, "Facebook SDK initialized");
			}
		});

		// Sets up the CallbackManager to handle the login responses.
		callbackManager = CallbackManager.Factory.create();

		callbackManager = CallbackManager.Factory.create();

		createUI();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on every resume, so the label reflects the token state after returning from
		// the login screen.
		updateUI();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// Facebook SSO, call back on Activity Result to get results
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result must be forwarded here, otherwise the registered FacebookCallback never
		// fires and createSession's listener never runs.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void createUI() {

		LinearLayout.LayoutParams generalParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The same params object is shared by all five views, giving each full width and a 20 dp
		// bottom margin.
		generalParams.bottomMargin = toPx(20);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(Color.BLACK);
		layout.setPadding(toPx(50), toPx(50), toPx(50), toPx(50));

		// label
		statusLabel = new TextView(this);
		statusLabel.setText("Status");
		statusLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		statusLabel.setLayoutParams(generalParams);
		statusLabel.setTextColor(Color.WHITE);

		// create session button
		createNormalSession = new Button(this);
		createNormalSession.setText("Create Normal Session");
		createNormalSession.setGravity(Gravity.CENTER_HORIZONTAL);
		createNormalSession.setLayoutParams(generalParams);
		createNormalSession.setTextColor(Color.WHITE);
		createNormalSession.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createSession(false);
			}
		});

		// create session special case button
		createSpecialSession = new Button(this);
		createSpecialSession.setText("Create Special Session");
		createSpecialSession.setGravity(Gravity.CENTER_HORIZONTAL);
		createSpecialSession.setLayoutParams(generalParams);
		createSpecialSession.setTextColor(Color.WHITE);
		createSpecialSession.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createSession(true);
			}
		});

		clearSession = new Button(this);
		clearSession.setText("Clear Session");
		clearSession.setGravity(Gravity.CENTER_HORIZONTAL);
		clearSession.setLayoutParams(generalParams);
		clearSession.setTextColor(Color.WHITE);
		clearSession.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginManager.getInstance().logOut();
				Toast.makeText(FacebookTestSessionActivity.this, "Session Cleared", Toast.LENGTH_SHORT).show();
				// A null value removes the stored special token, and logOut clears the default
				// one, so updateUI then shows "No Session Found".
				setSpecialFacebookToken(FacebookTestSessionActivity.this, null);
				updateUI();
			}
		});

		requestPermissionButton = new Button(this);
		requestPermissionButton.setText("Request extended permission");
		requestPermissionButton.setGravity(Gravity.CENTER_HORIZONTAL);
		requestPermissionButton.setLayoutParams(generalParams);
		requestPermissionButton.setTextColor(Color.WHITE);
		requestPermissionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only refreshes the status label from the current tokens.
				updateUI();
			}
		});

		layout.addView(statusLabel);
		layout.addView(createNormalSession);
		layout.addView(createSpecialSession);
		layout.addView(clearSession);
		layout.addView(requestPermissionButton);

		setContentView(layout);
	}

	/**
	 * Scales by densityDpi/160 and truncates: 20 dp at 480 dpi gives 20 × 3 = 60 px, and 50 dp at
	 * 240 dpi gives 75 px.
	 */
	protected int toPx(float dps) {

		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dps * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * The two checks are independent, so all four combinations map to distinct labels.
	 */
	private void updateUI() {
		boolean isNormalSession = checkForDefaultSession();
		boolean isSpecialSession = getSpecialFacebookToken(this) != null;

		if (isNormalSession && isSpecialSession) {
			statusLabel.setText("Special and Default Session Exists");
		} else if (isNormalSession) {
			statusLabel.setText("Default Session Exists");
		} else if (isSpecialSession) {
			statusLabel.setText("Special Session Exists");
		} else {
			statusLabel.setText("No Session Found");
		}
	}

	/**
	 * Each outcome first registers a null callback so later login results no longer reach this
	 * listener. It then reports a null error on success, a RaveCanceledException on cancel, and a
	 * RaveException wrapping the Facebook error otherwise.
	 */
	private FacebookCallback<LoginResult> createLoginCallback(final RaveCompletionListener listener) {
		FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				RaveLog.d(TAG, "Success");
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
				listener.onComplete(new RaveException(exception));
			}
		};
		return loginCallback;
	}

	public void createSession(boolean specialStorage) {
		FacebookTestSessionActivity.specialStorage = specialStorage;

		// build permission request
		List<String> permissions = new ArrayList<String>();
		// Splits the comma-separated setting and trims each entry: "public_profile, email" gives
		// ["public_profile", "email"]. Empty entries such as in "a,,b" are skipped.
		StringTokenizer st = new StringTokenizer(RaveSettings.get(RaveSettings.Facebook.ReadPermissions), ",");
		while (st.hasMoreTokens()) {
			permissions.add(st.nextToken().trim());
		}

		// authenticate
		RaveLog.d(TAG, "logging into Facebook with Read Permissions");
		// Registered before login starts, because the result only arrives later through
		// onActivityResult.
		LoginManager.getInstance().registerCallback(callbackManager, createLoginCallback(new RaveCompletionListener() {

			@Override
			public void onComplete(RaveException error) {

				// for the special case, store the token separately and clear
				// the current access token so it is no longer the default session
				if (specialStorage && error == null) {
					// This runs only after a successful login, so the token moved into storage is
					// the one that login just made current.
					if (AccessToken.getCurrentAccessToken() != null) {
						String specialToken = AccessToken.getCurrentAccessToken().getToken();
						if (specialToken != null && !"".equals(specialToken)) {
							Log.i(TAG, "Saving token for special case");
							setSpecialFacebookToken(FacebookTestSessionActivity.this, specialToken);
							// Clearing the current token makes checkForDefaultSession return
							// false, so after a lone special login the label reads "Special
							// Session Exists".
							AccessToken.setCurrentAccessToken(null);
						}
					}
				}

				// Runs for every outcome, including cancel and error.
				updateUI();
			}
		}));

		// Opens the Facebook login flow; the outcome is delivered to the callback registered
		// above.
		LoginManager.getInstance().logInWithReadPermissions(this, permissions);
	}

	/***
	 * Checks for a default session for the specific logged in user
	 * 
	 * @return true if an active Facebook Session exists
	 */
	private boolean checkForDefaultSession() {

		// Only the presence of a current token is checked; its expiry and granted permissions are
		// not examined.
		AccessToken currentFacebookToken = AccessToken.getCurrentAccessToken();
		if (currentFacebookToken != null) {
			return true;
		}
		return false;
	}

	public static void setSpecialFacebookToken(Context context, String token) {
		// Mode 0 is MODE_PRIVATE, and commit writes synchronously, so an immediate
		// getSpecialFacebookToken sees the new value.
		final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_KEY, 0);
		prefs.edit().putString(SHARED_PREF_KEY_SPECIAL_TOKEN, token).commit();
	}

	public static String getSpecialFacebookToken(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_KEY, 0);
		// Returns null when nothing was stored or after it was cleared with a null token.
		return prefs.getString(SHARED_PREF_KEY_SPECIAL_TOKEN, null);
	}
}
