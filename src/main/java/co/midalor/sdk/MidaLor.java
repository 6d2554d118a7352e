/*
 * Static entry point for the SDK. It holds process-wide state such as the system manager, init
 * context, progress display and flags, and exposes each feature manager as a final dynamic proxy.
 * Every proxy call is forwarded by reflection to a mutable implementation field, so default
 * implementations built with a null context can later be swapped for configured or plugin ones
 * without changing the public references. initializeRaveWithConfig builds the system manager,
 * gives every manager the init context, registers broadcast receivers and the config service, then
 * fetches config metadata and lets authentication finish initialization, which flips the public
 * initialized flag through a wrapping listener. onStart and onStop record the last activity so an
 * initialization that completes later can replay onStart, and most query methods call
 * assertSystemStarted, which throws until a system manager exists.
 */
package co.midalor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;

import co.midalor.sdk.core.RaveAchievementsManager;
import co.midalor.sdk.core.RaveAppDataKeysManager;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveGiftsManager;
import co.midalor.sdk.core.RaveLeaderboardsManager;
import co.midalor.sdk.core.RaveLocale;
import co.midalor.sdk.core.RaveMergePolicy;
import co.midalor.sdk.core.RavePromotionsManager;
import co.midalor.sdk.core.RaveSharingManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.NetworkAvailableBroadcastReceiver;
import co.midalor.sdk.internal.RaveConfigManager;
import co.midalor.sdk.internal.RavePermissionManager;
import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.sdk.internal.RaveSystemManager;
import co.midalor.sdk.internal.core.RaveAchievementsManagerImpl;
import co.midalor.sdk.internal.core.RaveAppDataKeysManagerImpl;
import co.midalor.sdk.internal.core.RaveAuthenticationManagerImpl;
import co.midalor.sdk.internal.core.RaveContactsManagerImpl;
import co.midalor.sdk.internal.core.RaveCoreAppDataKeys;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.RaveCoreContacts;
import co.midalor.sdk.internal.core.RaveCoreLeaderboards;
import co.midalor.sdk.internal.core.RaveCoreManager;
import co.midalor.sdk.internal.core.RaveCoreUsers;
import co.midalor.sdk.internal.core.RaveGiftsManagerImpl;
import co.midalor.sdk.internal.core.RaveLeaderboardsManagerImpl;
import co.midalor.sdk.internal.core.RavePromotionsManagerImpl;
import co.midalor.sdk.internal.core.RaveSharingManagerImpl;
import co.midalor.sdk.internal.core.RaveUserImpl;
import co.midalor.sdk.internal.core.RaveUsersManagerImpl;
import co.midalor.sdk.internal.net.NetworkUtils;
import co.midalor.sdk.internal.net.action.v2.pending.PendingActionSendingBroadcastReceiver;
import co.midalor.sdk.internal.net.action.v2.skin.GGSkinDownloadResultBroadcastReceiver;
import co.midalor.sdk.internal.service.ConfigAlarmServiceController;
import co.midalor.sdk.login.RaveLoginStatusListener;
import co.midalor.sdk.ui.RaveImageManager;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.sdk.ui.xmlscene.view.XMLTextFieldBuilder;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.XMLSceneAttributeFactory;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewFactory;

import com.valrabex.cssengine.CSSEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

/**
 * Core interface into services provided by the Rave Social SDK, such as login, retrieving the current user, and 
 * checking various states.
 *
 * This interface is the main entry point where the client application interacts
 * with services in the Rave SDK such as Achievements and Leaderboards.
 */
public class MidaLor {
    /**
     * Log tag passed to every RaveLog call in this class.
     */
    public static final String TAG = "MidaLor";
    
    /**
     * An exception from Rave initialization waiting to be shown in a popup on the next available {@link Activity}.
     */
    private static Throwable pendingDisplayException;
    
    /**
     * The {@link RaveSystemManager} instance that handles system resources and lifecycles for all Rave services.
     */
    private static RaveSystemManager systemMgr;
    
    /**
     * The {@link Context} during Rave SDK initialization.
     */
    private static Context initContext;
    
    /**
     * Broadcast receivers registered on the init context during initialization.
     */
    private static BroadcastReceiver pendingActionReceiver;
    private static BroadcastReceiver networkAvailableReceiver;
    private static BroadcastReceiver skinDownloadReceiver;
    
    /**
     * Used for displaying progress bars throughout blocking SDK operations.
     */
    private static RaveProgressDisplay progressDisplay;
    
    /**
     * Flag used to determine if initialization has occurred for the current application lifecycle. For 
     * more info, see {@link #initializeRave(Context, RaveCompletionListener)}.
     * Note: This flag is false while the Rave SDK is in the processing of initializing, and will only flick to true when initialization
     * has completely finished and the Rave SDK is ready for use.  Thus you should use {@link RaveSystemManager#isInitializedInternal()} to check for
     * whether certain initializations have been started (which is good for guarding against multiple initialization calls), and this flag
     * for a more general "is it safe to use the SDK yet?" check if you're not careful as to where/when the Rave SDK was initialized.
     */
    private static boolean initialized = false;
    
    /**
     * Whether this is a debug build
     */
    private static boolean isDebugMode;
    
