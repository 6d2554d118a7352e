/*
 * Wraps the recommended-apps lists held by the SDK's managers for public callers, choosing the
 * per-user manager when someone is logged in and the common manager otherwise. getRecommendedApps
 * reads from that manager's cache and converts each entry, while updateRecommendedApps starts a
 * fetch whose result reaches the caller's listener.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveApplication;
import co.midalor.sdk.core.RavePromotionsManager;
import co.midalor.sdk.internal.dao.Application;

import java.util.ArrayList;
import java.util.List;

public class RavePromotionsManagerImpl extends RaveCoreSupport implements RavePromotionsManager {

  private static final String TAG = "RavePromotionsManager";

  public RavePromotionsManagerImpl(Context context) {
    super(context);
  }

  /**
   * Makes no request and only reads the local cache, so it returns whatever an earlier fetch left
   * there.
   */
  public List<RaveApplication> getRecommendedApps() {
    assertInitialized();
    List<Application> apps;

    if (MidaLor.isLoggedIn()) {
      apps = MidaLor.getManager().getMeManager().getCache().loadApps(0, 100);
    } else {
      apps = MidaLor.getManager().getCommonManager().getCache().loadApps(0, 100);
    }

    List<RaveApplication> raveApps = new ArrayList<RaveApplication>();

    // A null result from the cache gives an empty list rather than null, so callers can always
    // iterate.
    if (apps != null) {
      for (Application app : apps) {
        raveApps.add(new RaveApplicationImpl(app));
      }
    }

    return raveApps;
  }

  /**
   * The callback has to be set on the manager before the fetch starts so that the fetch's
   * completion reaches it; the logged-in check picks the same manager that getRecommendedApps
   * reads from.
   */
  public void updateRecommendedApps(RaveCompletionListener callback) {
    assertInitialized();

    if (MidaLor.isLoggedIn()) {
      MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, callback));
      //TODO: Use a paging mechanism instead of hard coded values.
      MidaLor.getManager().getMeManager().getGameRecommendations(0, 100);
    } else {
      MidaLor.getManager().getCommonManager().setOperationCallback(createCompletionCallback(TAG, callback));
      MidaLor.getManager().getCommonManager().getGameRecommendations(0, 100);
    }
  }
}
