/*
 * Process-wide singleton that brings the SDK up and holds its managers. init checks manifest
 * permissions and closes any database left by an earlier init. It then builds a fresh session
 * mediator with a writable DAO session, loads settings, registers the server and four API
 * controllers, and resets the lazily built managers so they are recreated against the new
 * mediator. onStart and onStop drive the scene client, scene view manager and scheduler only while
 * the static initialized flag is set. destroy closes the database and drops the singleton.
 */
package co.midalor.sdk.internal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveRootViewSource;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.cache.RaveCachePolicy;
import co.midalor.sdk.internal.config.JsonSettingsLoader;
import co.midalor.sdk.internal.config.ManifestSettingsLoader;
import co.midalor.sdk.internal.dao.DaoMaster;
import co.midalor.sdk.internal.db.DbOpenHelper;
import co.midalor.sdk.internal.net.GGServiceManager;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.internal.net.ServerType;
import co.midalor.sdk.internal.net.action.v2.CommonApiController;
import co.midalor.sdk.internal.net.action.v2.applications.ApplicationApiController;
import co.midalor.sdk.internal.net.action.v2.me.MeApiController;
import co.midalor.sdk.internal.net.action.v2.users.UserApiController;
import co.midalor.sdk.internal.net.controllers.AbsApiController;
import co.midalor.sdk.internal.net.controllers.ManagersController;
import co.midalor.sdk.internal.net.servers.rave.RaveServer;
import co.midalor.sdk.internal.scheduler.RaveScheduler;
import co.midalor.sdk.ui.RaveSceneClient;
import co.midalor.sdk.ui.RaveSceneViewManager;
import co.midalor.util.logger.RaveLog;

import de.greenrobot.dao.AbstractDao;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

public class RaveSystemManager {

	private static final String TAG = RaveSystemManager.class.getSimpleName();
	
	private static final String DB_NAME = "rave-core-db";

	/**
	 * Any of these that is not granted fails the check on every API level.
	 */
	private static final String[] requiredAutoGrantPermissions = new String[] { 
		Manifest.permission.INTERNET,
		Manifest.permission.ACCESS_NETWORK_STATE, 
		Manifest.permission.ACCESS_WIFI_STATE,
	};
	
	/**
	 * A missing permission from this list is always logged, but it fails the check only on API 22
	 * and below.
	 */
	private static final String[] requiredOldAPIPermissions = new String[] {
		Manifest.permission.GET_ACCOUNTS, 
		Manifest.permission.READ_CONTACTS,
		Manifest.permission.WRITE_EXTERNAL_STORAGE, 
	};	
	
	
	private RaveMeManager mMeManager;
	private RaveUserManager mUserManager;
	private RaveCommonManager mCommonManager;
	private RaveApplicationManager mApplicationManager;
	private RaveScheduler scheduler;
	private ManagersController mManagerController;

	private RaveServerGateway serverGateway;
	private RaveSessionMediator mMediator;
	private RaveConfigManager mConfigManager;
	private RaveDeviceIDManager deviceIdManager;
	private RaveCachePolicy cachePolicy;
	
	private RaveSceneClient sceneClient;
	private RaveSceneViewManager sceneViewManager;
	
	private Activity mCurrentActivity;

	// singleton
	private static volatile RaveSystemManager mInstance;
	private static final Object mLock = new Object();
	
	private RaveSystemManager() {
	}

	/**
	 * The null test and the creation both sit inside the lock, so two threads cannot each build an
	 * instance. Every call takes the lock, even after the instance exists.
	 */
	public static RaveSystemManager getInstance() {
		
		synchronized (mLock) {
			if (mInstance == null) {
				mInstance = new RaveSystemManager();
			}
		}
		return mInstance;
	}
	
	/**
	 * Each call builds a new helper and opens the database. The returned handle ends up inside the
	 * DAO session, and it is closed on the next init or on destroy.
	 */
	private SQLiteDatabase getSQLiteDatabase(Context appContext) {
		DbOpenHelper dbHelper = new DbOpenHelper(appContext, DB_NAME, null);
		return dbHelper.getWritableDatabase();
	}

