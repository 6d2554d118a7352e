/*
 * Signs users in, registers guests, connects and disconnects third-party accounts through connect
 * plugins, and resolves the account conflicts the server reports when connecting. Public calls
 * check the manager's state, look a plugin up by key name in the plugin host, and get a token from
 * it. They then chain asynchronous calls on the auth REST API and hand any new session ID to the
 * login system, which owns the meta user that isLoggedIn, isAnonymous and getSessionID read.
 * Per-plugin policy maps fall back to default policies built in the constructor, and conflict
 * handling can show dialogs on the current activity. Connect, disconnect and token reads assert
 * initialization first, and completion listeners are mostly called through callSafely, which skips
 * a null listener and logs anything it throws.
 */
package co.midalor.sdk.internal.core;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import co.midalor.sdk.RaveAlreadyAuthenticatedException;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveMergePolicy;
import co.midalor.sdk.core.RaveMergeUser;
import co.midalor.sdk.core.RaveToast;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.RavePermissionManager;
import co.midalor.sdk.internal.core.auth.RaveAuthRESTAPI;
import co.midalor.sdk.internal.core.auth.RaveConnectPluginHost;
import co.midalor.sdk.internal.core.auth.RaveLoginSystem;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.core.auth.RavePluginPersistenceManager;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.login.RaveLoginStatusListener;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.util.logger.RaveLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The implementation of {@link RaveAuthenticationManager}
 *
 * It is used to authenticate the current user/player via connect plugins. It also provides methods
 * for connecting, disconnecting and merging accounts and for resolving account conflicts.
 */
public class RaveAuthenticationManagerImpl extends RaveCoreSupport implements RaveAuthenticationManager, RaveCoreAuthentication {

    /**
     * Log tag passed to every RaveLog and callSafely call in this class.
     */
    private static final String TAG = "RaveAuthenticationManager";

    /**
     * The REST API used for authentication calls
     */
    private RaveAuthRESTAPI restAPI;

    /**
     * The login manager helper
     */
    private RaveLoginSystem loginSystem;

    /**
     * The plugins host
     */
    private RaveConnectPluginHost pluginHost = new RaveConnectPluginHost();

    /**
     * The storage for plugin tokens
     */
    private RavePluginPersistenceManager pluginTokenManager;
    /**
     * The map of keyname to policies specific to that keyname
     */
    private HashMap<String, RaveConflictResolutionPolicy> conflictResolutionPolicies;
    /**
     * The default policy to be used when if a specific one is not set
     */
    private RaveConflictResolutionPolicy defaultConflictResolutionPolicy;

    /**
     * The map of keyname to policies specific to that keyname
     */
    private HashMap<String, RaveDisconnectPolicy> disconnectPolicies;
    /**
     * The default policy to be used when if a specific one is not set
     */
    private RaveDisconnectPolicy defaultDisconnectPolicy;
    /**
     * The map of keyname to policies specific to that keyname
     */
    private HashMap<String, RaveTokenImportPolicy> tokenImportPolicies;
    /**
     * The default policy to be used when if a specific one is not set
     */
    private RaveTokenImportPolicy defaultTokenImportPolicy;
    /**
     * The handler for notifications of changes to the Rave login status
     */
    private RaveLoginStatusListener loginStatusListener;

    /**
     * The listener called when a login cycle completes
     */
    private RaveCompletionListener loginSystemRunListener;

    /**
     * The controller used when a merge conflict is detected
     */
    private RaveMergePolicy mergePolicy;

    /**
     * Set to true only inside the login system's initialize callback in onRaveInit, and never
     * reset here. Until then didNetworkChange and onStart return without doing anything, so those
     * events are dropped rather than queued.
     */
    private boolean isInitialized;

    /**
     * @param context the current Android Context
     */
    public RaveAuthenticationManagerImpl(Context context) {
        // Order matters here: the REST API is built first because the login system takes it as an
        // argument. Each policy map starts empty, so every lookup falls back to the default policy
        // created in the next lines.
        super(context);
        this.restAPI = new RaveAuthRESTAPI(context, this);
        this.loginSystem = new RaveLoginSystem(context, this, restAPI);
        this.pluginTokenManager = new RavePluginPersistenceManager(context);
        conflictResolutionPolicies = new HashMap<String, RaveConflictResolutionPolicy>();
        defaultConflictResolutionPolicy = createDefaultConflictResolutionPolicy();
        disconnectPolicies = new HashMap<String, RaveDisconnectPolicy>();
        defaultDisconnectPolicy = createDefaultDisconnectPolicy();
        tokenImportPolicies = new HashMap<String, RaveTokenImportPolicy>();
        defaultTokenImportPolicy = createDefaultTokenImportPolicy();
        isInitialized = false;
    }





