/*
 * Runs password reset, sign-in, sign-up and username checks against SusiServer off the calling
 * thread and hands each result back through a Handler. Each public call wraps its request in a
 * Runnable that runTask executes in an AsyncTask. The Runnable builds the URL or body, calls the
 * shared SusiServer, then passes the parsed response and any timeout to sendResponse, which posts
 * the listener call to the Handler's thread. The response is null whenever the request failed,
 * while the exception is set only for a timeout.
 */
package co.midalor.bigfishscenepack.susi;

import android.os.AsyncTask;
import android.os.Handler;

import co.midalor.bigfishscenepack.susi.listener.ForgotPasswordListener;
import co.midalor.bigfishscenepack.susi.listener.ResponseListener;
import co.midalor.bigfishscenepack.susi.listener.SignInListener;
import co.midalor.bigfishscenepack.susi.listener.SignUpListener;
import co.midalor.bigfishscenepack.susi.listener.UsernameListener;
import co.midalor.bigfishscenepack.susi.model.ForgotPasswordResponse;
import co.midalor.bigfishscenepack.susi.model.SignInResponse;
import co.midalor.bigfishscenepack.susi.model.SignUpResponse;
import co.midalor.bigfishscenepack.susi.model.UsernameResponse;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveLocale;
import co.midalor.util.logger.RaveLog;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * BigFish Authentication API
 */
public class SusiAPI {
	private static final String TAG = "SusiAPI";
	
	private static SusiAPI instance;

	/**
	 * Binds to the Looper of the thread that first calls getInstance, so that thread needs a
	 * Looper and every listener callback runs on it.
	 */
	private Handler handler = new Handler();
	
	private String token;

	private SusiAPI() {
	}
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards, so all callers
	 * share one Handler.
	 */
	public static SusiAPI getInstance() {
		if (instance == null) {
			instance = new SusiAPI();
		}
		return instance;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public void forgotPassword(final String email, final ForgotPasswordListener listener) {
		runTask(new Runnable() {
			public void run() {
			    SusiServer bfs = SusiServer.getInstance();
			    ForgotPasswordResponse r = null;
			    SocketTimeoutException exception = null;
				try {
					r = bfs.get("/sallig/forgotpass/post?action=forgot_pass&email_forgot=" + enc(email), ForgotPasswordResponse.class);
				} catch (SocketTimeoutException ste) {
					exception = ste;
				}
			    sendResponse(r, exception, listener);
			}
		});
	}

	/**
	 * Attempts to sign in the Rave player with the given credentials.
	 * @param email - the email to try
	 * @param password - the password to try
	 * @param listener - the callback
	 */
	public void signIn(final String email, final String password, final SignInListener listener) {
		runTask(new Runnable() {
			public void run() {
			    SusiServer bfs = SusiServer.getInstance();
			    SignInResponse r = null;
			    SocketTimeoutException exception = null;
				try {
					// The body is form-encoded with both values escaped and persistent fixed to
					// yes; postForm sets the form Content-Type and adds responseformat=json to
					// this URL.
					r = bfs.postForm("/sallig/signin/post?action=login", "email_login=" + enc(email) + "&pass=" +
							enc(password) + "&persistent=yes", 
							SignInResponse.class);
				} catch (SocketTimeoutException ste) {
					exception = ste;	
				}
			    sendResponse(r, exception, listener);
			}
		});
	}
	
	/**
	 * Builds the JSON sign-up body, with locale formed as language, underscore, upper-cased
	 * region, so "en" and "us" give "en_US". Any exception, including a missing setting or locale,
	 * yields null, and post then sends the request with no body.
	 */
	private JSONObject packSignUpData(String email, String pw) {
	    JSONObject json = new JSONObject();
		try {
			json.put("email", email);
			RaveLocale locale = MidaLor.getLocale();
			json.put("locale", locale.getLanguage() + "_" + locale.getRegion().toUpperCase());
			json.put("newsletter", RaveSettings.get("BigFishSettings.General.NewsletterName"));
			json.put("pass", pw);
		} catch (Throwable t) {
			json = null;
			RaveLog.e(TAG, "Error creating request JSON", t);
		}
		return json;
	}
	
	/**
	 * Creates a new BigFish account with the information given.
	 * @param email - the email address for the new account
	 * @param pw - the password to give it
	 * @param listener - the callback
	 */
	public void signUp(final String email, final String pw, final SignUpListener listener) {
		runTask(new Runnable() {
			public void run() {
			    SusiServer bfs = SusiServer.getInstance();
			    SignUpResponse r = null;
			    SocketTimeoutException exception = null;
				try {
					// This overload sends no optIn field; the four-argument form adds one.
					r = bfs.post("/api/rave/signup", packSignUpData(email, pw), SignUpResponse.class);
				} catch (SocketTimeoutException ste) {
					exception = ste;	
				}
			    sendResponse(r, exception, listener);
			}
		});
	}
	
	/**
	 * Sends the same body as the three-argument signUp plus optIn as "yes" or "no". If
	 * packSignUpData returned null, the put throws, the catch leaves json null, and the request
	 * still goes out without a body.
	 */
	public void signUp(final String email, final String pw, final boolean optIn, final SignUpListener listener) {
		runTask(new Runnable() {
			public void run() {
			    String optInString = (optIn) ? "yes" : "no";
				JSONObject json = packSignUpData(email, pw);
				SocketTimeoutException exception = null;
				try {
					json.put("optIn", optInString);
				} catch (Throwable t) {
					json = null;
					RaveLog.e(TAG, "Error creating request JSON", t);
				}
			    SusiServer bfs = SusiServer.getInstance();
			    SignUpResponse r = null;
				try {
					r = bfs.post("/api/rave/signup", json, SignUpResponse.class);
				} catch (SocketTimeoutException ste) {
					exception = ste;	
				}
			    sendResponse(r, exception, listener);
			}
		});
	}
	
	/**
	 * Checks to see if the user name is available.
	 * @param username - the user name to test
	 * @param listener - the callback
	 */
	public void userName(final String username, final UsernameListener listener) {
		runTask(new Runnable() {
			public void run() {
			    SusiServer bfs = SusiServer.getInstance();
			    UsernameResponse r = null;
			    SocketTimeoutException exception = null;
				try {
					// The action and step values are fixed and only the escaped username varies.
					r = bfs.get("/sallig/username/post?action=upgrade&step=2&username=" + enc(username), UsernameResponse.class);
				} catch (SocketTimeoutException ste) {
					exception = ste;	
				}
			    sendResponse(r, exception, listener);
			}
		});
	}
	
	/**
	 * Returns the input unchanged if the encoding is rejected, so the request still goes out with
	 * the raw value.
	 */
	private String enc(String s) {
		try {
			s = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			RaveLog.e(TAG, "Unsupported Encoding", e);
		}
		return s;
	}


	/**
	 * Sets up an async task to run the given code.
	 */
	@SuppressWarnings({"rawtypes","unchecked"})
	public void runTask(final Runnable task) {
		// All work, including the network call, happens in doInBackground; no onPostExecute is
		// used because results return through sendResponse instead.
		AsyncTask<Void, Void, Void> ao = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				task.run();
				return null;
			}
		};
		ao.execute();
	}

	/**
	 * Sends the given response to the listener on the handler's thread.
	 */
	private <T> void sendResponse(final T response, final SocketTimeoutException exception, final ResponseListener<T> listener) {
		// With a null listener the request still runs but its result is dropped.
		if (listener != null) {
			handler.post(new Runnable() {
				public void run() {
					listener.onResponse(response, exception);
				}
			});
		}
	}
}
