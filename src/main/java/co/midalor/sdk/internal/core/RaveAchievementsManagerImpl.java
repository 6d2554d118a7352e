/*
 * Serves achievement reads from the me manager's cache and sends achievement changes to the
 * server. Lookups wrap cached Achievement rows in RaveAchievementImpl views, while a refresh is
 * delegated to the me manager with a completion callback installed first. Unlocking queues a PUT
 * to the per-key achievements path with a persistent retry policy, then tells each mirror plugin
 * named in the achievements data-mirror setting. Each public method starts with assertInitialized.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAchievement;
import co.midalor.sdk.core.RaveAchievementsManager;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.util.logger.RaveLog;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The Class RaveAchievementsManagerImpl is the interface to update achievements in Rave core.
 */
public class RaveAchievementsManagerImpl extends RaveCoreSupport implements RaveAchievementsManager {

    /** The Constant TAG. */
    private static final String TAG = "RaveAchievementsManager";

    /** The Constant PATH_ME_APPLICATION_ACHIEVEMENTS. */
    private static final String PATH_ME_APPLICATION_ACHIEVEMENTS = "/me/application/achievements/%s";

    /**
     * The constructor.
     * 
     * @param context
     *            the context
     */
    public RaveAchievementsManagerImpl(Context context) {
        super(context);
    }

    /*
     * (non-Javadoc)
     * @see co.midalor.sdk.core.RaveAchievementsManager#getAchievementByKey(java.lang.String)
     */
    @Override
    public RaveAchievement getAchievementByKey(String key) {
        assertInitialized();
        Achievement achievement =
                MidaLor.getManager().getMeManager()
                        .getCache()
                        .loadAchievementByKey(key);
        // A key with no cached row gives null rather than an empty wrapper.
        return achievement != null ? new RaveAchievementImpl(achievement) : null;
    }

    /*
     * (non-Javadoc)
     * @see co.midalor.sdk.core.RaveAchievementsManager#getAchievements()
     */
    @Override
    public List<RaveAchievement> getAchievements() {
        assertInitialized();
        RaveMeCache cache =
                MidaLor.getManager().getMeManager().getCache();
        List<Achievement> achievements = cache.loadAchievements();

        // A new list is built on each call, so callers can change it without touching the cache's
        // list; an empty cached list gives an empty result.
        ArrayList<RaveAchievement> raveAchievements = new ArrayList<RaveAchievement>();
        for (Achievement a : achievements) {
            raveAchievements.add(new RaveAchievementImpl(a));
        }
        return raveAchievements;
    }

    /*
     * (non-Javadoc)
     * @see
     * co.midalor.sdk.core.RaveAchievementsManager#updateAchievements(co.midalor.sdk.RaveCompletionListener)
     */
    @Override
    public void updateAchievements(RaveCompletionListener listener) {
        assertInitialized();

        // Get the ME manager to retrieve achievement information
        MidaLor.getManager().getMeManager()
                .setOperationCallback(createCompletionCallback(TAG, listener));
        // Started only after the completion callback above is set, so the callback built from
        // listener is the one in place for this refresh.
        MidaLor.getManager().getMeManager().getAchievements();
    }

    /*
     * (non-Javadoc)
     * @see
     * co.midalor.sdk.core.RaveAchievementsManager#unlockAchievement(java.lang.String,
     * co.midalor.sdk.RaveCompletionListener)
     */
    @Override
    public void unlockAchievement(String achievementKey, RaveCompletionListener listener) {

        assertInitialized();

        // The key is substituted into the path, so key "first_win" gives
        // /me/application/achievements/first_win.
        JsonObjectRequest req =
                getServerGateway().createJSONPUTRequest(
                        String.format(PATH_ME_APPLICATION_ACHIEVEMENTS, achievementKey), null,
                        new RaveServerGateway.RaveServerJSONResponseHandler() {

                            @Override
                            public void onResponse(JSONObject data, RaveException error) {
                                // Forwards whatever error the gateway reports to listener through
                                // callSafely.
                                callSafely(TAG, listener, error);
                            }
                        });

        // The persistent retry policy replaces the request's default Volley retry policy before
        // the request is queued.
        req.setRetryPolicy(getPersistentRetryPolicy());

        MidaLor.getManager().getServerGateway().queueRequest(req);

        // Notify any plugins that are concerned with achievement mirroring
        List<String> pluginNames =
                RaveSettings.getAsList(RaveSettings.DataMirror.Achievements);
        // A null list means no plugins are configured for achievement mirroring. Plugins are told
        // right after the request is queued, without waiting for its response, so mirroring does
        // not depend on whether the unlock succeeds.
        if (pluginNames != null) {
            for (String pluginKeyName : pluginNames) {
                RaveConnectPlugin plugin =
                        (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);

                // A listed name with no matching plugin is logged and skipped, so the remaining
                // plugins are still notified.
                if (plugin == null) {
                    RaveLog.e(TAG, "Listed mirror plugin for achievements is not found ["
                            + pluginKeyName + "]");
                } else {
                    // null is passed as the plugin's listener, so mirror results never reach the
                    // caller's listener.
                    plugin.mirrorUnlockAchievement(achievementKey, null);
                }
            }
        }
    }

}
