/*
 * Wraps the Rave social SDK for the game library: it starts the SDK from app settings, shows the
 * sign-in and profile scenes, and passes login, logout and display-name results to one delegate.
 * The single instance is really a bfgRaveInternal. It is set up by sharedInstance, which runs
 * Initialize and then loads saved ids in the background. The instance is Rave's login listener.
 * Each status change updates a capped, oldest-first history of Rave ids kept in shared
 * preferences, posts a "RaveIdChanged" notification, calls the delegate, and then calls an
 * optional external listener. The CALRequested and userManuallyLoggedOut flags carry a request's
 * context to the later status callback.
 */
package com.telvator.bfglib.bfgreporting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import co.midalor.bigfishscenepack.BigFishScenePack;
import co.midalor.bigfishscenepack.BigFishSignUpData;
import co.midalor.bigfishscenepack.BigFishSignUpListener;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveAccountInfoScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveLoginScene;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.login.RaveLoginStatusListener;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.io.StringBufferInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;

public class bfgRave implements RaveLoginStatusListener {
    private static final String TAG = "bfgRave";
    /**
     * Upper bound on the id history; once a new id is added, entries are dropped from the front
     * until the size is back at this bound.
     */
    private static final short MAX_CACHED_IDS = 10;
    private static final String RAVE_PREFS = "RAVEPREFS";
    private static final String CACHED_RAVE_IDS_KEY = "CachedRaveIds";

    /**
     * Set while a scene is on screen and cleared by the scene listener or a failed show().
     * bfgRaveInternal.ShowingRaveModal reads these flags to block a second modal.
     */
    protected boolean showingSignIn = false;
    protected boolean showingProfile = false;

    public interface bfgRaveDelegate {
        public void bfgRaveProfileCanceled();
        public void bfgRaveSignInSucceeded();
        public void bfgRaveSignInFailedWithError(Exception e);
        public void bfgRaveSignInCOPPAResult(boolean passedCOPPA);
        public void bfgRaveProfileSucceeded();
        public void bfgRaveProfileFailedWithError(Exception e);
        public void bfgRaveSignInCancelled();
        public void bfgRaveUserLoginError(Exception e);
        public void bfgRaveUserDidLogout();
        public void bfgRaveUserDidLogin(LoginDetails details);
        public void bfgRaveChangeDisplayNameDidSucceed();
        public void bfgRaveChangeDisplayNameDidFailWithError(Exception e);
    }
    /**
     * Holds the object returned by bfgRaveInternal.sharedInstance(), so the casts to
     * bfgRaveInternal elsewhere in this class succeed on it.
     */
    private static bfgRave _instance = null;

    public static bfgRave sharedInstance() {
        // _instance is assigned before Initialize runs. Initialize calls sharedInstance() again,
        // and that call gets this same object instead of starting another setup.
        if (_instance == null) {
            _instance = bfgRaveInternal.sharedInstance();
            Initialize();
            _instance.loadCachedIds();
        }
        return _instance;
    }

    public static class LoginDetails {
        public boolean loginViaCAL;
        public String previousRaveId;

        public LoginDetails() {
            loginViaCAL = false;
        }
    }

    private bfgRaveDelegate delegate;
    /**
     * Oldest-first history of ids seen by onLoginStatusChanged or loaded from preferences. The
     * last element is the newest.
     */
    private List<CachedRaveId> cachedRaveIds = new ArrayList<CachedRaveId>();
    private boolean isInitialized = false;
    private RaveLoginStatusListener externalLoginStatusListener;

    /**
     * True only from performCrossAppLogin until the next login report to the delegate.
     * presentSignIn and presentProfile clear it, so a later LOGGED_IN is reported with loginViaCAL
     * false.
     */
    private boolean CALRequested = false;
    /**
     * Set by logoutCurrentUser so the LOGGED_OUT status does not also call bfgRaveUserDidLogout;
     * the logOut completion calls it instead. It is cleared when a login is reported.
     */
    private boolean userManuallyLoggedOut = false;

