package co.midalor.sdk.internal.cache;

import android.content.Context;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.RaveAccessTokenManager;
import co.midalor.sdk.internal.RaveMeManager;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;

/**
 * The Class RaveCachePolicy provides a base class with methods for Rave caching tasks.
 */
public class RaveCachePolicy {

    /** The Constant TAG. */
    public static String TAG = RaveCachePolicy.class.getSimpleName();

    /** The context. */
    private Context context;

    /**
     * Instantiates a new rave cache policy.
     * 
     * @param context
     *            the context
     */
    public RaveCachePolicy(Context context) {
        this.context = context;
    }

    /**
     * Called when Rave initializes in an app.
     */
    public void onRaveInit() {}

    /**
     * Called when logging in.
     */
    public void onLogin() {}

    /**
     * Called when the current user logs out.
     */
    public void onLogout() {
        // clear the meCache
        RaveMeManager meMgr = MidaLor.getManager().getMeManager();
        meMgr.getCache().clear();
        RaveAccessTokenManager.clearCache(context);
    }

    /**
     * Reset cached data to prepare for a new user.
     */
    public void resetForNewUser() {
        // clear the meCache except for the current user
        RaveMeManager meMgr = MidaLor.getManager().getMeManager();
        RaveMetaUser user = ((RaveCoreAuthentication) MidaLor.authenticationManager).getMetaUser();
        meMgr.getCache().clearExcept(user.getRaveId());
        RaveAccessTokenManager.clearCache(context);
    }

}