    /// Default implementations (before initialization) to eliminate null checks when users don't arrange init ordering
    private static RaveAchievementsManager achievementsManagerImpl;
    /**
     * Like the field above, each of these is read at call time by its proxy's handler, so
     * reassigning one redirects all later calls on the matching public manager without touching
     * the public reference.
     */
    private static RaveContactsManager contactsManagerImpl;
    private static RaveAppDataKeysManager appDataKeysManagerImpl;
    private static RaveAuthenticationManager authenticationManagerImpl;
    private static RaveGiftsManager giftsManagerImpl;
    private static RaveLeaderboardsManager leaderboardsManagerImpl;
    private static RavePromotionsManager promotionsManagerImpl;
    private static RaveSharingManager sharingManagerImpl;
    private static RaveUsersManager usersManagerImpl;
    
    /**
     * Holds a login listener given before a system manager exists; initialization passes it to the
     * authentication manager and then clears it to null.
     */
    private static RaveLoginStatusListener loginListener;
    
    /**
     * Builds every manager with a null context; initialization later hands them the init context
     * through setContext, and destroy calls this again so the proxies return to fresh,
     * context-less implementations, which also drops any plugin contacts implementation.
     */
    private static void createDefaultManagerImplementations() {
        contactsManagerImpl = new RaveContactsManagerImpl(null);
        promotionsManagerImpl = new RavePromotionsManagerImpl(null);
        usersManagerImpl = new RaveUsersManagerImpl(null);
        achievementsManagerImpl = new RaveAchievementsManagerImpl(null);
        leaderboardsManagerImpl = new RaveLeaderboardsManagerImpl(null);
        sharingManagerImpl = new RaveSharingManagerImpl(null);
        giftsManagerImpl = new RaveGiftsManagerImpl(null);
        authenticationManagerImpl = new RaveAuthenticationManagerImpl(null);
        appDataKeysManagerImpl = new RaveAppDataKeysManagerImpl(null);
    }
    
    static {
        // This block sits after the implementation fields and before the proxy fields, so class
        // initialization fills every implementation before any proxy is created.
        createDefaultManagerImplementations();
    }
    