	/**
	 * The permission check runs before any state changes, so a failing check leaves an earlier
	 * session intact. Other exceptions partway through can leave the fields half rebuilt.
	 */
	public void init(Context context, InputStream configStream)
			throws Exception {
		
		RaveLog.i(TAG, "Rave Social SDK 3.4.3"
				+ " initializing on " + Build.MODEL + " API "
				+ Build.VERSION.SDK_INT);
		
		if (!checkPermissions(context)) {
			throw RaveException.exception("Required permissions not set in Android manifest.  Please check log for more info.");
		}

		// Without this, a repeated init would leave the earlier database open. A failure while
		// closing is only logged, and init carries on.
		if (mMediator != null) {
			try {
				// close the database opened by the previous init
				mMediator.getDaoSession().getDatabase().close();
			}
			catch (Throwable e) {
				RaveLog.e(TAG, e.getMessage(), e);
			}
		}

		mMediator = new RaveSessionMediator();
		mMediator.setContext(context);

		DaoMaster daoMaster = new DaoMaster(getSQLiteDatabase(context));
		mMediator.setDaoSession(daoMaster.newSession());

		ManifestSettingsLoader manifestSettingsLoader = new ManifestSettingsLoader(context);
		manifestSettingsLoader.loadSettings();
		
		JsonSettingsLoader jsonSettingsLoader = new JsonSettingsLoader(context, configStream);
		jsonSettingsLoader.loadSettings();
		
		// Required settings are checked only after both the manifest loader and the JSON loader
		// have run.
		RaveSettings.checkRequiredSettings();
		
		String serverURL = RaveSettings.get(RaveSettings.General.ServerURL);
		// Removes one trailing slash and writes the result back, so "a/b/" becomes "a/b"; "a/b//"
		// would keep one slash.
		if (serverURL.endsWith("/")) {
			serverURL = serverURL.substring(0, serverURL.length() - 1);
			RaveSettings.set(RaveSettings.General.ServerURL, serverURL);
		}
		
		// The managers controller gets the application context, while the mediator above keeps the
		// context exactly as passed.
		mManagerController = new ManagersController(context.getApplicationContext());
		mMediator.setManagersController(mManagerController);
		
		GGServiceManager manager = mManagerController.getServiceManager();
		RaveServer serverRave = new RaveServer(context);
		manager.registerServerByType(ServerType.RAVE, serverRave);

		// These run after mManagerController exists, because controllerRegistry does nothing while
		// it is null. Reflective failures propagate out of init.
		controllerRegistry(MeApiController.class);
		controllerRegistry(UserApiController.class);
		controllerRegistry(CommonApiController.class);
		controllerRegistry(ApplicationApiController.class);
		
		serverGateway = new RaveServerGateway(context);

		// Cleared so each getter rebuilds its manager against the new mediator the next time it is
		// called.
		mMeManager = null;
		mUserManager = null;
		mCommonManager = null;
		mApplicationManager = null;

		scheduler = null;
		
		// The device ID manager survives re-init and only receives the new context. Its init()
		// runs only when it is first created.
		if (deviceIdManager == null) {
			deviceIdManager = new RaveDeviceIDManager(context);
			deviceIdManager.init();
		}
		else {
			deviceIdManager.setContext(context);
		}

		// Built once only, so after a later init it still holds the mediator from the first init.
		if (mConfigManager == null) {
			mConfigManager = new RaveConfigManager(context, mMediator);
		}
		
		if (sceneViewManager == null) {
			sceneViewManager = new RaveSceneViewManager(context);
		}

		if (cachePolicy == null) {
			cachePolicy = new RaveCachePolicy(context);
		}
		// onRaveInit runs on every init, even when the cache policy already existed.
		cachePolicy.onRaveInit();
		sceneClient = new RaveSceneClient(context);
	}
	
	public Context getApplicationContext() {
		return getMediator().getContext();
	}
	
	/**
	 * Deletes every row in the DAO for the given entity class. When getDao yields null, nothing is
	 * deleted.
	 */
	public void clearEnityCache(Class<?> entityClazz) {
		AbstractDao<?,?> dao = mMediator.getDaoSession().getDao(entityClazz);
		if (dao != null) {
			dao.deleteAll();
		}
	}
	

	public void setCurrentActivity(Activity activity) {
		mCurrentActivity = activity;
	}

	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	/**
	 * Built on the first call from the current mediator and kept until the next init clears it.
	 * The other lazy manager getters follow the same pattern.
	 */
	public RaveApplicationManager getApplicationManager() {
		if (mApplicationManager == null) {
			mApplicationManager = new RaveApplicationManager(mMediator);
		}
		return mApplicationManager;
	}

	public RaveCommonManager getCommonManager() {
		if (mCommonManager == null) {
			mCommonManager = new RaveCommonManager(mMediator);
		}
		return mCommonManager;
	}

	public RaveMeManager getMeManager() {
		if (mMeManager == null) {
			mMeManager = new RaveMeManager(mMediator);
		}
		return mMeManager;
	}

	public RaveScheduler getScheduler() {
		if (scheduler == null) {
			scheduler = new RaveScheduler();
		}
		return scheduler;
	}
	
