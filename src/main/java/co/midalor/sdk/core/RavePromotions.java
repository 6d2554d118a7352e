package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

import java.util.List;

/**
 * Static facade over MidaLor.promotionsManager; the field must be set first or calls throw
 * NullPointerException.
 */
public class RavePromotions {
	/**
	 * Gets the list of Recommended Apps
	 * @return A list of {@link RaveApplication} objects
	 */
	public static List<RaveApplication> getRecommendedApps() {
		// Cached list; refresh it with updateRecommendedApps.
		return MidaLor.promotionsManager.getRecommendedApps();
	}
	
	/**
	 * Asks the promotions Manager to refresh the list of recommended promotions from the server asynchronously.
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	public static void updateRecommendedApps(RaveCompletionListener completionListener) {
		// Asynchronous; call getRecommendedApps after completion.
		MidaLor.promotionsManager.updateRecommendedApps(completionListener);
	}
}
