package co.midalor.sdk.ui;

import android.content.Context;

import co.midalor.sdk.internal.RaveApplicationConfiguration;

/**
 * defines the interface for an object that notifies listeners of
 * app configuration sync events
 *
 */
public interface IAppConfigNotifier {
	 
	 /**
	  * called to uninitialize the AppConfigNotification instance
	  * @param context context used to unregister the receiver
	  */
	 public void unregister(Context context);
	
	 /**
	  * add an app config listener
	  * @param listener a listener to add to the listeners
	  */
	 public void addAppConfigNotifierListener( AppConfigNotifierListener listener);

	 /**
	  * called to initialize the AppConfigNotification instance
	  * @param context app context used to register. cant be null
	  */
	 public void register(Context context);
	
	 /**
	  * remove an app config listener from the listeners
	  * @param listener the listener to be removed.
	  */
	 public void removeAppConfigNotifierListener(AppConfigNotifierListener listener);
	
	 /**
	  * enable AppConfigNotifier listener in manifest
	  * @param context app context used to enable AppConfigNotifier
	  * @param enable flag to enable/disable Config Alarm Receiver. enable is true
	  */
	 public void enableAppConfigNotifierInstance(Context context, boolean enable);
	
	 /**
	  * an interface used to get App configuration change updates
	  */
	 public static interface AppConfigNotifierListener {
	
		 /**
		  * function called when the AppConfig is updated
		  * @param config the AppConfig
		  */
		 void onUpdateApplicationConfig(RaveApplicationConfiguration config);

		 /**
		  * function to announce that the config sync failed
		  * @param errorCode the error code
		  * @param errorMessage the error message
		  */
		 void configSyncFail(int errorCode, String errorMessage);
	 }
}