    /**
     * Every public manager below is a proxy implementing its own interface, any listed internal
     * interfaces and RaveCoreManager, so initialization can cast each one to RaveCoreManager or to
     * its internal interface.
     */
    public static final RaveContactsManager contactsManager =
            createProxyManager(
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // The implementation field is read on each invocation rather than
                        // captured, which is what lets destroy and the Facebook contacts override
                        // swap the target behind this final reference.
                        return callThrough(method, args, contactsManagerImpl);
                    }
                }, RaveContactsManager.class, RaveCoreContacts.class);
    
    public static final RavePromotionsManager promotionsManager = 
            createProxyManager(
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return callThrough(method, args, promotionsManagerImpl);
                    }
                }, RavePromotionsManager.class);    
    
    public static final RaveUsersManager usersManager = 
            createProxyManager(
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return callThrough(method, args, usersManagerImpl);
                    }
                }, RaveUsersManager.class, RaveCoreUsers.class);    
    
    public static final RaveAchievementsManager achievementsManager = 
            createProxyManager(
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return callThrough(method, args, achievementsManagerImpl);
                    }
                }, RaveAchievementsManager.class);

    public static final RaveLeaderboardsManager leaderboardsManager = 
            createProxyManager(
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return callThrough(method, args, leaderboardsManagerImpl);
                    }
                }, RaveLeaderboardsManager.class, RaveCoreLeaderboards.class);
    
    public static final RaveSharingManager sharingManager = 
            createProxyManager(
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return callThrough(method, args, sharingManagerImpl);
                    }
                }, RaveSharingManager.class);
    
    public static final RaveGiftsManager giftsManager = 
            createProxyManager(
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return callThrough(method, args, giftsManagerImpl);
                    }
                }, RaveGiftsManager.class);
    
    public static final RaveAuthenticationManager authenticationManager =
            createProxyManager(
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Authentication calls made before initialization reach the default
                        // implementation built with a null context.
                        return callThrough(method, args, authenticationManagerImpl);
                    }
                }, RaveAuthenticationManager.class, RaveCoreAuthentication.class);
    
    public static final RaveAppDataKeysManager appDataKeysManager =
            createProxyManager(
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return callThrough(method, args, appDataKeysManagerImpl);
                    }
                }, RaveAppDataKeysManager.class, RaveCoreAppDataKeys.class);
    
    /**
     * Looks up a public method with the same name and parameter types on the receiver's runtime
     * class and invokes it, so the receiver only needs matching public methods, not the interface
     * itself. Calls to Object methods such as toString and equals also arrive here.
     * NoSuchMethodException and InvocationTargetException are checked, so unless the interface
     * method declares them the proxy rethrows them wrapped in UndeclaredThrowableException, and an
     * exception thrown by the implementation reaches the caller two levels deep.
     */
    private static Object callThrough(Method method, Object[] args, Object receiver)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return receiver.getClass().getMethod(
                method.getName(), method.getParameterTypes()).invoke(receiver, args);
    }
    
    /**
     * Builds a proxy class over the given interfaces and instantiates it with the handler that
     * forwards every call.
     */
    private static <T> T createProxyManager(InvocationHandler handler, Class<T> proxyInterface, Class<?>... otherInterfaces){
        // Two extra slots hold the main interface and RaveCoreManager; for contacts, with one
        // extra interface, the array becomes [RaveCoreContacts, RaveContactsManager,
        // RaveCoreManager].
        Class[] interfaceList = new Class[otherInterfaces.length + 2];
        
        // Add interfaces to pass to Proxy.getProxyClass as an array
        for(int i = 0; i < otherInterfaces.length; i++){
            interfaceList[i] = otherInterfaces[i];
        }
        
        // Add the proxied interface and RaveCoreManager to the end
        interfaceList[otherInterfaces.length] = proxyInterface;
        interfaceList[otherInterfaces.length + 1] = RaveCoreManager.class;
        
        // All listed interfaces must be visible from the main interface's class loader, or
        // getProxyClass throws IllegalArgumentException, which this method does not catch.
        Class<?> proxyClass = Proxy.getProxyClass(proxyInterface.getClassLoader(),
            interfaceList);
        
        T impl = null;
        try {
            // Proxy classes expose a public constructor taking an InvocationHandler; the unchecked
            // cast to T holds because proxyInterface is in the interface list.
            impl = (T)proxyClass.getConstructor(new Class[] {InvocationHandler.class}).newInstance(new Object[] {handler});
        } catch (Exception e) {
            // On failure the error is logged and null is returned, so the matching public final
            // field stays null for the life of the class.
            RaveLog.e(TAG, "Error creating contacts manager proxy", e);
        }
        
        return impl;
    }
    
    /**
     * Tears down the Rave Social SDK and returns it to its uninitialized state.
     */
    static void destroy() {
        RaveLog.d(TAG, "destroy()");
        
        if (systemMgr != null) {
            // The image loader is torn down only when a system manager existed, that is, once
            // initialization got at least that far.
            systemMgr.destroy();
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().destroy();
            }
        }
        
        // Clearing systemMgr makes assertSystemStarted throw again and lets the next
        // initialization rebuild the system internals from scratch.
        systemMgr = null;
        progressDisplay = null;
        if (initContext != null) {
            for (BroadcastReceiver receiver : new BroadcastReceiver[] {pendingActionReceiver, networkAvailableReceiver, skinDownloadReceiver}) {
                if (receiver != null) {
                    initContext.unregisterReceiver(receiver);
                }
            }
        }
        pendingActionReceiver = null;
        networkAvailableReceiver = null;
        skinDownloadReceiver = null;
        initContext = null;
        initialized = false;
        isDebugMode = false;
        loginListener = null;
        
        // Setting Proxy system back into uninitialized state
        createDefaultManagerImplementations();
        // Forgetting started and lastActivity stops a later initialization from replaying onStart
        // on an activity from before the teardown.
        started = false;
        lastActivity = null;
        
        // Settings and the permission handler are static state held elsewhere, so they are reset
        // here to keep values from the previous session out of the next initialization.
        RaveSettings.reset();
        RavePermissionManager.permissionHandler = null;
    }
    
    /**
     * Initializes the Rave Social SDK. 
     * <i>Must</i> be called before any other calls to Rave.
     * 
     * @param context
     *            An Android {@link Context} object needed for several system calls.
     */
    public static void initializeRave(Context context) {
        // Delegates with no config override and no listener, so failures are only logged and
        // possibly shown in a dialog.
        initializeRaveWithConfig(context, null, null);
    }

    /**
     * Initializes the Rave Social SDK and notifies a listener once initialization has completed.
     * 
     * @see #initializeRave(Context)
     * @param context
     *            An Android {@link Context} object needed for several system calls.
     * @param listener
     *            A callback to notify whether initialization succeeded or failed.
     */
    public static void initializeRave(Context context, RaveCompletionListener listener) {
        initializeRaveWithConfig(context, null, listener);
    }
    
    /**
     * Used to initialize the SDK and optionally set the InputStream to override what is downloaded from the Rave
     * server.
     * 
     * @see #initializeRave(Context)
     * @param context
     *            An Android {@link Context} object needed for several system calls.
     * @param configResourceInputStream
     *            An optional {@link InputStream} representing your app.cfg.xml configuration.  If this is provided,
     *            it will be used to override the configuration bundle provided by Rave's online service.
     */
    public static void initializeRaveWithConfig(Context context, InputStream configResourceInputStream) {
        initializeRaveWithConfig(context, configResourceInputStream, null);
    }
    
    /**
     * Used to initialize the SDK and optionally set the InputStream to override what is downloaded from the Rave
     * server.
     * 
     * @see #initializeRave(Context)
     * @param context
     *            An Android {@link Context} object needed for several system calls.
     * @param configResourceInputStream
     *            An optional {@link InputStream} representing your app.cfg.xml configuration.  If this is provided,
     *            it will be used to override the configuration bundle provided by Rave's online service.
     * @param listener
     *            A callback to notify whether initialization succeeded or failed.
     */
    public static void initializeRaveWithConfig(Context context, InputStream configResourceInputStream, final RaveCompletionListener listener) {
        // The internal flag is set near the end of a successful run, so a second call after
        // success is rejected here; it is reported to the listener as a RaveException wrapping a
        // RuntimeException, and nothing is thrown to the caller.
        if (RaveSystemManager.isInitializedInternal()) {
            RuntimeException e = new RuntimeException("MidaLor is already initialized");
            RaveLog.e(TAG, e.getLocalizedMessage());
            if (listener != null) {
                listener.onComplete(new RaveException(e));
            }
            return;
        }
        
        // systemMgr is assigned before systemMgr.init runs and is not cleared when init fails, so
        // a later call after a failed init skips this whole block and reuses the existing system
        // manager and init context.
        if (systemMgr == null) {
            RaveLog.d(TAG, "Initializing Rave System internals");
            // Applies the current log level before registering the listener, so the level in
            // effect now is used and not just later changes.
            RaveLog.setLogLevel(RaveSettings.get(RaveSettings.General.LogLevel));
            
            // Set RaveLog when the highest log level is changed.
            RaveSettings.addSettingListener(RaveSettings.General.LogLevel, new RaveSettings.RaveSettingListener(){
                @Override
                public void onSettingChanged(String name, String value) {
                    RaveLog.setLogLevel(value);
                }});
            
            // Keep the Application rather than an Activity as the init context.
            initContext = context;
            // Storing the Application instead of an Activity keeps this static field from holding
            // an Activity beyond its lifecycle; any other context type is stored as passed.
            if (context instanceof Activity) {
                initContext = ((Activity)context).getApplication();
            }
            
            if (context instanceof FragmentActivity) {
                initContext = ((FragmentActivity)context).getApplication();
            }
            
            // FLAG_DEBUGGABLE is one bit of the flags word, so a nonzero masked value means the
            // app was built debuggable.
            isDebugMode = (0 != (initContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
            
            // Initialize the system manager, which is our manager for the whole SDK lifecycle
            systemMgr = RaveSystemManager.getInstance();
            // A listener set before this point was parked in loginListener; it is handed over here
            // and cleared, and setLoginListener forwards directly from now on because systemMgr is
            // no longer null.
            authenticationManager.setLoginStatusListener(loginListener);
            loginListener = null;
            
            try {
                // On failure the exception is queued for a dialog, both initialized flags are
                // cleared, the listener receives a RaveException, and the method returns before
                // any receiver, service or manager context is set up.
                systemMgr.init(initContext, configResourceInputStream);
            } catch (Exception e) {
                RaveLog.e(TAG, "Error initializing Rave Social SDK - " + e.getMessage());
                // If the context is an Activity the dialog shows at once; otherwise it waits in
                // pendingDisplayException.
                queueExceptionForDisplay(context, e);
                initialized = false;
                RaveSystemManager.setIsInitializedInternal(false);
                if (listener != null) {
                    listener.onComplete(new RaveException(e));
                }
                return;
            }
            
            CSSEngine.setAssetsContext(RaveAssetsContext.getInstance());
            
            // Update all managers to the init context
            ((RaveCoreManager)usersManager).setContext(initContext);
            ((RaveCoreManager)contactsManager).setContext(initContext);
            ((RaveCoreManager)promotionsManager).setContext(initContext);
            ((RaveCoreManager)leaderboardsManager).setContext(initContext);
            ((RaveCoreManager)achievementsManager).setContext(initContext);
            ((RaveCoreManager)sharingManager).setContext(initContext);
            ((RaveCoreManager)giftsManager).setContext(initContext);
            ((RaveCoreManager)authenticationManager).setContext(initContext);
            ((RaveCoreManager)appDataKeysManager).setContext(initContext);
            
            
            // Use the Facebook live contacts manager when the setting asks for it and the plugin class is present
            if (RaveSettings.getAsBoolean(RaveSettings.Facebook.AlwaysUseLiveContacts)) {
                // Check if we're overriding the contacts manager
                Class c;
                try {
                    // Loaded by name so the plugin is optional; if the class is absent or its
                    // constructor fails, the error is logged and the default contacts
                    // implementation stays in place.
                    c = Class.forName("co.midalor.sdk.internal.plugin.FacebookLiveContactsManager");
                    Constructor cons = c.getConstructor(Context.class);
                    // The plugin receives initContext through its constructor because the
                    // setContext calls above ran on the default implementation it replaces.
                    contactsManagerImpl = (RaveContactsManager) cons.newInstance(initContext);
                    
                } catch (NoClassDefFoundError e) {
                    RaveLog.e(TAG, "Could not find class " + e.getMessage());
                } catch (ClassNotFoundException e) {
                    RaveLog.e(TAG, "Could not find class " + e.getMessage());
                } catch (NoSuchMethodException e) {
                    RaveLog.e(TAG, "Could not find method " + e.getMessage());
                } catch (InvocationTargetException e) {
                    RaveLog.e(TAG, "Could not find invocation target " + e.getMessage());
                } catch (InstantiationException e) {
                    RaveLog.e(TAG, "Could not instantiate " + e.getMessage());
                } catch (IllegalAccessException e) {
                    RaveLog.e(TAG, "Illegal access " + e.getMessage());
                }
            }
        }
        
        // If no progress display has been set, use a no-op one.
        if (progressDisplay == null) {
            // A no-op display keeps getProgress non-null after initialization without callers
            // checking; a display supplied earlier through setProgressDisplay is kept.
            progressDisplay = new RaveProgressDisplay() {
                @Override
                public void show(CharSequence message, CancelHandler cancelHandler) {}
                @Override
                public void setMessage(CharSequence message) {}
                @Override
                public void dismiss() {}
            };
        }
        
        // Set context for image manager
        RaveImageManager.initialize(initContext);
        
        // Add a handler for editable textfield view
        XMLSceneViewFactory.getInstance().addBuilder("textfield", XMLTextFieldBuilder.class);
        
        // Register a BroadcastReceiver to monitor changes in the network status.
        pendingActionReceiver = new PendingActionSendingBroadcastReceiver();
        initContext.registerReceiver(pendingActionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        
        // Register a BroadcastReceiver to monitor network connectivity.
        networkAvailableReceiver = new NetworkAvailableBroadcastReceiver();
        initContext.registerReceiver(networkAvailableReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        
        // Register a BroadcastReceiver to monitor changes in the download status.
        final IntentFilter skinDownloadIntentFilter = new IntentFilter();
        // Completion broadcasts from the platform DownloadManager and the SDK's own
        // download-complete action both go to the same skin download receiver.
        skinDownloadIntentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        skinDownloadIntentFilter.addAction("co.midalor.sdk.net.action.DOWNLOAD_COMPLETE");
        skinDownloadReceiver = new GGSkinDownloadResultBroadcastReceiver();
        initContext.registerReceiver(skinDownloadReceiver, skinDownloadIntentFilter);
        
        // Start the service for config updates
        RaveSessionMediator med = getManager().getMediator();
        // getManager asserts systemMgr is set, which holds here because the block above or an
        // earlier call assigned it.
        RaveConfigManager configMgr = getManager().getConfigManager();
        ConfigAlarmServiceController.getInstance().initService(initContext, med, configMgr);
        ConfigAlarmServiceController.getInstance().initService(context, med, configMgr);
        try {
            ConfigAlarmServiceController.getInstance().startAlarmService(context);
        } catch (Exception e) {
            RaveLog.e(TAG, "Error starting the config update service - " + e.getMessage());
        }
        
        // Set up the volatile Rave ID.
        ((RaveCoreAuthentication)authenticationManager).initVolatileRaveId();
        
        // Set only after receivers, services and the volatile ID are in place; from here further
        // initialization calls are rejected and onStart forwards to the system manager, while
        // isInitialized stays false until the wrapping listener fires.
        RaveSystemManager.setIsInitializedInternal(true);
        
        
        // isNetworkAvailable ignores its context argument and asks NetworkUtils for the current
        // connectivity.
        if (isNetworkAvailable(context)) {
            // Config metadata is fetched first and authentication initializes from its callback;
            // the fetch result decides whether the caller's listener hears about the fetch or
            // about authentication.
            systemMgr.getConfigManager().fetchConfigBundleMetadata(new RaveCompletionListener() {
                @Override
                public void onComplete(RaveException exception) {
                    // If there was an error, call the listener, otherwise, continue to guest login
                    if (exception != null && exception.getErrorCode() != 411 &&
                            !(exception instanceof RaveNoNetworkException)) {

                        // An error goes to the caller unless its code is 411 or it is a no-network
                        // exception; the caller then gets the fetch error, initialized becomes
                        // true, and authentication still initializes but with no listener. A
                        // no-network exception instead takes the other branch, and the caller
                        // waits for authentication.
                        getListenerWithInit(listener).onComplete(exception);
                        ((RaveCoreManager)authenticationManager).onRaveInit(null);
                    } else {
                        ((RaveCoreManager)authenticationManager).onRaveInit(getListenerWithInit(listener));
                    }
                }
            });
        } else {
            // Offline, the fetch runs with no listener and authentication initializes at once,
            // reporting its own outcome to the caller.
            systemMgr.getConfigManager().fetchConfigBundleMetadata(null);
            ((RaveCoreManager)authenticationManager).onRaveInit(getListenerWithInit(listener));
        }
        
        // If we have previously been started, call onStart using the last supplied activity
        if (started) {
            // onStart records itself even before initialization, so an activity started earlier
            // gets the start handling now; after onStop, started is false and nothing is replayed.
            onStart(lastActivity);
        }
    }
    
    /**
     * Wraps the caller's listener so the public initialized flag becomes true whenever
     * initialization reports, success or error, before the caller is notified; with a null
     * listener the flag still flips.
     */
    private static RaveCompletionListener getListenerWithInit(final RaveCompletionListener listener) {
        return new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                initialized = true;
                if (listener != null) {
                    listener.onComplete(exception);
                }
            }
        };
        
    }

    /**
     * Keeps a single pending exception; a newer one replaces an older one not yet shown.
     */
    private static void queueExceptionForDisplay(Context context, Throwable t) {
        pendingDisplayException = t;
        if (context instanceof Activity) {
            displayPendingExceptions((Activity)context);
        }
    }
    
    /**
     * Shows the pending exception once and clears it, so the dialog does not repeat on later
     * onStart calls.
     */
    private static void displayPendingExceptions(Activity context) {
        if (pendingDisplayException != null) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Rave Social Initialization Error")
                .setMessage(pendingDisplayException.getLocalizedMessage())
                .create();
            dialog.show();
            pendingDisplayException = null;
        }
    }
    
    /**
     * Returns the current locale set for the device.
     * 
     * @return {@link RaveLocale} identifying the current device locale.
     */
    public static RaveLocale getLocale() {
        // Throws before initialization, when initContext would still be unset.
        assertSystemStarted();
        
        // Read on each call from the init context's current configuration, so a later locale
        // change shows up in the next call but not in an object already returned.
        final Locale loc = initContext.getResources().getConfiguration().locale;
        String lang = loc.getLanguage();
        if (lang != null) {
            lang = lang.toLowerCase();
        }
        String reg = loc.getCountry();
        if (reg != null) {
            reg = reg.toLowerCase();
        }
        final String language = lang;
        final String region = reg;
        // Both parts are lowercased before joining; a device locale of en_US gives language "en",
        // region "us" and identifier "en_us", and a locale with no country gives "en_".
        final String identifier = language + "_" + region;
        
        return new RaveLocale() {
            
            @Override
            public String getLanguage() {
                return language;
            }
            
            @Override
            public String getRegion() {
                return region;
            }
            
            @Override
            public String getIdentifier() {
                return identifier;
            }
        };
    }
    
    /**
     * Returns the currently logged-in user. This user might be a guest user.
     * 
     * @return The current {@link co.midalor.sdk.core.RaveUser} who is logged in.
     */
    public static RaveUserImpl getCurrentUser() {
        // No initialization check here; before initialization the call reaches the default users
        // implementation built with a null context.
        return usersManager.getCurrent();
    }
    
    /**
     * Returns whether a user is logged in to the Rave Social SDK.
     *
     * @return <code>true</code> if a user is logged in, <code>false</code> otherwise.
     */
    public static boolean isLoggedIn() {
        assertSystemStarted();
        // The cast works because the authentication proxy also implements RaveCoreAuthentication.
        return ((RaveCoreAuthentication)authenticationManager).isLoggedIn();
    }
    
    /**
     * Returns whether the user is logged in to the Rave Social SDK as a guest.
     * 
     * @return <code>true</code> if the user has logged in as a guest using
     *         {@link RaveAuthenticationManager#loginAsGuest(String, RaveCompletionListener)}, otherwise
     *         <code>false</code> is the user is logged in with a real account, or the user is not logged in, in which
     *         case all user-specific features will fail.
     */
    public static boolean isLoggedInAsGuest() {
        assertSystemStarted();
        // isLoggedIn repeats the initialization check, and isAnonymous is consulted only for a
        // logged-in user, so a logged-out session reads as false.
        return isLoggedIn() && ((RaveCoreAuthentication)authenticationManager).isAnonymous();
    }
    
    /**
     * A convenience method that returns {@code true} if the current account is anonymous, i.e. the current account is
     * equivalent to {@code isLoggedInAsGuest()}
     * 
     * @return the value equivalent to {@link #isLoggedInAsGuest}.
     */
    public static boolean isAnonymous() {
        return isLoggedInAsGuest();
    }
    
    /**
     * Returns whether the current user is logged in and has reached {@link RaveUser.RaveUserState#PERSONALIZED}
     * account state.
     * 
     * @see #isLoggedIn()
     * @see RaveUser.RaveUserState
     * @return <code>true</code> if the user is logged in and has an account in a personalized state,
     *         <code>false</code> otherwise.
     */
    public static boolean isPersonalized() {
        assertSystemStarted();
        // The && binds tighter than the ternary, so the result is false unless the user is logged
        // in and a current user exists; getCurrentUser is called twice, each call going through
        // the users proxy.
        return isLoggedIn() && getCurrentUser() != null ?
                getCurrentUser().getAccountState().equals(RaveUser.RaveUserState.PERSONALIZED) : false;
    }
    
    /**
     * Returns whether the current user is logged in and has reached {@link RaveUser.RaveUserState#AUTHENTICATED}
     * account state.
     * 
     * @see #isLoggedIn()
     * @see RaveUser.RaveUserState
     * @return <code>true</code> if the user is logged in and has an account in an authenticated state,
     *         <code>false</code> otherwise.
     */
    public static boolean isAuthenticated() {
        assertSystemStarted();
        // Same shape as isPersonalized but compares against AUTHENTICATED, so a personalized user
        // returns false here.
        return isLoggedIn() && getCurrentUser() != null ?
                getCurrentUser().getAccountState().equals(RaveUser.RaveUserState.AUTHENTICATED) : false;
    }

    /**
     * Returns whether the client application is being run in debug mode. This can be determined by checking the
     * value of FLAG_DEBUGGABLE within the apps application info flags. This value is set automatically
     * by the Android build process.
     * 
     * @see android.content.pm.ApplicationInfo
     * 
     * @return Boolean indicating whether the application is being run in debug mode.
     */
    public static boolean isDebugMode() {
        // Set from FLAG_DEBUGGABLE during initialization; false before it and after destroy.
        return isDebugMode;
    }
    /**
     * Logs out the current user.
     */
    public static void logOut() {
        logOut(null);
    }
    
    /**
     * Logs out the current user and notifies a listener upon completion.
     * 
     * @see #logOut()
     * @param listener Callback to notify of completion or failure of this operation.
     */
    public static void logOut(RaveCompletionListener listener) {
        assertSystemStarted();
        // Forwarded to the authentication implementation, which reports to the listener; a null
        // listener is passed through unchanged.
        authenticationManager.logOut(listener);
    }
    
    /**
     * Returns whether the current login state is in offline mode. If {@code isOfflineMode()}
     * returns {@code true}, most operations that rely on Rave's online services will fail.
     * Offline mode is determined by the available network state.
     * 
     * @return <code>true</code> if the system can not reach Rave's online services; <code>false</code> otherwise.
     */
    public static boolean isOfflineMode() {
    	// No initialization check; initContext may still be null here, which isNetworkAvailable
    	// does not use.
    	return !isNetworkAvailable(initContext);
    }

    public static RaveSystemManager getManager() {
        // Throws until initialization has assigned systemMgr; after a failed init it still returns
        // the manager.
        assertSystemStarted();
        return systemMgr;
    }
    
    /**
     * Allows client applications to define their own custom view builders that follow the  Contract interface
     * for XMLScene views. Once registered, these views can be displayed using either A GGScene containing
     * XML, or manually through code.
     * 
     * @see XMLSceneViewFactory#addBuilder(String, Class) 
     * @param key
     *            String representing the view tag.
     * @param builderClass
     *            Class type extending the IXMLSceneBuilder and providing a key and Contract used for constructing
     *            the view.
     */
    public static void addCustomViewBuilder(String key, Class<? extends IXMLSceneConcreteViewBuilder> builderClass) {
        // Goes straight to the shared factory with no initialization check, so builders can be
        // registered before or after initializeRave.
        XMLSceneViewFactory.getInstance().addBuilder(key, builderClass);
    }

    /**
     * Adds a mapping between a String name representing a custom view attribute and its concrete class type.
     * 
     * @param key
     *            String representing the attribute name.
     * @param attributeClass
     *            Class type extending the IXMLSceneAttribute representing the concrete attribute implementation.
     */
    public static void addCustomViewAttribute(String key, Class<? extends IXMLSceneAttribute> attributeClass) {
        // No initialization check; the mapping lives in the shared attribute factory.
        XMLSceneAttributeFactory.getInstance().addAttribute(key, attributeClass);
    }

    /**
     * Returns the progress display being used by the Rave SDK to block user interaction with the UI and
     * to indicate to them that processing is happening.
     * 
     * @return the progress display being used by the Rave SDK.
     */
    public static RaveProgressDisplay getProgress() {
        // Null before the first initialization unless setProgressDisplay was called; destroy
        // resets it to null.
        return progressDisplay;
    }

    /**
     * Provides the progress display to use when Rave needs to block UI for user with messages and spinners.
     * 
     * @param display The progres display instance to use.
     */
    public static void setProgressDisplay(RaveProgressDisplay display) {
        // May be called before initialization, which installs a no-op display only when this is
        // still null. Passing null after initialization leaves getProgress returning null until
        // the next initialization.
        progressDisplay = display;
    }
    
    /**
     * Convenience method that helps determine, in certain cases, whether the Rave SDK has finished initializing.
     * 
     * @return <code>true</code> if the call to <code>MidaLor.initializeRave()</code> has finished processing,
     *         <code>false</code> otherwise.
     */
    public static boolean isInitialized() {
        // Becomes true when initialization's wrapping listener fires, which can happen with an
        // error, and is false again after a failed init or destroy.
        return initialized;
    }
    
    private static void assertSystemStarted() {
        // Checks systemMgr, not either initialized flag, so it passes both during and after a
        // failed initialization.
        if (systemMgr == null) {
            throw new RuntimeException("Rave is not initialized.  You must call MidaLor.initializeRave() first.  Check for errors if you already attempted initialization.");
        }
    }
    
    /**
     * Associates an {@link RaveLoginStatusListener} with Rave. Rave will notify the listener on specific login
     * events.
     * 
     * @see RaveLoginStatusListener
     * @param listener
     *            The {@link RaveLoginStatusListener} to be called on login succeed and failure.
     */
    public static void setLoginListener(RaveLoginStatusListener listener) {
        // Before a system manager exists the listener is parked and passed on during
        // initialization; a second call before then replaces the first.
        if (systemMgr == null) {
            loginListener = listener;
        } else {
            authenticationManager.setLoginStatusListener(listener);
        }
    }
    
    public static void setMergePolicy(RaveMergePolicy mergePolicy) {
        // No initialization check; before initialization the policy goes to the default
        // authentication implementation, and destroy replaces that implementation with a fresh
        // one.
        authenticationManager.setMergePolicy(mergePolicy);
    }
    
    /**
     * Notifies Rave that the client application has started. Call this method from <code>onStart()</code> of any
     * Activity that uses the Rave APIs (after calling {@link #initializeRave(Context)} in onCreate).
     * 
     * @param activity
     *            An {@link Activity} needed for several system calls.
     */
    public static void onStart(Activity activity) {
        // Before internal initialization only started and lastActivity are recorded, and
        // initialization replays this call once its setup is done.
        if (RaveSystemManager.isInitializedInternal()) {
            // A queued initialization error is shown on this activity and then cleared.
            displayPendingExceptions(activity);
            assertSystemStarted();
            ((RaveCoreAuthentication)authenticationManager).onStart(null);
            if (systemMgr != null) {
                systemMgr.onStart(activity);
            }
            
        }
        
        // Recorded even when not initialized so initialization can replay onStart; the static
        // reference keeps this activity until the next onStart or destroy.
        started = true;
        lastActivity = activity;
    }
    
    /**
     * Notifies Rave that the client application has stopped. Call this method from <code>onStop()</code> of any
     * Activity that uses the Rave APIs.
     * 
     * @param activity
     *            An {@link Activity} needed for several system calls.
     */
    public static void onStop(Activity activity) {
        // Before internal initialization this only clears started.
        if (RaveSystemManager.isInitializedInternal()) {
            if (systemMgr != null) {
                systemMgr.onStop(activity);
            }
        }
        
        // Clearing started stops a later initialization from replaying onStart; lastActivity is
        // left as it was.
        started = false;
    }

    /**
     * Notifies Rave that the client application has stopped, without an {@link Activity}.
     * @see MidaLor#onStop(Activity)
     */
    public static void onStop() {
        // Passes null through to the system manager's onStop.
        onStop(null);
    }
    
    /**
     * Shared by onStart, onStop, initialization and destroy to remember a start that came before
     * initialization.
     */
    private static boolean started = false;
    private static Activity lastActivity = null;

    /**
     * A convenience method for checking the network state of the device.
     * 
     * @param context
     *            An Android {@link Context} object.
     * @return {@code true} if the device is currently connected to the network; {@code false} otherwise.
     */
    public static boolean isNetworkAvailable(Context context) {
    	// The context parameter is not used; the answer comes from NetworkUtils alone.
    	return NetworkUtils.isNetworkConnected();
    }
    
    /**
     * Logs into Rave as a guest user.
     * <p/>
     * Throws a {@link RuntimeException} if the {@link RaveSettings.General#AutoGuestLogin} setting is
     * <code>true</code>.
     * @see RaveAuthenticationManager#loginAsGuest(String, RaveCompletionListener)
     * @see RaveSettings.General#AutoGuestLogin
     * @param completion A callback for notification of success or failure.
     */
    public static void loginAsGuest(RaveCompletionListener completion) {
        assertSystemStarted();
        // Manual guest login is refused with a RuntimeException when automatic guest login is on;
        // this is checked after the initialization check.
        if (RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin)) {
            throw new RuntimeException("Can not manually call loginAsGuest when " + RaveSettings.General.AutoGuestLogin + " is set to true");
        }
        if (systemMgr != null) {
            // The first argument is passed as null.
            authenticationManager.loginAsGuest(null, completion);
        }
    }
    
    /**
     * Logs in using a specific plugin.
     * 
     * @param key String representing a registered Rave plugin that specifies the type of account used to login.
     * @param listener Listener used for reporting the status of the login operation.
     */
    public static void loginWith(String key, RaveCompletionListener listener) {
        assertSystemStarted();
        // Throws before initialization; afterwards the key is handed to the authentication manager
        // unchanged.
        authenticationManager.loginWith(key, listener);
    }
    
    /**
     * Same as {@link #isPluginReady(String)}.
     * 
     * @param key the name of the provider.
     * @return the last known readiness of the provider.
     */
    public static boolean isProviderReady(String key) {
        assertSystemStarted();
        // Same call as isPluginReady; both return the last recorded readiness rather than probing
        // the provider.
        return authenticationManager.lastKnownReadinessOf(key);
    }
    
    /**
     * Connects the current user to a given provider.
     * 
     * @param name the name of the provider.
     * @param completionListener called when the operation is complete
     */
    public static void connectTo(String name, RaveCompletionListener completionListener) {
        assertSystemStarted();
        // Throws before initialization; otherwise the authentication manager reports the outcome
        // to the listener.
        authenticationManager.connectTo(name, completionListener);
    }
    
    /**
     * Disconnects the current user from a given provider.
     * @param name the name of the provider.
     * @param listener called when the operation is complete
     */
    public static void disconnectFrom(String name, RaveCompletionListener listener) {
        assertSystemStarted();
        // Throws before initialization; otherwise the authentication manager reports the outcome
        // to the listener.
        authenticationManager.disconnectFrom(name, listener);
    }
    
    /**
     * Returns the last known readiness of the given plugin.
     * 
     * @param key the name of the plugin.
     * @return <code>true</code> if the plugin was last known to be ready, otherwise <code>false</code>.
     */
    public static boolean isPluginReady(String key) {
        assertSystemStarted();
        // Returns a cached readiness; checkReadinessOf is the call that probes.
        return authenticationManager.lastKnownReadinessOf(key);
    }
    
    /**
     * Directly probes for the readiness of a plugin, asynchronously returning the result.
     * @param key the name of the plugin to retrieve the readiness of.
     * @param readinessListener Listener called when the request is complete, notifying the caller of the result.
     */
    public static void checkReadinessOf(String key, RaveAuthenticationManager.RaveReadinessListener readinessListener) {
        // No initialization check, unlike the synchronous readiness queries; before initialization
        // it reaches the default authentication implementation.
        authenticationManager.checkReadinessOf(key, readinessListener);
    }

    /**
     * Sets the root {@link RaveRootViewSource} to be used for all views created through the SDK.
     * @see RaveRootViewSource
     * @param viewSource The root view source to use.
     */
    public static void setRootViewSource(RaveRootViewSource viewSource) {
        assertSystemStarted();
        if (systemMgr != null) {
            systemMgr.setRootViewSource(viewSource);
        }
    }
    
    /**
     * @return the device id used by Rave
     */
    public static String getDeviceId() {
    	// Goes through getManager, so it throws before initialization.
    	return getManager().getDeviceIdManager().getDeviceId();
    }
    
    /**
     * @return the SDK version of this build
     */
    public static String getSDKVersion() {
    	// A literal fixed in this class, independent of initialization state.
    	return "3.4.3";
    }
    
    /**
     * Provides a way for clients to query Rave for its volatile device ID (VRID).
     * 
     * @return {@link co.midalor.sdk.internal.core.RaveCoreAuthentication#getVolatileRaveId() system VRID}.
     */
    public static String getVolatileRaveId() {
        assertSystemStarted();
        // The volatile ID is set up during initialization by initVolatileRaveId on this same
        // authentication manager.
        return ((RaveCoreAuthentication) authenticationManager).getVolatileRaveId();
    }

}