    /**
     * Passes the new Context to the login system, the REST API and the token storage, each of
     * which was given the old Context at construction.
     */
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        this.loginSystem.setContext(context);
        restAPI.setContext(context);
        pluginTokenManager.setContext(context);

    }

    @Override
    public void onRaveInit(final RaveCompletionListener listener) {
        // Plugins are initialized before the login system starts. Readiness updates and the forced
        // friend sync wait for the login system's callback, after the initialized flag is set.
        pluginHost.initPlugins(getContext());
        this.loginSystem.didInitialize(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException error) {
                // The flag is set before any listener runs, so a listener that calls onStart or
                // didNetworkChange right away finds the manager initialized.
                isInitialized = true;
                pluginHost.updateReadiness();
                pluginHost.syncFriends(true);
                // A session ID that is already present once initialization finishes means the meta
                // user already holds a session, so the cache policy is told about a login without
                // a separate sign-in.
                if (getMetaUser().getSid() != null) {
                    MidaLor.getManager().getCachePolicy().onLogin();
                }
                // The caller's listener runs first, then the global run listener. Both receive the
                // same error object.
                if (listener != null) {
                    listener.onComplete(error);
                }
                if (loginSystemRunListener != null) {
                    loginSystemRunListener.onComplete(error);
                }
            }
        });
    }

    @Override
    public void didNetworkChange(final RaveCompletionListener listener) {
        // Does nothing until initialization has completed. Once the login system has handled the
        // change, friends are synced with false, whereas initialization passes true.
        if (isInitialized) {
            this.loginSystem.didNetworkChange(new RaveCompletionListener() {
                @Override
                public void onComplete(RaveException error) {
                    pluginHost.syncFriends(false);
                    if (listener != null) {
                        listener.onComplete(error);
                    }
                    if (loginSystemRunListener != null) {
                        loginSystemRunListener.onComplete(error);
                    }
                }
            });
        }
    }

    /**
     * A single slot: a later call replaces the earlier listener, and null turns the notification
     * off for initialization, network changes and onStart.
     */
    @Override
    public void setLoginSystemRunListener(
            RaveCompletionListener listener) {
        this.loginSystemRunListener = listener;
    }

    @Override
    public void invalidSID(RaveCompletionListener listener) {
        this.loginSystem.invalidSID(listener);
    }

    @Override
    public void onStart(final RaveCompletionListener listener) {
        // Also skipped entirely before initialization. The caller's listener and the run listener
        // are both called from the login system's callback.
        if (isInitialized) {
            this.loginSystem.onStart(new RaveCompletionListener() {
                @Override
                public void onComplete(RaveException error) {
                    if (listener != null) {
                        listener.onComplete(error);
                    }
                    if (loginSystemRunListener != null) {
                        loginSystemRunListener.onComplete(error);
                    }
                }
            });
            // Runs right after onStart is handed to the login system, without waiting for its
            // callback, so the friend sync may overlap the start work.
            pluginHost.syncFriends(false);
        }
    }

    @Override
    public String getSessionID() {
        // Returns null when the meta user has no session. Other methods in this class use that
        // same null check as their "No session" test.
        RaveMetaUser metaUser = getMetaUser();
        return metaUser.getSid();
    }

    @Override
    public boolean isLoggedIn() {
        // Logged in only means the meta user has a Rave ID. An anonymous guest therefore counts as
        // logged in here.
        boolean loggedIn = false;
        RaveMetaUser metaUser = getMetaUser();
        if (metaUser.getRaveId() != null) {
            loggedIn = true;
        }
        return loggedIn;
    }

    @Override
    public boolean isAnonymous() {
        boolean anonymous = false;
        RaveMetaUser metaUser = getMetaUser();
        // True when there is no Rave ID at all or the state is ANONYMOUS. A meta user with no ID
        // is therefore both not logged in and anonymous.
        if (metaUser.getRaveId() == null
                || metaUser.getState() == RaveUser.RaveUserState.ANONYMOUS) {
            anonymous = true;
        }
        return anonymous;
    }

    @Override
    public RaveMetaUser getMetaUser() {
        return this.loginSystem.getMetaUser();
    }

    @Override
    public RavePluginPersistenceManager getPluginPersistenceManager() {
        return this.pluginTokenManager;
    }

    @Override
    public void initVolatileRaveId() {
        loginSystem.initVolatileRaveId();
    }

    @Override
    public String getVolatileRaveId() {
        return loginSystem.getVolatileRaveId();
    }

    @Override
    public void onUserUpdated(User user, RaveCompletionListener listener) {
        this.loginSystem.onUserUpdated(user, listener);
    }

    @Override
    public void registerDeviceId(String deviceId, RaveCompletionListener listener) {
        restAPI.registerDeviceId(deviceId, listener);
    }

    @Override
    public Collection<?> getConnectPlugins() {
        return pluginHost.getPlugins();
    }

    @Override
    public Object getConnectPlugin(String keyName) {
        return pluginHost.getPlugin(keyName);
    }

    /**
     * Maps each of the four recognized constants to a plugin class, which is then loaded by
     * reflection. Null, any other string, and a constant already found in the plugin host are
     * ignored without an error. If the class cannot be loaded or built, createPrivatePlugin
     * returns null and nothing is registered.
     */
    @Override
    public void registerConnectPlugin(String raveConnectConstant) {
        // make sure the plugin is not null and check that the plugin is not already registered
        if (raveConnectConstant != null && pluginHost.getPlugin(raveConnectConstant) == null) {
            // Example: "Twitter" loads the Twitter plugin class. "twitter" matches none of the
            // branches, because equals is case-sensitive.
            if (raveConnectConstant.equals("Facebook")) {
                RaveConnectPlugin fb = createPrivatePlugin("co.midalor.sdk.internal.plugin.RaveFacebookConnectPlugin");
                if (fb != null) {
                    registerConnectPlugin(fb);
                }
            } else if (raveConnectConstant.equals("Google+")) {
                RaveConnectPlugin gp = createPrivatePlugin("co.midalor.sdk.internal.plugin.RaveGplusConnectPlugin");
                if (gp != null) {
                    registerConnectPlugin(gp);
                }
            } else if (raveConnectConstant.equals("Twitter")) {
                RaveConnectPlugin tw = createPrivatePlugin("co.midalor.sdk.internal.plugin.RaveTwitterConnectPlugin");
                if (tw != null) {
                    registerConnectPlugin(tw);
                }
            } else if (raveConnectConstant.equals("Phonebook")) {
                RaveConnectPlugin pb = createPrivatePlugin("co.midalor.sdk.internal.plugin.RavePhonebookConnectPlugin");
                if (pb != null) {
                    registerConnectPlugin(pb);
                }
            }
        }
    }

    /**
     * Loads the named class with this class's own loader and calls its public no-argument
     * constructor. Each of the five caught reflection failures is logged and results in a null
     * return, so callers must check for null.
     */
    private RaveConnectPlugin createPrivatePlugin(String pluginClass) {
        ClassLoader classLoader = getClass().getClassLoader();
        RaveConnectPlugin plugin = null;
        try {
            Class<?> cls = classLoader.loadClass(pluginClass);
            // getConstructor only finds public constructors, so a plugin class whose no-argument
            // constructor is not public ends up in the NoSuchMethodException branch.
            Constructor<RaveConnectPlugin> intConstructor = (Constructor<RaveConnectPlugin>) cls.getConstructor();
            plugin = intConstructor.newInstance();
        } catch (ClassNotFoundException e) {
            RaveLog.e(TAG, "Class not found - " + pluginClass, e);
        } catch (NoSuchMethodException e) {
            RaveLog.e(TAG, "No suitable constructor found - " + pluginClass, e);
        } catch (InvocationTargetException e) {
            RaveLog.e(TAG, "Error creating instance of " + pluginClass, e);
        } catch (InstantiationException e) {
            RaveLog.e(TAG, "Error creating instance of " + pluginClass, e);
        } catch (IllegalAccessException e) {
            RaveLog.e(TAG, "Error creating instance of " + pluginClass, e);
        }
        return plugin;
    }

    @Override
    public void registerConnectPlugin(RaveConnectPlugin plugin) {
        // Registering an instance directly skips the duplicate check that the string overload
        // performs. Whatever happens to a repeated key name is decided by the plugin host.
        pluginHost.addPlugin(plugin);
    }

    /**
     * A three-step chain: register an anonymous user for the device ID, create a session for that
     * user's UUID, then pass the session ID to the login system. The first failure ends the chain,
     * and the listener is called once.
     */
    @Override
    public void loginAsGuest(final String deviceId, final RaveCompletionListener listener) {
        assertSystemStarted();
        restAPI.registerAnonymous(deviceId, new RaveAuthRESTAPI.AuthUserListener() {
            @Override
            public void onComplete(User user, RaveException error) {
                if (error != null) {
                    callSafely(TAG, listener, error);
                    return;
                }
                // The user is stored as current before the session is requested. If session
                // creation then fails, that user stays saved without a session.
                saveToCurrentUser(user, null, true);
                restAPI.createSession(null, user.getUuid(), new RaveAuthRESTAPI.AuthSidListener() {
                    @Override
                    public void onComplete(String sid, RaveException error) {
                        if (error != null) {
                            callSafely(TAG, listener, error);
                            return;
                        }
                        // Passes no plugin key name and a false merge flag. attemptCreateSession,
                        // by contrast, passes the plugin's key name and the result of its merge.
                        loginSystem.onNewSID(sid, null, false, new RaveCompletionListener() {
                            @Override
                            public void onComplete(RaveException error) {
                                callSafely(TAG, listener, error);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Throws, rather than reporting through the listener, when already authenticated. If there is
     * a session, it tries to connect the plugin to the current user. When there is no session, or
     * that connect fails or comes back not connected, it falls back to creating a session and then
     * to registering.
     */
    @Override
    public void loginWith(final String pluginKeyName,
                          final RaveCompletionListener listener) {
        assertSystemStarted();

        if (MidaLor.isAuthenticated()) {
            throw new RaveAlreadyAuthenticatedException();
        }

        final RaveConnectPlugin plugin = pluginHost.getPlugin(pluginKeyName);
        if (plugin == null) {
            callSafely(TAG, listener, new RaveException("No connect plugin registered by name " + pluginKeyName));
            return;
        }

        // A one-element array lets the cancel handler set a flag that the token callback can see.
        // Once the user has canceled, the token callback returns early, so the listener receives
        // only the cancellation.
        final boolean[] userCanceled = {false};

        MidaLor.getProgress().show("Signing in with " + plugin.getDisplayName() + "...", new RaveProgressDisplay.CancelHandler() {
            @Override
            public void onCancel() {
                userCanceled[0] = true;
                MidaLor.getProgress().dismiss();
                callSafely(TAG, listener, new RaveCanceledException("User canceled"));
            }
        });

        acquireToken(plugin, new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException error) {
                if (userCanceled[0]) {
                    return;
                }
                if (error != null) {
                    MidaLor.getProgress().dismiss();
                    callSafely(TAG, listener, error);
                    return;
                }

                RaveLog.d(TAG, "Token acquired for plugin [" + pluginKeyName + "]");

                // The state is captured before the connect call, so wasAnonymous describes the
                // user as it was before the server changed anything.
                final RaveUser.RaveUserState initialState = getMetaUser().getState();


                RaveAuthRESTAPI.AuthConnectStateListener authConnectStateListener = new RaveAuthRESTAPI.AuthConnectStateListener() {
                    @Override
                    public void onComplete(User user, Collection<String> changeSet, RaveConnectPlugin.ConnectState state,
                                           RaveException error) {
                        // A REST error and a not-connected state take the same fallback. With
                        // isNotNewUser set to false, a successful registration in the fallback
                        // reaches the post-login action with didJustCreate set to true.
                        if (error != null || !state.isConnected) {
                            RaveLog.d(TAG, "Falling back to login");
                            attemptCreateSessionWithRegisterFallback(plugin, false, new RaveCompletionListener() {
                                @Override
                                public void onComplete(RaveException error) {
                                    MidaLor.getProgress().dismiss();
                                    // This path calls the listener directly after a null check,
                                    // not through callSafely, so an exception thrown by the
                                    // listener is not caught here.
                                    if (listener != null) {
                                        listener.onComplete(error);
                                    }
                                }
                            });
                        } else {
                            boolean wasAnonymous = initialState == RaveUser.RaveUserState.ANONYMOUS;

                            RaveMetaUser metaUser = getMetaUser();
                            // The server's user is saved only when its UUID matches the local Rave
                            // ID, so a response about some other account does not overwrite the
                            // current user.
                            if (user.getUuid() != null && user.getUuid().equals(metaUser.getRaveId())) {
                                saveToCurrentUser(user, changeSet, false);
                            }

                            MidaLor.getProgress().dismiss();
                            // The post-connect action is invoked at once with a null error. It
                            // refreshes the current user and, if the user started out anonymous,
                            // shows the welcome toast before the listener is called.
                            callSafely(TAG, createPostConnectAction(pluginKeyName, wasAnonymous, listener), null);
                        }
                    }
                };

                // With no session, a synthetic "No session" error goes into the same listener.
                // Signing in without a session therefore always takes the create-session and
                // register fallback.
                if (getMetaUser().getSid() != null) {
                    restAPI.connectViaPlugin(plugin, false, authConnectStateListener);
                } else {
                    authConnectStateListener.onComplete(null, null, null, new RaveException("No session"));
                }
            }
        });
    }

    /**
     * Tries to create a session first. Any error from that step, not just one particular kind,
     * triggers registration. Example with isNotNewUser false: the session succeeds, so
     * didJustCreate is false; the session fails and registration succeeds, so didJustCreate is
     * true.
     */
    public void attemptCreateSessionWithRegisterFallback(
            final RaveConnectPlugin plugin, final boolean isNotNewUser, final RaveCompletionListener listener) {

        final String pluginName = plugin.getKeyName();
        attemptCreateSession(plugin, new RaveCompletionListener() {
            @Override
            public void onComplete(final RaveException error) {
                if (error == null) {
                    // A sign-in through an existing account is reported to the welcome toast as
                    // not newly created.
                    callSafely(TAG, createPostLoginAction(pluginName, false, listener), null);
                } else {
                    RaveLog.d(TAG, "Falling back to register");
                    attemptRegisterNewUser(plugin, new RaveCompletionListener() {
                        @Override
                        public void onComplete(final RaveException error) {
                            if (error == null) {
                                callSafely(TAG, createPostLoginAction(pluginName, !isNotNewUser,
                                        listener), null);
                            } else {
                                // Only the registration error reaches the listener. The earlier
                                // session error has already been dropped.
                                callSafely(TAG, listener, error);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the conflict policy stored for this plugin key or, if there is none, the default
     * policy.
     */
    @Override
    public void connectTo(String pluginKeyName, RaveCompletionListener listener) {
        RaveLog.d(TAG, "connectTo");
        connectToInternal(pluginKeyName, false, getConflictResolutionPolicyFor(pluginKeyName),
                listener);
    }

    /**
     * Uses the caller's policy as given. A null policy makes attemptConnect report conflicts
     * straight to the listener, except for the automatic merge for guest or personalized users.
     */
    @Override
    public void connectTo(String pluginKeyName, RaveConflictResolutionPolicy conflictResolutionPolicy,
                          RaveCompletionListener listener) {
        RaveLog.d(TAG, "connectTo");
        connectToInternal(pluginKeyName, false, conflictResolutionPolicy, listener);
    }

    /**
     * Identical to connectTo except that force is true, and that flag is passed on to
     * connectViaPlugin.
     */
    @Override
    public void forceConnectTo(String pluginKeyName, RaveCompletionListener listener) {
        RaveLog.d(TAG, "forceConnectTo");
        connectToInternal(pluginKeyName, true, getConflictResolutionPolicyFor(pluginKeyName),
                listener);
    }

    private void connectToInternal(final String pluginName, final boolean force,
                                   final RaveConflictResolutionPolicy conflictResolutionPolicy,
                                   final RaveCompletionListener listener) {

        // Checks run in a fixed order: initialized, then a session exists, then the plugin is
        // registered. Only after that are the progress display, token acquisition, attemptConnect
        // and the post-connect action started.
        assertInitialized();

        if (getMetaUser().getSid() == null) {
            callSafely(TAG, listener, new RaveException("No session"));
            return;
        }

        final RaveConnectPlugin plugin = pluginHost.getPlugin(pluginName);
        if (plugin == null) {
            callSafely(TAG, listener, new RaveException("No connect plugin registered by name " + pluginName));
            return;
        }

        // Same cancel flag pattern as loginWith: after a cancel, the token result is dropped so
        // the listener is not called a second time.
        final boolean[] userCanceled = {false};

        MidaLor.getProgress().show("Connecting with " + plugin.getDisplayName() + "...", new RaveProgressDisplay.CancelHandler() {
            @Override
            public void onCancel() {
                userCanceled[0] = true;
                MidaLor.getProgress().dismiss();
                callSafely(TAG, listener, new RaveCanceledException("User canceled"));
            }
        });

        acquireToken(plugin, new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException error) {
                if (userCanceled[0]) {
                    return;
                }
                if (error != null) {
                    MidaLor.getProgress().dismiss();
                    callSafely(TAG, listener, error);
                    return;
                }

                // Captured before attemptConnect, so a user who was anonymous before connecting
                // still gets the welcome toast and the cache login.
                final RaveUser.RaveUserState initialState = getMetaUser().getState();

                attemptConnect(plugin, force, conflictResolutionPolicy, new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException error) {
                        if (error == null) {
                            boolean wasAnonymous = initialState == RaveUser.RaveUserState.ANONYMOUS;
                            // The wrapper dismisses the progress only after the post-connect steps
                            // have finished, so the progress stays on screen during the user
                            // refresh and the readiness check. It is built and then invoked
                            // directly with the null error.
                            createPostConnectAction(pluginName, wasAnonymous, new RaveCompletionListener() {
                                @Override
                                public void onComplete(RaveException error) {
                                    MidaLor.getProgress().dismiss();
                                    // Called through callSafely, so a null listener is skipped.
                                    callSafely(TAG, listener, error);
                                }
                            }).onComplete(error);
                        } else {
                            // On a connect failure, including a conflict the policy did not
                            // resolve, the progress is dismissed here and the error is passed on
                            // unchanged.
                            MidaLor.getProgress().dismiss();
                            callSafely(TAG, listener, error);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void disconnectFrom(String pluginKeyName,
                               RaveCompletionListener listener) {
        // The public path always logs out of the plugin as well. The conflict dialog path passes
        // false instead, so the plugin is not logged out, and if it still has a current token the
        // connectTo that follows does not call getNewToken.
        assertInitialized();
        disconnectFromInternal(pluginKeyName, true, listener);
    }

    @Override
    public boolean lastKnownReadinessOf(String pluginKeyName) {
        // An unknown plugin reads as not ready, with no error. This returns the plugin's cached
        // readiness value and starts no new check.
        assertSystemStarted();

        RaveConnectPlugin plugin = pluginHost.getPlugin(pluginKeyName);
        if (plugin == null) {
            return false;
        }
        return plugin.getLastKnownReadiness();
    }

    @Override
    public void checkReadinessOf(String pluginKeyName, RaveReadinessListener listener) {
        // An unknown plugin is reported as not ready, with an error. Otherwise the listener goes
        // to the plugin unwrapped, so the plugin decides how a null listener is handled.
        assertSystemStarted();

        RaveConnectPlugin plugin = pluginHost.getPlugin(pluginKeyName);
        if (plugin == null) {
            callSafely(TAG, false, listener, new RaveException(
                    "No connect plugin registered by name " + pluginKeyName));
            return;
        }

        plugin.checkReadiness(listener);
    }

    @Override
    public String getCurrentTokenFrom(String pluginKeyName,
                                      RaveConnectPlugin.RaveTokenType tokenType) {
        // Returns null for an unknown plugin. A registered plugin may also return null when it
        // holds no token.
        assertInitialized();

        RaveConnectPlugin plugin = pluginHost.getPlugin(pluginKeyName);
        return plugin == null ? null : plugin.getCurrentToken(tokenType);
    }

    @Override
    public String getCurrentTokenFrom(String pluginKeyName) {
        assertInitialized();

        RaveConnectPlugin plugin = pluginHost.getPlugin(pluginKeyName);
        return plugin == null ? null : plugin.getCurrentToken();
    }

    @Override
    public void useTokenForRaveUpgradeWith(String pluginKeyName, String token) {
        // Stores the token in the plugin host under this key name. Nothing else in this class
        // reads it back.
        pluginHost.putUpgradeToken(pluginKeyName, token);
    }

    /**
     * A local logout happens exactly once on every path. With a network connection and a listener,
     * it waits for the server's session delete. With a network connection and no listener, the
     * delete request is sent and the local logout runs right away. With no network, only the local
     * logout runs.
     */
    @Override
    public void logOut(final RaveCompletionListener listener) {
        assertSystemStarted();

        if (!MidaLor.isLoggedIn()) {
            callSafely(TAG, listener, new RaveException("Not logged in"));
            return;
        }

        boolean hasNetwork = MidaLor.isNetworkAvailable(getContext());
        //Try to delete the session on the server end if we have a network connection
        if (hasNetwork) {
            restAPI.deleteSession(new RaveCompletionListener() {
                @Override
                public void onComplete(RaveException error) {
                    if (listener != null) {
                        // The error from deleting the session is not passed on: the plugins and
                        // the login system log out regardless, and the listener gets whatever
                        // logOutAndClearCache reports.
                        RaveAuthenticationManagerImpl.this.pluginHost.logOut();
                        loginSystem.logOutAndClearCache(listener);
                    }
                }
            });
        }
        //if there is no completion handler or no network connection, then just log out now
        if (listener == null || !hasNetwork) {
            pluginHost.logOut();
            loginSystem.logOutAndClearCache(listener);
        }


    }

    /**
     * An unknown plugin is reported as not connected, with a null user ID and an error. On success
     * the returned user is saved first, and the plugin's connected flag and user ID are then
     * reported.
     */
    @Override
    public void fetchConnectStateOf(String pluginKeyName,
                                    final RaveConnectStateListener listener) {
        assertInitialized();

        final RaveConnectPlugin plugin = pluginHost.getPlugin(pluginKeyName);
        if (plugin == null) {
            callSafely(TAG, false, null, listener, new RaveException(
                    "No connect plugin registered by name " + pluginKeyName));
            return;
        }

        restAPI.fetchConnectStateOf(plugin, new RaveAuthRESTAPI.AuthConnectStateListener() {
            @Override
            public void onComplete(User user, Collection<String> changeSet, RaveConnectPlugin.ConnectState connectState,
                                   RaveException error) {
                if (error != null) {
                    callSafely(TAG, false, null, listener, error);
                    return;
                }

                // The ternary gives the same value as the comparison alone: true exactly when the
                // plugin has a third-party source.
                saveToCurrentUser(user, changeSet, plugin.getThirdPartySource() != null ? true : false);

                callSafely(TAG, connectState.isConnected, connectState.userId, listener, error);
            }
        });
    }

    @Override
    public void fetchThirdPartyInfo(String thirdPartySource, final RaveConnectStateListener listener) {
        assertInitialized();

        // Linear scan in the order the plugin host returns. Only the first plugin whose
        // third-party source matches is used.
        for (RaveConnectPlugin plugin : pluginHost.getPlugins()) {
            if (thirdPartySource.equals(plugin.getThirdPartySource())) {
                fetchConnectStateOf(plugin.getKeyName(), listener);
                return;
            }
        }

        callSafely(TAG, false, null, listener, new RaveException(
                "No connect plugin found for third party key " + thirdPartySource));
    }


    /**
     * Checks the network, the plugin, and merge support, which needs both an auth key and an auth
     * dictionary. After the server merge succeeds, it clears the session and cache, signs in again
     * with the same plugin, restores the plugin token groups, and reports the result.
     */
    @Override
    public void mergeAccountWith(final String pluginKeyName, final RaveCompletionListener listener) {
        assertInitialized();
        if (!MidaLor.isNetworkAvailable(getContext())) {
            callSafely(TAG, listener, new RaveNoNetworkException("RSNoInternetConnectionErrorStr"));
            return;
        }

        final RaveConnectPlugin lp = pluginHost.getPlugin(pluginKeyName);
        if (lp == null) {
            callSafely(TAG, listener, new RaveException("Login provider [" + pluginKeyName
                    + "] not registered"));
            return;
        }

        if (lp.getRaveAuthKey() == null || lp.getRaveAuthDictionary() == null) {
            callSafely(TAG, listener, new RaveException("Login provider [" + pluginKeyName
                    + "] does not support merge"));
            return;
        }


        restAPI.mergeAccountWith(lp, new RaveAuthRESTAPI.AuthMergeListener() {
            @Override
            public void onComplete(String uuid, RaveException error) {
                if (error != null) {
                    callSafely(TAG, listener, error);
                    return;
                }

                RaveLog.d(TAG, "Successfully merged into user " + uuid);

                // Clear SID and current user
                loginSystem.onSIDDeleted(null);
                // Cleared before the token backup is taken. The backup is restored only after the
                // new sign-in completes, whether or not that sign-in succeeded.
                loginSystem.clearCache(true);

                final Map<String, Map<String, String>> tokenGroupsBackup =
                        getPluginPersistenceManager().getTokenGroupsBackup();

                // The session has just been cleared, so loginWith's session check fails and it
                // goes straight to the create-session and register fallback with this plugin.
                loginWith(lp.getKeyName(), new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException error) {
                        getPluginPersistenceManager().restoreTokenGroupsFromBackup(tokenGroupsBackup);
                        callSafely(TAG, listener, error);
                        ((RaveCoreAppDataKeys) MidaLor.appDataKeysManager).updateStatus(null);
                    }
                });
            }
        });
    }

    /**
     * Skips a null listener and catches any Throwable, so an exception thrown by a listener is
     * logged instead of escaping into the network callback that called it.
     */
    protected void callSafely(String tag, boolean connected, String userId, RaveConnectStateListener listener, RaveException error) {
        if (listener != null) {
            try {
                listener.onComplete(connected, userId, error);
            } catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    /**
     * Same guard as the other overloads, for readiness listeners.
     */
    protected void callSafely(String tag, boolean ready, RaveReadinessListener listener, RaveException error) {
        if (listener != null) {
            try {
                listener.onComplete(ready, error);
            } catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    /**
     * The error argument of the returned action is ignored. It shows the welcome toast, fires
     * LOGGED_IN through the globally registered authentication manager, and then checks plugin
     * readiness. After that it calls the listener with null, tells the cache policy, and starts a
     * forced friend sync.
     */
    public RaveCompletionListener createPostLoginAction(
            final String lp, final boolean didJustCreate, RaveCompletionListener listener) {
        final RaveCompletionListener l = listener;
        return new RaveCompletionListener() {

            @Override
            public void onComplete(RaveException error) {
                RaveToast.showWelcomeToast(getContext(), didJustCreate);
                ((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);
                checkReadinessOf(lp, new RaveReadinessListener() {
                    @Override
                    public void onComplete(boolean ready, RaveException error) {
                        // The readiness result is not used. The listener is told about success
                        // before the cache login and the friend sync begin.
                        callSafely(TAG, l, null);

                        MidaLor.getManager().getCachePolicy().onLogin();

                        ((RaveCoreContacts) MidaLor.contactsManager).tryFriendsSync(lp, true, null);
                    }
                });
            }
        };


    }

    /**
     * Refreshes the current user. A failed refresh does not stop the chain: it only records that
     * there is no current user data and logs a warning. The listener is always called with null
     * after the readiness check, so it never sees the refresh error.
     */
    public RaveCompletionListener createPostConnectAction(
            final String lp, final boolean didJustCreate, final RaveCompletionListener listener) {
        return new RaveCompletionListener() {

            @Override
            public void onComplete(RaveException error) {
                //Refresh the current user after connecting
                MidaLor.usersManager.updateCurrent(new RaveCompletionListener() {

                    @Override
                    public void onComplete(RaveException error) {
                        //If we failed to get the current user, update our user state helper
                        if (error != null) {
                            // Records whether current-user data is available, so the login
                            // system's state helper reflects whether the refresh after connecting
                            // worked.
                            loginSystem.setHasCurrentUserData(false);
                            RaveLog.w(TAG, error.getLocalizedMessage(), error);
                        } else {
                            loginSystem.setHasCurrentUserData(true);
                        }
                        // didJustCreate here means the user was anonymous before connecting. Only
                        // then do the welcome toast and the cache policy login run.
                        if (didJustCreate) {
                            RaveToast.showWelcomeToast(getContext(), didJustCreate);

                            MidaLor.getManager().getCachePolicy().onLogin();

                        }
                        checkReadinessOf(lp, new RaveReadinessListener() {
                            @Override
                            public void onComplete(boolean ready, RaveException error) {
                                callSafely(TAG, listener, null);

                                ((RaveCoreContacts) MidaLor.contactsManager).tryFriendsSync(lp, true, null);
                            }
                        });
                    }
                });


            }

        };
    }


    /**
     * Passing null leaves no fallback. A plugin without its own entry then goes into
     * attemptConnect with a null policy, and conflicts are reported as raw errors.
     */
    @Override
    public void setDefaultConflictResolutionPolicy(RaveConflictResolutionPolicy policy) {
        defaultConflictResolutionPolicy = policy;
    }

    @Override
    public void setConflictResolutionPolicyFor(String pluginKeyName,
                                               RaveConflictResolutionPolicy policy) {
        // Storing null has the same effect as having no entry, because the lookup falls back to
        // the default whenever the map returns null.
        conflictResolutionPolicies.put(pluginKeyName, policy);
    }

    @Override
    public void setDisconnectPolicyFor(String pluginKeyName, RaveDisconnectPolicy policy) {
        // As with conflict policies, a null entry falls back to the default disconnect policy.
        disconnectPolicies.put(pluginKeyName, policy);
    }

    @Override
    public void setDefaultDisconnectPolicy(RaveDisconnectPolicy policy) {
        // If this is null and the plugin has no entry, the disconnect runs without asking any
        // policy.
        defaultDisconnectPolicy = policy;
    }

    @Override
    public void setInvalidTokenPolicyFor(String pluginKeyName, RaveInvalidTokenPolicy policy) {
        // TODO: UNIMPLEMENTED
    }

    @Override
    public void setDefaultInvalidTokenPolicy(RaveInvalidTokenPolicy policy) {
        // TODO: UNIMPLEMENTED
    }


    @Override
    public void setLoginStatusListener(RaveLoginStatusListener listener) {
        // A single listener slot; a later call replaces it.
        loginStatusListener = listener;
    }

    /**
     * Called synchronously on the caller's thread. It does nothing beyond logging when no listener
     * is set.
     */
    @Override
    public void fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus status, RaveException e) {
        RaveLog.d(TAG, "Firing login status " + status);
        if (loginStatusListener != null) {
            loginStatusListener.onLoginStatusChanged(status, e);
        }
    }

    @Override
    public void setDefaultTokenImportPolicy(RaveTokenImportPolicy policy) {
        // Read by getTokenImportPolicyFor whenever a plugin has no policy of its own.
        defaultTokenImportPolicy = policy;
    }

    @Override
    public void setTokenImportPolicyFor(String pluginKeyName, RaveTokenImportPolicy policy) {
        // A null value falls back to the default import policy in the same way as the other policy
        // maps.
        tokenImportPolicies.put(pluginKeyName, policy);
    }

    @Override
    public void setMergePolicy(RaveMergePolicy policy) {
        // While this is null, the default conflict policy skips fetching the conflicting user and
        // goes straight to the force or not-allowed dialogs.
        mergePolicy = policy;
    }

    @Override
    public RaveMergePolicy getMergePolicy() {
        return mergePolicy;
    }

    /**
     * Needs permission to write external storage. If it is missing, the permission is requested on
     * the current activity, and the check continues only if the first result is granted. An empty
     * result array counts as a denial and is reported as RaveCanceledException.
     */
    @Override
    public void checkCrossAppLogin(final RaveCompletionListener listener) {
        assertInitialized();
        if (!RavePermissionManager.checkPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            RavePermissionManager.requestPermission(MidaLor.getManager().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, null, new RavePermissionManager.PermissionRequestCallback() {
                @Override
                public void onRequestCompleted(String[] permissions, int[] grantResults) {
                    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        loginSystem.checkCAL(listener);
                    } else {
                        callSafely(TAG, listener, new RaveCanceledException("Permission denied"));
                    }
                }
            });
        } else {
            loginSystem.checkCAL(listener);
        }
    }

    /**
     * Asserts initialization and then reads the state from the login system.
     */
    @Override
    public RaveCALState getCALState() {
        assertInitialized();
        return loginSystem.getCALState();
    }

    @Override
    public void setCALOptOut(boolean optOut) {
        // Asserts initialization and hands the flag to the login system, which stores it.
        assertInitialized();
        loginSystem.setCALOptOut(optOut);
    }

    //region Util

    public static String createUUID() {
        // A random UUID without its hyphens: the 36-character text form loses its four hyphens,
        // leaving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    //endregion

    //region Tokens

    @Override
    public void acquireToken(RaveConnectPlugin plugin, RaveCompletionListener listener) {
        // An existing token means success at once, on the caller's thread. Otherwise the plugin
        // fetches a new token and calls the listener itself. A synchronous exception from
        // getNewToken is wrapped in a RaveException. The listener is called directly, so it must
        // not be null.
        if (plugin.getCurrentToken() != null) {
            listener.onComplete(null);
        } else {
            try {
                plugin.getNewToken(listener);
            } catch (Exception t) {
                listener.onComplete(new RaveException(t));
            }
        }
    }

    //endregion

    //region Connect Actions

    private void attemptConnect(final RaveConnectPlugin plugin, boolean force, final RaveConflictResolutionPolicy conflictResolutionPolicy,
                                final RaveCompletionListener listener) {
        // A plugin with neither a Rave auth key nor a third-party source counts as connected
        // without any server call. A conflict error goes to the automatic merge, then to the
        // policy. Other errors and successes end at the last callSafely, and a success also saves
        // the user when its UUID matches.
        RaveLog.d(TAG, "Attempting connect");
        if (plugin.getRaveAuthKey() == null && plugin.getThirdPartySource() == null) {
            RaveLog.d(TAG, "Plugin does not have Rave Auth Key or Third Party Source");
            callSafely(TAG, listener, null);
            return;
        }

        RaveLog.d(TAG, "Connecting via plugin");
        RaveAuthRESTAPI.AuthConnectStateListener authListener = new RaveAuthRESTAPI.AuthConnectStateListener() {
            @Override
            public void onComplete(User user, Collection<String> changeSet, RaveConnectPlugin.ConnectState state, RaveException error) {
                if (error != null) {
                    // 442, 443 and 445 are the account conflict errors
                    if (error.getErrorCode() == 442
                            || error.getErrorCode() == 443
                            || error.getErrorCode() == 445) {
                        // A conflict that arrives when nobody is logged in is reported as-is,
                        // without trying a merge or asking the policy.
                        if (!MidaLor.isLoggedIn()) {
                            callSafely(TAG, listener, error);
                            return;
                        }

                        RaveConflictResolutionPolicy.ConflictType conflictType;
                        // Example: code 445 becomes PluginAccountAlreadyInUse, and either 442 or
                        // 443 becomes PluginAccountAlreadyAssociatedWithRaveAccount.
                        if (error.getErrorCode() == 445) {
                            conflictType = RaveConflictResolutionPolicy.ConflictType.PluginAccountAlreadyInUse;
                        } else {
                            conflictType = RaveConflictResolutionPolicy.ConflictType.PluginAccountAlreadyAssociatedWithRaveAccount;
                        }

                        if (conflictType == RaveConflictResolutionPolicy.ConflictType.PluginAccountAlreadyAssociatedWithRaveAccount) {
                            // For a guest or personalized user, an associated-account conflict is
                            // settled by merging into that account, and the policy is never asked.
                            if (MidaLor.isLoggedInAsGuest() || MidaLor.isPersonalized()) {
                                mergeAccountWith(plugin.getKeyName(), new RaveCompletionListener() {
                                    @Override
                                    public void onComplete(RaveException error) {
                                        // A merge error with code 459 is treated as success, so
                                        // the listener receives null.
                                        if (error != null && error.getErrorCode() == 459) {
                                            callSafely(TAG, listener, null);
                                            return;
                                        }
                                        callSafely(TAG, listener, error);
                                    }
                                });
                                return;
                            }
                        }

                        // No policy means the conflict error goes to the listener unchanged.
                        if (conflictResolutionPolicy == null) {
                            callSafely(TAG, listener, error);
                            return;
                        }

                        // This catches only exceptions thrown synchronously by onConnectConflict.
                        // Exceptions thrown later from its asynchronous callback are not caught
                        // here.
                        try {
                            conflictResolutionPolicy.onConnectConflict(plugin.getKeyName(), conflictType, error,
                                    new RaveConflictResolutionCallback() {
                                        @Override
                                        public void conflictHandlingComplete(Exception error) {
                                            // On a policy error the plugin is logged out before
                                            // the error is wrapped and reported. When the policy
                                            // succeeds, the listener receives null.
                                            if (error != null) {
                                                plugin.logOut();
                                            }
                                            callSafely(TAG, listener, error == null ? null : new RaveException(error));
                                        }
                                    });
                        } catch (final Throwable t) {
                            RaveLog.e(TAG, t.getLocalizedMessage(), t);
                            callSafely(TAG, listener, new RaveException(
                                    "There was an error handling the account conflict: " +
                                            t.getLocalizedMessage()));
                        }
                        return;
                    }
                } else {
                    RaveMetaUser metaUser = getMetaUser();
                    if (user.getUuid() != null && user.getUuid().equals(metaUser.getRaveId())) {
                        saveToCurrentUser(user, changeSet, plugin.getThirdPartySource() != null);
                    }
                }
                // Reached on success with a null error, and on any error that is not a conflict,
                // which is passed on unchanged.
                callSafely(TAG, listener, error);
            }
        };

        // The force flag decides how the server handles an existing association, while this
        // listener decides what happens on the client.
        restAPI.connectViaPlugin(plugin, force, authListener);
    }

    /**
     * Rejects a plugin that has neither an auth key nor a third-party source. When
     * shouldMergeBeforeCreatingSession allows it, the plugin account is merged first. A session is
     * created whatever the merge outcome, and that outcome is passed to the login system with the
     * new session ID.
     */
    public void attemptCreateSession(final RaveConnectPlugin plugin, final RaveCompletionListener listener) {
        RaveLog.d(TAG, "Attempting create session");

        if (plugin.getRaveAuthKey() == null && plugin.getThirdPartySource() == null) {
            callSafely(TAG, listener, new RaveException("Can not create a session using plugin [" + plugin.getDisplayName() + "]"));
            return;
        }

        // An array, because sidListener is created before the merge runs and reads the flag only
        // when it is called, after the merge callback has set it.
        final boolean mergedResult[] = {false};

        RaveAuthRESTAPI.AuthSidListener sidListener = new RaveAuthRESTAPI.AuthSidListener() {
            @Override
            public void onComplete(String sid, RaveException error) {
                if (error != null) {
                    callSafely(TAG, listener, error);
                    return;
                }

                loginSystem.onNewSID(sid, plugin.getKeyName(), mergedResult[0], new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException error) {
                        callSafely(TAG, listener, error);
                    }
                });
            }
        };

        if (shouldMergeBeforeCreatingSession()) {
            restAPI.mergeAccountWith(plugin, new RaveAuthRESTAPI.AuthMergeListener() {
                @Override
                public void onComplete(String uuid, RaveException error) {
                    //If for some reason the merge failed, then create the session as usual without merging the account
                    if (error != null) {
                        RaveLog.d(TAG, "Got an exception while trying to merge " + error.getMessage(), error);
                    } else {
                        RaveLog.d(TAG, "Merged into uuid " + uuid);
                        mergedResult[0] = true;
                    }
                    // The session is created after the merge callback, on both its success and its
                    // error path, so a failed merge never blocks the sign-in.
                    restAPI.createSessionUsingConnectPlugin(plugin, sidListener);
                }
            });
        } else {
            restAPI.createSessionUsingConnectPlugin(plugin, sidListener);
        }
    }

    /**
     * True only when all three hold: a session exists, the meta user has a Rave ID, and the state
     * is not AUTHENTICATED. Example: an ANONYMOUS guest with an ID and a session gives true; the
     * same user without a session gives false; an AUTHENTICATED user gives false.
     */
    private boolean shouldMergeBeforeCreatingSession() {
        boolean shouldMerge = true;
        RaveMetaUser metaUser = getMetaUser();
        String oldUserUUID = metaUser.getRaveId();
        boolean wasNonAuth = metaUser.getState() != RaveUser.RaveUserState.AUTHENTICATED;
        boolean haveSID = metaUser.getSid() != null;
        return haveSID && oldUserUUID != null && wasNonAuth ? shouldMerge : !shouldMerge;
    }

    /**
     * Uses the same eligibility rule as attemptCreateSession. The registered user then goes
     * through doPostRegister to obtain a session.
     */
    public void attemptRegisterNewUser(final RaveConnectPlugin plugin, final RaveCompletionListener listener) {
        if (plugin.getRaveAuthKey() == null && plugin.getThirdPartySource() == null) {
            callSafely(TAG, listener, new RaveException("Can not register a user using plugin [" + plugin.getDisplayName() + "]"));
            return;
        }

        restAPI.registerUsingConnectPlugin(plugin, new RaveAuthRESTAPI.AuthUserListener() {
            @Override
            public void onComplete(User user, RaveException error) {
                if (error != null) {
                    callSafely(TAG, listener, error);
                    return;
                }

                doPostRegister(user, plugin.getKeyName(), listener);
            }
        });
    }

    /**
     * Same save, create session and new-session sequence as loginAsGuest, except that the plugin's
     * key name is passed to the login system.
     */
    private void doPostRegister(User user, final String pluginName,
                                final RaveCompletionListener listener) {
        saveToCurrentUser(user, null, true);
        restAPI.createSession(null, user.getUuid(), new RaveAuthRESTAPI.AuthSidListener() {
            @Override
            public void onComplete(String sid, RaveException error) {
                if (error != null) {
                    callSafely(TAG, listener, error);
                    return;
                }

                loginSystem.onNewSID(sid, pluginName, false, new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException error) {
                        callSafely(TAG, listener, error);
                    }
                });
            }
        });
    }

    /**
     * Reports an error when nobody is logged in or the plugin is unknown. A plugin with no auth
     * key and no third-party source is only logged out locally, without a server call or a policy.
     * Otherwise the disconnect policy decides: approve, cancel, or fail.
     */
    private void disconnectFromInternal(final String pluginName, final boolean alsoLogOutOfPlugin,
                                        final RaveCompletionListener listener) {
        if (!MidaLor.isLoggedIn()) {
            callSafely(TAG, listener, new RaveException("Not logged in"));
            return;
        }

        RaveLog.d(TAG, "disconnectFrom");

        final RaveConnectPlugin plugin = pluginHost.getPlugin(pluginName);
        if (plugin == null) {
            callSafely(TAG, listener, new RaveException("No connect plugin registered by name " + pluginName));
            return;
        }

        if (plugin.getRaveAuthKey() == null && plugin.getThirdPartySource() == null) {
            plugin.logOut();
            callSafely(TAG, listener, null);
        } else {
            RaveDisconnectPolicy policy = getDisconnectPolicyFor(pluginName);

            final Runnable disconnectAction = new Runnable() {
                @Override
                public void run() {
                    RaveAuthRESTAPI.AuthConnectStateListener disconnectListener = new RaveAuthRESTAPI.AuthConnectStateListener() {
                        @Override
                        public void onComplete(User user, Collection<String> changeSet, RaveConnectPlugin.ConnectState connectState,
                                               RaveException error) {
                            // 432 is treated as a successful disconnect
                            if (error == null || error.getErrorCode() == 432) {
                                // Log out of the plugin as well when requested
                                if (alsoLogOutOfPlugin) {
                                    // The conflict dialog path passes false here, so the plugin
                                    // stays signed in and can reconnect right away.
                                    plugin.logOut();
                                }

                                // Code 432 also counts as success, but only a real success comes
                                // with a user to save.
                                if (error == null) {
                                    saveToCurrentUser(user, changeSet,
                                            plugin.getThirdPartySource() != null);
                                }

                                callSafely(TAG, listener, null);
                                return;
                            }

                            callSafely(TAG, listener, error);
                        }
                    };
                    restAPI.disconnectViaPlugin(plugin, disconnectListener);
                }
            };

            // A null policy, possible only if the default was set to null, runs the disconnect
            // without asking.
            if (policy == null) {
                disconnectAction.run();
            } else {
                policy.onDisconnect(pluginName, new RaveDisconnectResolutionCallback() {
                    @Override
                    public void finishDisconnectHandling(boolean doDisconnect, Exception error) {
                        // A policy error takes priority over its decision. Declining without an
                        // error is reported as RaveCanceledException.
                        if (error != null) {
                            callSafely(TAG, listener, new RaveException(error));
                        } else if (doDisconnect) {
                            disconnectAction.run();
                        } else {
                            callSafely(TAG, listener, new RaveCanceledException("Canceled"));
                        }
                    }
                });
            }
        }
    }

    //endregion

    //region Policy

    private RaveConflictResolutionPolicy getConflictResolutionPolicyFor(final String pluginName) {
        // Example: with no entry for "Twitter", the default conflict policy is returned.
        RaveConflictResolutionPolicy p = conflictResolutionPolicies.get(pluginName);
        if (p == null) {
            p = defaultConflictResolutionPolicy;
        }
        return p;
    }

    /**
     * Posts the application ID under "app" and the plugin's auth dictionary under its auth key to
     * /users/external_auth. A "user" object in the response is wrapped as a merge user. A null or
     * empty auth key fails without sending a request. The listener is called directly, so it must
     * not be null.
     */
    @Override
    public void fetchConflictUserInfo(final RaveConnectPlugin plugin,
                               final RaveConflictUserInfoListener listener){

        String key = plugin.getRaveAuthKey();
        if (key == null || key.length() <= 0) {
            listener.onComplete(null, new RaveException("Plugin " + plugin.getDisplayName()
                    + " Doesn't support external user info"));
            return;
        }

        // A null dictionary throws inside the try block and reaches the listener through the catch
        // as a RaveException.
        Map<String, ?> data = plugin.getRaveAuthDictionary();

        JSONObject infoJson = new JSONObject();
        try {
            String appUUID = RaveSettings.get(RaveSettings.General.ApplicationID);
            JSONObject appData = new JSONObject();
            appData.put("uuid", appUUID);
            infoJson.put("app", appData);

            JSONObject current = new JSONObject();
            for (String subKey : data.keySet()) {
                current.put(subKey, data.get(subKey));
            }
            infoJson.put(key, current);
            String url = "/users/external_auth";

            RaveServerGateway.RaveJsonObjectRequest request =
                    getServerGateway().createJSONPOSTRequest(url, infoJson, new RaveServerGateway.RaveServerJSONResponseHandler() {
                        @Override
                        public void onResponse(JSONObject response, RaveException error) {
                            if (error != null || response == null) {
                                listener.onComplete(null, error);
                            } else {
                                JSONObject user = response.optJSONObject("user");
                                if (user != null) {
                                    listener.onComplete(new RaveJSONBackedMergeUser(user), null);
                                } else {
                                    listener.onComplete(null, new RaveException("Error fetching conflict user"));
                                }
                            }
                        }
                    });
            // The request is only queued here; the response handler runs when the gateway finishes
            // it.
            getServerGateway().queueRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onComplete(null, new RaveException(e));
        }
    }

    /**
     * When nobody is logged in, the original conflict is reported back. An associated-account
     * conflict first asks the merge policy, if one is set; otherwise it shows the force dialog or
     * the not-allowed dialog, depending on a setting. Any other conflict type shows the
     * disassociation dialog.
     */
    private RaveConflictResolutionPolicy createDefaultConflictResolutionPolicy() {
        return new RaveConflictResolutionPolicy() {

            @Override
            public void onConnectConflict(final String pluginName, final RaveConflictResolutionPolicy.ConflictType conflictType, final RaveException ex, final RaveConflictResolutionCallback callback) {

                /*
                 * When the user is not logged in, report the original conflict back to the caller.
                 */
                if (!MidaLor.isLoggedIn() && callback != null) {
                    callback.conflictHandlingComplete(ex);
                } else if (conflictType == RaveConflictResolutionPolicy.ConflictType.PluginAccountAlreadyAssociatedWithRaveAccount) {
                    // The progress display is dismissed before any merge question or dialog, so it
                    // does not cover the dialog.
                    MidaLor.getProgress().dismiss();

                    if (mergePolicy != null) {
                        fetchConflictUserInfo((RaveConnectPlugin) getConnectPlugin(pluginName), new RaveConflictUserInfoListener() {
                            @Override
                            public void onComplete(RaveMergeUser mergeUser, RaveException error) {
                                if (mergeUser != null) {
                                    mergePolicy.makeUserMergeDecision(mergeUser, new RaveMergePolicy.RaveMergeDecisionListener() {
                                        @Override
                                        public void mergeDecision(boolean shouldMerge) {
                                            if (shouldMerge) {
                                                mergeAccountWith(pluginName, new RaveCompletionListener() {
                                                    @Override
                                                    public void onComplete(RaveException error) {
                                                        // As in attemptConnect, a merge error with code 459
                                                        // counts as a resolved conflict.
                                                        if (error != null && error.getErrorCode() == 459 && callback != null) {
                                                            callback.conflictHandlingComplete(null);
                                                            return;
                                                        }
                                                        if (callback != null) {
                                                            callback.conflictHandlingComplete(error);
                                                        }
                                                    }
                                                });
                                                return;
                                            }
                                            // Choosing not to merge reports the original conflict
                                            // exception, not a cancellation.
                                            callback.conflictHandlingComplete(ex);
                                        }
                                    });
                                    return;
                                }
                                // No merge user means the fetch error is passed on.
                                callback.conflictHandlingComplete(error);
                            }
                        });
                        return;
                    }

                    // The setting is read on every conflict, so changing it affects the next
                    // conflict without rebuilding the policy.
                    if (RaveSettings.getAsBoolean(RaveSettings.General.AllowForceDisconnect)) {
                        forceUserConnection(pluginHost.getPlugin(pluginName), new RaveCompletionListener() {
                            @Override
                            public void onComplete(RaveException error) {
                                if (callback != null) {
                                    callback.conflictHandlingComplete(error);
                                }
                            }
                        });
                    } else {
                        showForceDisconnectIsNotAllowedDialog(pluginHost.getPlugin(pluginName), new RaveCompletionListener() {
                            @Override
                            public void onComplete(RaveException error) {
                                if (callback != null) {
                                    callback.conflictHandlingComplete(error);
                                }
                            }
                        });
                    }

                } else {
                    disassociateRaveConnection(pluginHost.getPlugin(pluginName), new RaveCompletionListener() {
                        @Override
                        public void onComplete(RaveException error) {
                            if (callback != null) {
                                callback.conflictHandlingComplete(error);
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Show the disassociation conflict dialog
     *
     * @param provider the plugin associated with the conflict
     */
    private void disassociateRaveConnection(final RaveConnectPlugin provider, final RaveCompletionListener listener) {
        // The dialog is built on the UI thread of the current activity. Change disconnects the
        // plugin without logging out of it, then reconnects it to the current user. Cancel reports
        // RaveCanceledException.
        RaveLog.d(TAG, "Showing disassociation conflict dialog");

        MidaLor.getManager().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MidaLor.getManager().getCurrentActivity());
                String alertTitle = RaveAuthenticationManagerImpl.this.getLocalizedString("Account conflict").toString();
                // The plugin's display name is itself used as a localization key. Its localized
                // text replaces "%s" in the localized message template.
                String typeSubText = RaveAuthenticationManagerImpl.this.getLocalizedString("RSAccountChangeAssociation").toString().replace("%s", RaveAuthenticationManagerImpl.this.getLocalizedString(provider.getDisplayName()));
                dialogBuilder
                        .setTitle(alertTitle)
                        .setMessage(typeSubText)
                        .setPositiveButton(RaveAuthenticationManagerImpl.this.getLocalizedString("Change"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                MidaLor.getProgress().show(RaveAuthenticationManagerImpl.this.getLocalizedString("Connecting your account"), new RaveProgressDisplay.CancelHandler() {
                                    @Override
                                    public void onCancel() {
                                        // Canceling this progress only writes a log entry; the
                                        // disconnect and reconnect continue.
                                        RaveLog.i(TAG, "Unhandled cancel");
                                    }
                                });
                                RaveAuthenticationManagerImpl.this.disconnectFromInternal(provider.getKeyName(), false, new RaveCompletionListener() {
                                    @Override
                                    public void onComplete(RaveException error) {
                                        if (error != null) {
                                            RaveLog.e(TAG, "Error - " + error.getMessage(), error);
                                            MidaLor.getProgress().dismiss();
                                            // After a failed disconnect, the progress is dismissed
                                            // and the error is reported; no reconnect is
                                            // attempted.
                                            RaveAuthenticationManagerImpl.this.callSafely(TAG, listener, error);
                                        } else {
                                            // The reconnect uses the normal policy lookup, so
                                            // another conflict goes through conflict handling
                                            // again and can bring this dialog back.
                                            RaveAuthenticationManagerImpl.this.connectTo(provider.getKeyName(), listener);
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton(RaveAuthenticationManagerImpl.this.getLocalizedString("Cancel"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                RaveAuthenticationManagerImpl.this.callSafely(TAG, listener, new RaveCanceledException("Cancelled due to account conflict"));
                            }
                        })
                        .show();
            }
        });

    }


    /**
     * Change calls forceConnectTo, which connects again with force set to true. Cancel reports
     * RaveCanceledException.
     */
    private void forceUserConnection(final RaveConnectPlugin provider, final RaveCompletionListener listener) {
        RaveLog.d(TAG, "Showing force conflict dialog");

        MidaLor.getManager().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = RaveAuthenticationManagerImpl.this.getLocalizedString("Account conflict").toString();
                String message = RaveAuthenticationManagerImpl.this.getLocalizedString("RSAccountSwitchUser").toString().replace("%s", RaveAuthenticationManagerImpl.this.getLocalizedString(provider.getDisplayName()));
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MidaLor.getManager().getCurrentActivity());
                dialogBuilder
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(RaveAuthenticationManagerImpl.this.getLocalizedString("Change"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                RaveAuthenticationManagerImpl.this.forceConnectTo(provider.getKeyName(), listener);
                            }
                        })
                        .setNegativeButton(RaveAuthenticationManagerImpl.this.getLocalizedString("Cancel"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                RaveAuthenticationManagerImpl.this.callSafely(TAG, listener, new RaveCanceledException("Cancelled due to account conflict"));
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Unlike the other two dialogs, this one is built and shown on the calling thread. Its only
     * button reports RaveCanceledException.
     */
    private void showForceDisconnectIsNotAllowedDialog(final RaveConnectPlugin provider, final RaveCompletionListener listener) {
        String connectTypeName = getLocalizedString(provider.getDisplayName()).toString();
        String errorMessage = getLocalizedString("RSAccountAlreadyConnectedToAnotherRaveAccount").toString();
        errorMessage = errorMessage.replace("%s", connectTypeName);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MidaLor.getManager().getCurrentActivity());
        dialogBuilder.setTitle(getLocalizedString("Account conflict")).setMessage(errorMessage).setPositiveButton(getLocalizedString("Ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                listener.onComplete(new RaveCanceledException("Cancelled due to account conflict"));
            }
        }).show();
    }

    /**
     * Gets a localized string for the given key
     */
    private CharSequence getLocalizedString(CharSequence stringKey) {
        // Looks the key up through the shared assets context, using the current activity as the
        // Context.
        return RaveAssetsContext.getInstance().getString(MidaLor.getManager().getCurrentActivity(), stringKey);
    }

    /**
     * Returns the plugin's own disconnect policy if it has one, otherwise the default.
     */
    private RaveDisconnectPolicy getDisconnectPolicyFor(String pluginName) {
        RaveDisconnectPolicy p = disconnectPolicies.get(pluginName);
        if (p == null) {
            p = defaultDisconnectPolicy;
        }
        return p;
    }

    /**
     * Approves every disconnect at once, on the calling thread, with no error.
     */
    private RaveDisconnectPolicy createDefaultDisconnectPolicy() {
        return new RaveDisconnectPolicy() {
            @Override
            public void onDisconnect(String pluginKeyName, RaveDisconnectResolutionCallback callback) {
                callback.finishDisconnectHandling(true, null);
            }
        };
    }

    /**
     * Returns the plugin's own token import policy if it has one, otherwise the default.
     */
    public RaveTokenImportPolicy getTokenImportPolicyFor(String pluginName) {
        RaveTokenImportPolicy p = tokenImportPolicies.get(pluginName);
        if (p == null) {
            p = defaultTokenImportPolicy;
        }
        return p;
    }

    /**
     * shouldImportToken works out to "not logged in or not authenticated". For example, it returns
     * true for a guest, false for an authenticated user, and true when nobody is logged in.
     */
    private RaveTokenImportPolicy createDefaultTokenImportPolicy() {
        return new RaveTokenImportPolicy() {
            @Override
            public boolean shouldImportToken(String pluginName) {
                return !MidaLor.isLoggedIn()
                        || (MidaLor.isLoggedIn() && !MidaLor.isAuthenticated());
            }

            @Override
            public void performPostImportAction(String pluginName, RaveCompletionListener listener) {
                if (!MidaLor.isLoggedIn()) {
                    // Nobody is logged in, so the imported token is used to sign in.
                    loginWith(pluginName, listener);
                } else {
                    // A null policy is passed, so a conflict is reported straight to the listener
                    // without any dialog, except for the guest or personalized merge in
                    // attemptConnect.
                    connectTo(pluginName, null, listener);
                }
            }
        };
    }

    //endregion

    private static class RaveJSONBackedMergeUser extends RaveJSONBackedUser implements RaveMergeUser {

        /**
         * Wraps the "user" object from the external auth response.
         */
        RaveJSONBackedMergeUser(JSONObject userData) {
            super(userData);
        }

        @Override
        public String getSelectedAppDataKey() {
            // Reads the key from the superclass's userData JSON. optString returns an empty string
            // when the field is missing.
            return userData.optString("selected_app_save_key");
        }
    }

}