    @SuppressWarnings("unchecked")
    private static void Initialize() {
        bfgLog.d(TAG, "BFG SDK - Rave initialization starting.");

        final bfgRave instance = bfgRave.sharedInstance();
        // Runs when the SDK finishes starting. On success it marks the wrapper ready, reports a
        // login to the delegate (with the same details as onLoginStatusChanged), and clears the
        // volatile id captured before start-up if it equals the id the SDK now reports.
        RaveCompletionListener raveHandler = new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException e) {
                if (e != null) {
                    bfgLog.e(TAG, "Error initializing Rave", e);
                }
                else {
                    bfgLog.d(TAG, "BFG SDK - Rave initialized.");
                    bfgRave.sharedInstance().isInitialized = true;
                    if (bfgRave.sharedInstance().isDelegateSet()) {
                        LoginDetails details = new LoginDetails();
                        details.loginViaCAL = bfgRave.sharedInstance().CALRequested;
                        // previousRaveId is the second-newest id in the history, and only when the
                        // history holds two or more entries. For example, [a, b] gives a, and [a]
                        // gives null.
                        details.previousRaveId = bfgRave.sharedInstance().cachedRaveIds.size() > 1 ? bfgRave.sharedInstance().cachedRaveIds.get(bfgRave.sharedInstance().cachedRaveIds.size() - 2).id : null;
                        bfgRave.sharedInstance().delegate.bfgRaveUserDidLogin(details);

                        bfgRave.sharedInstance().CALRequested = false;
                        bfgRave.sharedInstance().userManuallyLoggedOut = false;
                    }
                    if (((bfgRaveInternal)bfgRave.sharedInstance()).volatileRaveId != null && ((bfgRaveInternal)bfgRave.sharedInstance()).volatileRaveId.equals(((bfgRaveInternal)bfgRave.sharedInstance()).raveId())) {
                        ((bfgRaveInternal)bfgRave.sharedInstance()).volatileRaveId = null;
                    }
                }
            }
        };

        Hashtable<String, Object> config = (Hashtable<String, Object>) bfgSettings.get("rave");
        // Without a non-empty "rave" settings table, the SDK is started with no config, which the
        // log below flags.
        if (config != null && config.size() > 0) {
            addRaveDefaultsToConfig(config);

            // Get the facebook application id from the string resources
            final Context context = bfgManager.getBaseContext();
            Object fbId = config.get("RaveSettings.Facebook.ApplicationId");
            // A Facebook id already in the config wins. Otherwise the app's facebook_app_id string
            // resource is used, and if that is missing or empty a fixed id is put in so the key is
            // always present.
            if (fbId == null) {
                int resId = bfgUtils.getResourceId(context, "string", "facebook_app_id");
                String appId = "";
                if (resId != 0) {
                    appId = context.getResources().getString(resId);
                }
                if (!TextUtils.isEmpty(appId)) {
                    config.put("RaveSettings.Facebook.ApplicationId", appId);
                } else {
                    bfgLog.e(TAG, "facebook_app_id was not found. The user won't be able to sign in using Facebook.");
                    config.put("RaveSettings.Facebook.ApplicationId", "000000000000"); // placeholder id
                }
            }

            // Serialize the config to JSON
            String jsonRaveString = bfgSettings.writeToJSON(config);

            // Send info to Rave
            StringBufferInputStream raveStream = new StringBufferInputStream(jsonRaveString);
            // The completed table, with defaults and the Facebook id, reaches the SDK as a JSON
            // stream. Initialization finishes later through raveHandler.
            BigFishScenePack.initializeScenePackWithConfig(bfgManager.getBaseContext(), raveStream, raveHandler);
        }
        else {
            BigFishScenePack.initializeScenePack(bfgManager.getBaseContext(), raveHandler);
            bfgLog.e(TAG, "Attempting to initialize Rave without configuration, this will likely fail.");
        }
        BigFishScenePack.registerCALEventListener(new BigFishScenePack.BFCALEventListener() {
            @Override
            public void onEvent(String event) {
                bfgLog.d(TAG, event);
            }
        });

        // This object receives every login status change from now on; see onLoginStatusChanged.
        MidaLor.setLoginListener(instance);
    }

    /**
     * Parallel to DEFAULT_VALUES by index, so both arrays must stay the same length and in the
     * same order.
     */
    private static final String[] DEFAULT_KEYS = new String[] {
            "RaveSettings.General.ServerURL",
            "RaveSettings.General.ConfigUpdateInterval",
            "RaveSettings.General.PhoneContactsUpdateInterval",
            "RaveSettings.Facebook.ContactsUpdateInterval",
            "RaveSettings.GooglePlus.ContactsUpdateInterval",
            "RaveSettings.General.AllowForceDisconnect",
            "RaveSettings.Facebook.ReadPermissions",
            "RaveSettings.General.AutoCrossAppLogin",
            "RaveSettings.General.AutoGuestLogin",
            "RaveSettings.General.ThirdPartySource",
            "RaveSettings.General.AutoInstallConfigUpdates",
            "RaveSettings.General.LogLevel",
            "BigFishSettings.General.NewsletterName",
            "RaveSettings.Facebook.AlwaysUseLiveContacts"
    };

    private static final Object[] DEFAULT_VALUES = new Object[] {
            "https://client.rave-api.com",
            "3600",
            "21600",
            "21600",
            "21600",
            false,
            "public_profile,email,user_friends,user_birthday",
            true,
            true,
            "telvator",
            true,
            "Error",
            "FREE TO PLAY NEWSLETTER",
            true
    };

    /**
     * Fills in only the keys the caller's table lacks, so values already given in settings always
     * win. For example, a table holding just ServerURL keeps its own URL and gains the other
     * thirteen defaults.
     */
    private static void addRaveDefaultsToConfig(Hashtable<String, Object> config) {
        for (int i = 0; i < DEFAULT_KEYS.length; i++) {
            if (!config.containsKey(DEFAULT_KEYS[i])) {
                config.put(DEFAULT_KEYS[i], DEFAULT_VALUES[i]);
            }
        }
    }

    public boolean isRaveInitialized() {
        return isInitialized;
    }

    public void setupLoginStatusCallbackWithExternalCallback(RaveLoginStatusListener externalCallback) {
        externalLoginStatusListener = externalCallback;
    }

    public void setDelegate(bfgRaveDelegate raveDelegate) {
        delegate = raveDelegate;
    }

    /**
     * Returns true when there is no current user, so "no user" counts as a guest.
     */
    public boolean isCurrentGuest() {
        boolean guest = true;
        RaveUser currentUser = MidaLor.usersManager.getCurrent();
        if (currentUser != null) {
            guest = currentUser.isGuest();
        }
        return guest;
    }

    /**
     * Returns null both before the SDK is initialized and when no user is signed in.
     */
    public String currentRaveId() {
        String id = null;
        if (MidaLor.isInitialized()) {
            RaveUser currentUser = MidaLor.usersManager.getCurrent();
            if (currentUser != null) {
                id = currentUser.getRaveId();
            }
        }
        return id;
    }

    public String lastRaveId() {
        CachedRaveId lastId = lastCachedRaveId();
        return lastId != null ? lastId.id : null;
    }

    public boolean isLastGuest() {
        CachedRaveId lastId = lastCachedRaveId();
        return lastId != null ? lastId.guest : false;
    }

    /**
     * Walks the history from newest to oldest and returns the first entry whose id differs from
     * the current user's id. For example, with [a, b, c] and current user c, it returns b. It
     * returns null when every entry matches or the history is empty.
     */
    private CachedRaveId lastCachedRaveId() {
        ListIterator<CachedRaveId> iter = cachedRaveIds.listIterator(cachedRaveIds.size());
        while (iter.hasPrevious()) {
            CachedRaveId tmp = iter.previous();
            if (!tmp.id.equals(currentRaveId())) {
                return tmp;
            }
        }
        return null;
    }

    private void loadCachedIds() {
        // Runs on a background thread and appends to the singleton's list. An empty or missing
        // preference gives an empty history, because empty pieces from the split are skipped.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (bfgManager.getBaseContext() != null) {
                    SharedPreferences prefs = bfgManager.getBaseContext().getSharedPreferences(RAVE_PREFS, Context.MODE_PRIVATE);
                    String prefString = prefs.getString(CACHED_RAVE_IDS_KEY, "");
                    List<CachedRaveId> loaded = new ArrayList<CachedRaveId>();
                    for (String s : prefString.split(":")) {
                        if (!TextUtils.isEmpty(s)) {
                            CachedRaveId tmp = new CachedRaveId(s);
                            loaded.add(tmp);
                        }
                    }
                    synchronized (_instance.cachedRaveIds) {
                        _instance.cachedRaveIds.addAll(0, loaded);
                    }
                }
                return null;
            }
        }.execute();
    }

    private void saveCachedIds() {
        // Writes the whole history as one string: each entry's toString joined by ":". For
        // example, guest a and full user b are stored as "a,T:b,F", which loadCachedIds splits
        // back apart.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SharedPreferences prefs = bfgManager.getBaseContext().getSharedPreferences(RAVE_PREFS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                String fullString = "";
                synchronized (cachedRaveIds) {
                    for (int i = 0; i < cachedRaveIds.size(); i++) {
                        CachedRaveId tmp = cachedRaveIds.get(i);
                        fullString = fullString.concat(tmp.toString());
                        if (i < cachedRaveIds.size() - 1) {
                            fullString = fullString.concat(":");
                        }
                    }
                }
                editor.putString(CACHED_RAVE_IDS_KEY, fullString);
                // commit() writes synchronously, which is acceptable here because this runs on the
                // background thread.
                editor.commit();
                return null;
            }
        }.execute();
    }

    /**
     * Checks first whether a modal may open. A refusal goes to bfgRaveSignInFailedWithError
     * instead of throwing.
     */
    public void presentSignIn(Activity activity) {
        CALRequested = false;
        Exception e = modalCanShow("Sign In");
        if (e == null) {
            showSignIn(activity);
        }
        else {
            if (isDelegateSet()) {
                delegate.bfgRaveSignInFailedWithError(e);
            }
        }
    }

    public void presentProfile(Activity activity) {
        CALRequested = false;
        Exception e = modalCanShow("Profile");
        if (e == null) {
            showProfile(activity);
        }
        else {
            if (isDelegateSet()) {
                delegate.bfgRaveProfileFailedWithError(e);
            }
        }
    }

    /**
     * Returns null when the modal may open. Otherwise it returns an exception whose message names
     * the modal: not initialized is checked first, then whether a sign-in or profile scene is
     * already showing.
     */
    private Exception modalCanShow(String modalToShow) {
        Exception rtnExpt = null;

        if (!isInitialized) {
            rtnExpt = new Exception("Unable to display " + modalToShow + " modal view. Rave is not initialized.");
        }
        else if (bfgRaveInternal.sharedInstance().ShowingRaveModal()) {
            rtnExpt = new Exception("Unable to display " + modalToShow + " modal view. A Rave modal is already being displayed.");
        }

        return rtnExpt;
    }

    /**
     * The flag is set before the check starts so the LOGGED_IN status it may trigger is reported
     * with loginViaCAL true. Only errors are reported from this completion.
     */
    public void performCrossAppLogin(Activity activity) {
        CALRequested = true;
        BigFishScenePack.checkCrossAppLogin(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException e) {
                if (e != null && isDelegateSet()) {
                    delegate.bfgRaveUserLoginError(e);
                }
            }
        });
    }

    /**
     * Does nothing for a guest or when there is no user. Otherwise the logout result comes through
     * the completion below, and the status callback's logout report is held back.
     */
    public void logoutCurrentUser() {
        if (!isCurrentGuest()) {
            userManuallyLoggedOut = true;
            MidaLor.logOut(new RaveCompletionListener() {
                @Override
                public void onComplete(RaveException e) {
                    if (isDelegateSet() && e == null) {
                        bfgLog.d(TAG, "BFG SDK - Rave log out completed.");
                        delegate.bfgRaveUserDidLogout();
                    }
                    if (e != null) {
                        bfgLog.e(TAG, "Error logging out of Rave", e);
                        userManuallyLoggedOut = false;
                        if (isDelegateSet()) {
                            delegate.bfgRaveUserLoginError(e);
                        }
                    }
                }
            });
        }
    }

    private void showSignIn(Activity activity) {
        // The scene opens only when none is showing and the user is logged out or a guest. A
        // signed-in full user gets no scene and no callback.
        if (showingSignIn == false && (!MidaLor.isLoggedIn() || MidaLor.isLoggedInAsGuest())) {
            showingSignIn = true;
            RaveLoginScene loginScene = new RaveLoginScene(activity);
            String LOGIN_XML_FILE_FORMAT = "LoginScene.xml";
            loginScene.setXmlResourceFileName(LOGIN_XML_FILE_FORMAT);
            loginScene.setListener(new BigFishSignUpListener() {
                @Override
                public void onSceneComplete(RaveCallbackResult raveCallbackResult, BigFishSignUpData bigFishSignUpData, RaveException e) {
                    showingSignIn = false;

                    if (isDelegateSet()) {
                        switch (raveCallbackResult) {
                            case RESULT_ERROR:
                                bfgLog.d(TAG, "BFG SDK - Rave sign in failed.");
                                delegate.bfgRaveSignInFailedWithError(e);
                                break;
                            case RESULT_CANCELED:
                                bfgLog.d(TAG, "BFG SDK - Rave sign in cancelled.");
                                delegate.bfgRaveSignInCancelled();
                                break;
                            case RESULT_SUCCESSFUL:
                                delegate.bfgRaveSignInSucceeded();
                                bfgLog.d(TAG, "BFG SDK - Rave sign in succeeded.");
                                if (bigFishSignUpData != null) {
                                    delegate.bfgRaveSignInCOPPAResult(bigFishSignUpData.passedCoppaCheck);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            });

            // If show() throws, the flag is reset here, because the scene listener would never run
            // to clear it.
            try {
                loginScene.show();
            }
            catch (Exception e) {
                showingSignIn = false;

                bfgLog.e(TAG, "Failed to show Rave Sign view", e);
                if (isDelegateSet()) {
                    delegate.bfgRaveSignInFailedWithError(e);
                }
            }
        }
    }

    /**
     * Unlike sign-in, this does not check login state, and the scene's result only clears the
     * flag; nothing is sent to the delegate on completion.
     */
    private void showProfile(Activity activity) {
        if (showingProfile == false) {
            showingProfile = true;
            RaveAccountInfoScene infoScene = new RaveAccountInfoScene(activity);
            String ACCOUNT_INFO_XML_FILE_FORMAT = "AccountInfoScene.xml";
            infoScene.setXmlFilename(ACCOUNT_INFO_XML_FILE_FORMAT);
            infoScene.setListener(new BigFishSignUpListener() {
                @Override
                public void onSceneComplete(RaveCallbackResult raveCallbackResult, BigFishSignUpData bigFishSignUpData, RaveException e) {
                    showingProfile = false;
                }
            });

            try {
                infoScene.show();
            }
            catch (Exception e) {
                showingProfile = false;

                bfgLog.e(TAG, "Failed to show Rave Profile view", e);
                if (isDelegateSet()) {
                    delegate.bfgRaveProfileFailedWithError(e);
                }
            }
        }
    }

    private static final String BFG_RAVE_ID_CHANGED = "RaveIdChanged";
    @Override
    public void onLoginStatusChanged(RaveLoginStatus loginStatus, RaveException e) {
        // Appends the current user when the history is empty or its newest id differs from
        // bfgRaveInternal.raveId(). This avoids back-to-back duplicates, trims the oldest entries
        // past MAX_CACHED_IDS, tells observers and saves. For example, an 11th entry pushes out
        // index 0.
        synchronized (cachedRaveIds) {
            if (MidaLor.getCurrentUser() != null && (cachedRaveIds.size() == 0 || !bfgRaveInternal.sharedInstance().raveId().equals(cachedRaveIds.get(cachedRaveIds.size() - 1).id))) {
                cachedRaveIds.add(new CachedRaveId(MidaLor.getCurrentUser()));
                while (cachedRaveIds.size() > MAX_CACHED_IDS) {
                    cachedRaveIds.remove(0);
                }
                NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(BFG_RAVE_ID_CHANGED, null), 0);
                saveCachedIds();
            }
        }
        switch (loginStatus) {
            case ERROR:
                if (isDelegateSet()) {
                    bfgLog.d(TAG, "BFG SDK - Rave error when login status changed.");
                    delegate.bfgRaveUserLoginError(e);
                }
                break;
            case LOGGED_IN:
                if (isDelegateSet()) {
                    bfgLog.d(TAG, "BFG SDK - Rave user logged in.");
                    LoginDetails details = new LoginDetails();
                    details.loginViaCAL = CALRequested;
                    details.previousRaveId = cachedRaveIds.size() > 1 ? cachedRaveIds.get(cachedRaveIds.size() - 2).id : null;
                    delegate.bfgRaveUserDidLogin(details);

                    CALRequested = false;
                    userManuallyLoggedOut = false;
                }
                break;
            case LOGGED_OUT:
                // Skipped when logoutCurrentUser started the logout, because its own completion
                // already reports it.
                if (isDelegateSet() && !userManuallyLoggedOut) {
                    bfgLog.d(TAG, "BFG SDK - Rave user logged out.");
                    delegate.bfgRaveUserDidLogout();
                }
                break;
            default:
                break;
        }

        // The external listener hears every status, including errors, after the delegate is
        // handled.
        if (externalLoginStatusListener != null) {
            externalLoginStatusListener.onLoginStatusChanged(loginStatus, e);
        }
    }

    /**
     * Logs each time a callback is dropped because no delegate is set.
     */
    private boolean isDelegateSet() {
        if (delegate == null) {
            bfgLog.e(TAG, "bfgRaveDelegate is not set.  The bfgRaveDelegate must be set to receive any callbacks from Rave");
            return false;
        }
        return true;
    }

    /**
     * Returns null until this wrapper has seen the SDK finish initializing, or when there is no
     * user.
     */
    public static String currentRaveDisplayName() {
        return (!sharedInstance().isInitialized || MidaLor.getCurrentUser() == null) ? null : MidaLor.getCurrentUser().getDisplayName();
    }

    /**
     * Static, so callers need no instance. The result goes only to the delegate, through the
     * success or failure callback.
     */
    public static void changeRaveDisplayName(String displayName) {
        RaveUsersManager.RaveUserChanges changes = new RaveUsersManager.RaveUserChanges();
        changes.displayName = displayName;
        MidaLor.usersManager.pushUserChanges(changes, new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException e) {
                if (e != null) {
                    bfgLog.e(TAG, "Error: Rave display name not changed.");
                    if (sharedInstance().isDelegateSet()) sharedInstance().delegate.bfgRaveChangeDisplayNameDidFailWithError(e);
                }
                else {
                    if (sharedInstance().isDelegateSet()) {
                        bfgLog.e(TAG, "BFG SDK - Rave display name changed.");
                        sharedInstance().delegate.bfgRaveChangeDisplayNameDidSucceed();
                    }
                }
            }
        });
    }

    // Stored as "<id>,T" for guests and "<id>,F" otherwise
    private static class CachedRaveId {
        String id;
        boolean guest;

        @Override
        public String toString() {
            String rtnStr = "";
            if (id != null) {
                rtnStr = rtnStr.concat(id);
                rtnStr = rtnStr.concat(guest ? ",T" : ",F");
            }
            else {
                bfgLog.d(TAG, "Problem converting CachedRaveId to string.  id is null");
            }
            return rtnStr;
        }

        /**
         * Expects exactly two comma-separated parts. Any other shape leaves id null and guest
         * false, and toString then returns an empty string. Only "T" marks a guest, so "x,F" or
         * "x,t" give false.
         */
        public CachedRaveId(String str) {
            String[] strs = str.split(",");
            if (strs.length == 2) {
                id = strs[0];
                guest = strs[1].equals("T");
            }
        }

        public CachedRaveId(String _id, boolean _guest) {
            id = _id;
            guest = _guest;
        }

        public CachedRaveId(RaveUser user) {
            id = user.getRaveId();
            guest = user.isGuest();
        }
    }
}
