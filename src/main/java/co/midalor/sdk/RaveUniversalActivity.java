/*
 * Hosts SDK screens and relays results for other SDK code, all driven by Intent extras stored
 * under the BUNDLE_KEY constants. Once the SDK system reports it is initialized, the activity
 * either shows a fragment or scene view whose class was passed in, or, in proxy mode, launches a
 * supplied Intent, IntentSender or single permission request. In proxy mode the isProxy flag sends
 * activity results to RaveSceneContext.fireProxiedActivityResult and permission results to
 * RavePermissionManager, and the activity finishes after either one. If the system is not
 * initialized the activity finishes at once and shows nothing.
 */
package co.midalor.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import co.midalor.sdk.internal.RavePermissionManager;
import co.midalor.sdk.internal.RaveSystemManager;
import co.midalor.util.logger.RaveLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class RaveUniversalActivity extends FragmentActivity {
	private static final String TAG = "RaveUniversalActivity";

	public static final String BUNDLE_KEY_FRAGMENT_CLASS = "co.midalor.sdk.RaveUniversalActivity.FragmentClass";
	public static final String BUNDLE_KEY_VIEW_CLASS = "co.midalor.sdk.RaveUniversalActivity.ViewClass";

	/**
	 * When this extra is true, only the proxied keys below are read and the fragment and view keys
	 * are ignored.
	 */
	public static final String BUNDLE_KEY_IS_PROXY = "co.midalor.sdk.RaveUniversalActivity.IsProxy";
	/**
	 * Used for both proxied launches and permission requests, defaulting to 0, and handed back
	 * unchanged with the relayed result.
	 */
	public static final String BUNDLE_KEY_REQUEST_CODE = "co.midalor.sdk.RaveUniversalActivity.RequestCode";
	/**
	 * When an IntentSender is present it is used in preference to the plain proxied Intent; the
	 * next three keys only apply to it.
	 */
	public static final String BUNDLE_KEY_PROXIED_INTENT_SENDER = "co.midalor.sdk.RaveUniversalActivity.IntentSender";
	public static final String BUNDLE_KEY_PROXIED_FILL_IN_INTENT = "co.midalor.sdk.RaveUniversalActivity.FillInIntent";
	public static final String BUNDLE_KEY_PROXIED_FLAGS_MASK = "co.midalor.sdk.RaveUniversalActivity.FlagsMask";
	public static final String BUNDLE_KEY_PROXIED_FLAGS_VALUES = "co.midalor.sdk.RaveUniversalActivity.FlagsValues";
	public static final String BUNDLE_KEY_PROXIED_INTENT = "co.midalor.sdk.RaveUniversalActivity.ProxiedIntent";
	/**
	 * Holds one permission name; when present it takes precedence over any proxied Intent or
	 * IntentSender.
	 */
	public static final String BUNDLE_KEY_PROXIED_PERMISSION_REQUEST = "co.midalor.sdk.RaveUniversalActivity.ProxiedPermissionRequest";

	/**
	 * Set in onCreate and read by both result callbacks to decide whether to relay the result or
	 * pass it to the superclass.
	 */
	private boolean isProxy = false;
	private boolean proxyInvoked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!RaveSystemManager.isInitializedInternal()) {
			this.finish();		
		} else {
			RaveLog.d(TAG, "Universal Activity created");

			if (proxyInvoked) {
				RaveLog.d(TAG, "Proxy has already been invoked");
				
				this.finish();
			} else {
				// Full screen without a title bar
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

				if (getIntent().getBooleanExtra(BUNDLE_KEY_IS_PROXY, false)) {
					isProxy = true;

					String proxiedPermissionRequest = getIntent().getStringExtra(RaveUniversalActivity.BUNDLE_KEY_PROXIED_PERMISSION_REQUEST);
					if (savedInstanceState != null) {
						// The proxied request was launched before recreation; its result still arrives here.
					} else if (proxiedPermissionRequest != null) {
						runProxiedPermissionRequest(proxiedPermissionRequest);
					} else {
						runProxiedIntent();
					}
				} else {
					isProxy = false;

					@SuppressWarnings("unchecked")
					Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>) getIntent().getSerializableExtra(BUNDLE_KEY_FRAGMENT_CLASS);
					Class<?> viewClass = (Class<?>) getIntent().getSerializableExtra(BUNDLE_KEY_VIEW_CLASS);
					if (fragmentClass != null) {
						// On recreation the fragment manager restores the fragment that was
						// already added, so adding it again would stack a second copy.
						if (savedInstanceState == null) {
							loadFragment(fragmentClass);
						}
					} else if (viewClass != null) {
						// Views are not restored by the framework, so the scene is rebuilt on
						// every creation, including after rotation.
						loadView(viewClass);
					} else {
						// The activity stays open with an empty screen in this case.
						RaveLog.e(TAG, "No Fragment specified at with Intent extra key BUNDLE_KEY_FRAGMENT_CLASS.");
					}
				}
			}
		}
	}

	/**
	 * Reads the request code first so that every failure path can report RESULT_CANCELED under the
	 * same code, and callers waiting on that code get an answer.
	 */
	private void runProxiedIntent() {
		int requestCode = getIntent().getIntExtra(BUNDLE_KEY_REQUEST_CODE, 0);
		Intent proxiedIntent = getIntent().getParcelableExtra(BUNDLE_KEY_PROXIED_INTENT);
		IntentSender proxiedIntentSender = getIntent().getParcelableExtra(BUNDLE_KEY_PROXIED_INTENT_SENDER);

		if (proxiedIntentSender != null) {
			Intent fillInIntent = getIntent().getParcelableExtra(BUNDLE_KEY_PROXIED_FILL_IN_INTENT);
			int flagsMask = getIntent().getIntExtra(BUNDLE_KEY_PROXIED_FLAGS_MASK, 0);
			int flagsValues = getIntent().getIntExtra(BUNDLE_KEY_PROXIED_FLAGS_VALUES, 0);

			try {
				// The final argument is extraFlags, always 0 here; the mask and values come from
				// the extras, defaulting to 0.
				startIntentSenderForResult(proxiedIntentSender, requestCode, fillInIntent, flagsMask, flagsValues, 0);
			} catch (IntentSender.SendIntentException e) {
				// A send failure fires a cancelled result and the activity closes.
				RaveLog.e(TAG, "Error running proxied startIntentSenderForResult", e);
				RaveSceneContext.fireProxiedActivityResult(requestCode, Activity.RESULT_CANCELED, null);
				finish();
			}
		} else {
			// A proxy Intent without either an IntentSender or an Intent is reported as cancelled
			// rather than ignored.
			if (proxiedIntent == null) {
				RaveLog.e(TAG, "No proxied intent specified!");
				RaveSceneContext.fireProxiedActivityResult(requestCode, Activity.RESULT_CANCELED, null);
			} else {
				try {
					startActivityForResult(proxiedIntent, requestCode);
				} catch (ActivityNotFoundException e) {
					RaveLog.e(TAG, "No activity found - ", e);
					RaveSceneContext.fireProxiedActivityResult(requestCode, Activity.RESULT_CANCELED, null);
				}
			}
		}
	}

	/**
	 * Requests exactly one permission; the outcome comes back through onRequestPermissionsResult
	 * with the same request code.
	 */
	private void runProxiedPermissionRequest(String proxiedPermissionRequest) {
		int requestCode = getIntent().getIntExtra(BUNDLE_KEY_REQUEST_CODE, 0);
		ActivityCompat.requestPermissions(this, new String[] { proxiedPermissionRequest }, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The proxy exists only to relay one result, so it forwards the result and then closes
		// itself.
		if (isProxy) {
			RaveSceneContext.fireProxiedActivityResult(requestCode, resultCode, data);

			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Permission results are routed to RavePermissionManager rather than RaveSceneContext,
		// then the proxy closes.
		if (isProxy) {
			RavePermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);

			finish();
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Builds the scene with its (Activity) constructor and shows its root view as the content;
	 * any failure is logged and the screen stays empty.
	 */
	private void loadView(Class<?> viewClass) {
		try {
			RaveSceneContext scene = (RaveSceneContext) viewClass.getConstructor(Activity.class).newInstance(this);
			setContentView(scene.createDefaultRootView());
		} catch (Exception e) {
			RaveLog.e(TAG, "Error instantiating view " + viewClass.getCanonicalName(), e);
		}
	}

	/**
	 * Requires a public no-argument constructor; any reflection failure is only logged, fragment
	 * stays null and nothing is added, leaving an empty screen.
	 */
	private void loadFragment(Class<? extends Fragment> fragmentClass) {
		Constructor<? extends Fragment> con = null;
		try {
			con = fragmentClass.getConstructor();
		} catch (NoSuchMethodException e) {
			RaveLog.e(TAG, "No default constructor found loading fragment " + fragmentClass.getCanonicalName());
		}

		Fragment fragment = null;
		if (con != null) {
			try {
				fragment = con.newInstance();
			} catch (IllegalArgumentException e) {
				RaveLog.e(TAG, "Illegal Argument instantiating fragment " + fragmentClass.getCanonicalName(), e);
			} catch (InstantiationException e) {
				RaveLog.e(TAG, "Instantiation Exception - fragment " + fragmentClass.getCanonicalName(), e);
			} catch (IllegalAccessException e) {
				RaveLog.e(TAG, "Illegal Access Exception instantiating fragment " + fragmentClass.getCanonicalName(), e);
			} catch (InvocationTargetException e) {
				RaveLog.e(TAG, "Invocation Target Exception instantiating fragment " + fragmentClass.getCanonicalName(), e);
			}
		}
		if (fragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// android.R.id.content is the activity's root content container, so the fragment fills
			// the screen.
			ft.add(android.R.id.content, fragment);
			ft.commit();
		}
	}
}
