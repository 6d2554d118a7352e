/*
 * Declares internal authentication operations that other core classes reach by casting the
 * authentication manager to this type, as the contacts manager does to acquire a plugin token. It
 * also covers session and device identity, anonymous and login status, account merging, and login
 * status events.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveMergePolicy;
import co.midalor.sdk.core.RaveMergeUser;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.core.auth.RavePluginPersistenceManager;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.login.RaveLoginStatusListener;

public interface RaveCoreAuthentication {
    /**
     * The contacts manager's startFriendSyncFor turns on friend sync only when this listener
     * receives a null error.
     */
    public void acquireToken(RaveConnectPlugin plugin, RaveCompletionListener listener);

    public void onStart(RaveCompletionListener listener);
    public void didNetworkChange(RaveCompletionListener listener);
    public void onUserUpdated(User user, RaveCompletionListener listener);

    public String getVolatileRaveId();
    public void initVolatileRaveId();

    public boolean isAnonymous();
    public boolean isLoggedIn();

    public String getSessionID();
    public void registerDeviceId(String deviceId, RaveCompletionListener listener);

    public void mergeAccountWith(String accountId, RaveCompletionListener listener);

    /**
     * Callback for fetchConflictUserInfo that receives a merge user together with an exception.
     */
    public interface RaveConflictUserInfoListener
    {
        void onComplete(final RaveMergeUser raveMergeUser, final RaveException raveException );
    }

    void fetchConflictUserInfo(final RaveConnectPlugin usePlugin, final RaveConflictUserInfoListener callback);

    public RaveMetaUser getMetaUser();
    public RavePluginPersistenceManager getPluginPersistenceManager();

    public RaveMergePolicy getMergePolicy();

    public void invalidSID(RaveCompletionListener listener);
    public void setLoginSystemRunListener(RaveCompletionListener init);
    public void fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus loginStatus, RaveException error);
}
