/*
 * Turns local configuration sync broadcasts into calls on registered listeners. register
 * subscribes this receiver to four sync actions through LocalBroadcastManager, and unregister
 * removes it again. onReceive then fans each broadcast out over the listener set. A completed sync
 * reads the current application configuration from the config manager and passes it to every
 * listener. A failed sync passes the error code and message from the intent extras. Start and stop
 * broadcasts are only logged. enableAppConfigNotifierInstance works separately from registration:
 * it flips this class's enabled setting in the package manager.
 */
package co.midalor.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.RaveApplicationConfiguration;
import co.midalor.util.logger.RaveLog;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Broadcast receiver that listens for local configuration sync broadcasts and
 * forwards them to the registered app config listeners.
 */
public class AppConfigNotifier extends BroadcastReceiver implements
		IAppConfigNotifier {
	/**
	 * a TAG debug info
	 */
	private static final String TAG = "AppConfigNotifier";

	/**
	 * a set of all the listeners being notified of app config changes
	 */
	private Set<AppConfigNotifierListener> mListeners = new LinkedHashSet<AppConfigNotifierListener>();

	/**
	 * Creates the notifier.
	 * 
	 * @param context
	 *            app context (unused)
	 */
	public AppConfigNotifier(Context context) {

	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		RaveLog.i(TAG, "Broadcast Received " + intent.getAction());

		String action = intent.getAction();

		// The constant is the receiver of equals, so an intent with a null action matches no
		// branch instead of throwing.
		if ("CONFIG_ALARM_SERVICE_SYNC_DONE".equals(action)) {
			RaveLog.i(TAG, "Configuration sync complete:");
			// get the app config from the manager
			RaveApplicationConfiguration appConfig = MidaLor.getManager()
					.getConfigManager().getApplicationConfig();
			RaveLog.i(TAG, "send update to:" + mListeners);
			for (AppConfigNotifierListener l : mListeners) {
				l.onUpdateApplicationConfig(appConfig);
			}
		} else if ("CONFIG_ALARM_SERVICE_SYNC_FAIL".equals(action)) {
			RaveLog.i(TAG, "Configuration sync failed");
			String message = intent
					.getStringExtra("CONFIG_ALARM_SERVICE_ERROR_MESSAGE");
			// When the intent has no error code extra, listeners receive 0.
			int errorCode = intent.getIntExtra(
					"CONFIG_ALARM_SERVICE_ERROR_CODE", 0);
			for (AppConfigNotifierListener l : mListeners) {
				l.configSyncFail(errorCode, message);
			}
		} else if ("CONFIG_ALARM_SERVICE_SYNC_START".equals(action)) {
			RaveLog.i(TAG, "Configuration sync starting");

		} else if ("CONFIG_ALARM_SERVICE_SYNC_STOP".equals(action)) {
			RaveLog.i(TAG, "Configuration sync stopped");
		}

	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see
	 * co.midalor.sdk.ui.IAppConfigNotifier#unregister(android.content.Context
	 * )
	 */
	@Override
	public void unregister(Context context) {
		// Uses the same LocalBroadcastManager instance that register used, since receivers
		// registered there are tracked per application.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see
	 * co.midalor.sdk.ui.IAppConfigNotifier#register(android.content.Context)
	 */
	@Override
	public void register(Context context) {
		// Must list exactly the actions that onReceive compares against; an action left out here
		// never reaches this receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("CONFIG_ALARM_SERVICE_SYNC_DONE");
		filter.addAction("CONFIG_ALARM_SERVICE_SYNC_FAIL");
		filter.addAction("CONFIG_ALARM_SERVICE_SYNC_START");
		filter.addAction("CONFIG_ALARM_SERVICE_SYNC_STOP");
		LocalBroadcastManager.getInstance(context).registerReceiver(this,
				filter);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see
	 * co.midalor.sdk.ui.IAppConfigNotifier#addAppConfigNotifierListener(co
	 * .midalor.sdk.ui.IAppConfigNotifier.AppConfigNotifierListener)
	 */
	@Override
	public void addAppConfigNotifierListener(AppConfigNotifierListener listener) {
		RaveLog.i(TAG, "addAppConfigNotifierListener:" + listener);
		// mListeners is a LinkedHashSet, so adding a listener that is already present is a no-op
		// and callbacks follow insertion order.
		mListeners.add(listener);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see
	 * co.midalor.sdk.ui.IAppConfigNotifier#removeAppConfigNotifierListener
	 * (co.midalor.sdk.ui.IAppConfigNotifier.AppConfigNotifierListener)
	 */
	@Override
	public void removeAppConfigNotifierListener(
			AppConfigNotifierListener listener) {
		RaveLog.i(TAG, "removeAppConfigNotifierListener:" + listener);
		mListeners.remove(listener);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see
	 * co.midalor.sdk.ui.IAppConfigNotifier#enableAppConfigNotifierInstance
	 * (android.content.Context, boolean)
	 */
	@Override
	public void enableAppConfigNotifierInstance(Context context, boolean isEnable) {

		// Refers to this receiver class as a manifest component, apart from any instance
		// registered at runtime.
		ComponentName component = new ComponentName(context,
				AppConfigNotifier.class);
		int status = context.getPackageManager().getComponentEnabledSetting(
				component);
		// The log messages name the state found before the change. An enabled or default state
		// is disabled on request, and an explicit disabled state is enabled on request; any other
		// status matches neither branch. DONT_KILL_APP keeps the running app alive through the change.
		if ((status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				|| status == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)
				&& isEnable == false) {
			RaveLog.d(TAG, "receiver is enabled");
			context.getPackageManager().setComponentEnabledSetting(component,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		} else if (status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
				&& isEnable == true) {
			RaveLog.d(TAG, "receiver is disabled");
			context.getPackageManager().setComponentEnabledSetting(component,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		}
	}

}