	/**
	 * Gives the same null-tolerant lookup as the mediator's getApiController, but reads this
	 * class's own controller field.
	 */
	public <T> T getRegisteredController(Class<T> controller) {
		T result = null;
		if (mManagerController == null) {
			result = null;
		}
		else {
			result = mManagerController.getController(controller);
		}
		return result;
	}

	public RaveUserManager getUsersManager() {
		if (mUserManager == null) {
			mUserManager = new RaveUserManager(mMediator);
		}
		return mUserManager;
	}

	protected void controllerRegistry(Class<? extends AbsApiController<?>> controllerClazz)
			throws IllegalArgumentException, NoSuchMethodException, InstantiationException,
			IllegalAccessException, InvocationTargetException, Exception {
		if (mManagerController != null) {
			mManagerController.addToRegistry(controllerClazz);
		}
	}
	
	/**
	 * Every missing permission is logged before the method returns, not just the first one. The
	 * skip setting bypasses all checks.
	 */
	private static boolean checkPermissions(Context ctx) {
		if (RaveSettings.getAsBoolean(RaveSettings.Android.SkipPermissionChecks)) {
			return true;
		}
		
		boolean ok = true;
		
		final String packageName = ctx.getPackageName();
		final PackageManager pkgMan = ctx.getPackageManager();
		
		for (String permission : requiredAutoGrantPermissions) {
			if (pkgMan.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
				RaveLog.e(TAG, "Required permission: '" + permission + "' not granted. Please add this to AndroidManifest.xml");
				ok = false;
			}
		}

		// these are only fatal up to API 22; later versions grant them at runtime
		for (String permission : requiredOldAPIPermissions) {
			if (pkgMan.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
				RaveLog.e(TAG, "Required permission: '" + permission + "' not granted. Please add this to AndroidManifest.xml");
				if (Build.VERSION.SDK_INT <= 22) {
					ok = false;
				}
			}
		}
		
		return ok;
	}

	public RaveServerGateway getServerGateway() {
		return serverGateway;
	}

	public RaveSessionMediator getMediator() {
		return mMediator;
	}
	
	public RaveConfigManager getConfigManager() {
		return mConfigManager;
	}
	
	/**
	 * The fallback uses the mediator's context, so calling this before init, while mMediator is
	 * still null, throws.
	 */
	public RaveSceneViewManager getSceneViewManager() {
		if (sceneViewManager == null) {
			sceneViewManager = new RaveSceneViewManager(mMediator.getContext());
		}
		return sceneViewManager;
	}

	public RaveDeviceIDManager getDeviceIdManager() {
		if (deviceIdManager == null) {
			deviceIdManager = new RaveDeviceIDManager(mMediator.getContext());
		}
		return deviceIdManager;
	}

	public RaveCachePolicy getCachePolicy() {
		return cachePolicy;
	}

	/**
	 * Does nothing until setIsInitializedInternal(true) has been called; init itself never sets
	 * the flag.
	 */
	public void onStart(Activity activity) {
		
		if (isInitializedInternal()) {
			MidaLor.getManager().setCurrentActivity(activity);
			getSceneViewManager().onStart(activity);
			getScheduler().checkTasksAndExecute();
			sceneClient.start();
		}
	}

	public void onStop(Activity activity) {
		Activity currentActivity = getCurrentActivity();
		// Stops only when the stopping activity is the current one, or when either is null. If an
		// older activity stops after a newer one has become current, the scene client keeps
		// running.
		if (isInitializedInternal() && (activity == null || currentActivity == null || activity == currentActivity)) {
			sceneClient.stop();
			getSceneViewManager().onStop();
		}
	}
	

	private RaveRootViewSource rootViewSource;
	public void setRootViewSource(RaveRootViewSource rvs) {
		rootViewSource = rvs;
	}
	public RaveRootViewSource getRootViewSource() {
		return rootViewSource;
	}

	/**
	 * Fields on this instance are not cleared; the next getInstance builds a new object.
	 */
	public void destroy() {
		if (mMediator != null) {
			try {
				// close the database
				mMediator.getDaoSession().getDatabase().close();
			}
			catch (Throwable e) {
				RaveLog.e(TAG, e.getMessage(), e);
			}
		}
		
		mInstance = null;
		
		isInitializedInternal = false;
		
	}

	/**
	 * Static, so it outlives the singleton. Only destroy and the setter change it.
	 */
	private static boolean isInitializedInternal = false;
	public static void setIsInitializedInternal(boolean isInitialized) {
		isInitializedInternal = isInitialized;
	}

	public static boolean isInitializedInternal() {
		return isInitializedInternal;
	}


}
