package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.List;

/**
 * Backing contract for RavePromotions: a cached getter paired with an asynchronous refresh.
 */
public interface RavePromotionsManager {
	/**
	 * Gets the list of Recommended Apps
	 * @return A list of {@link RaveApplication} objects
	 */
	List<RaveApplication> getRecommendedApps();
	
	/**
	 * Asks the promotions Manager to refresh the list of recommended promotions from the server asynchronously.
	 * @param completionListener callback to execute when the asynchronous request is completed
	 */
	void updateRecommendedApps(RaveCompletionListener completionListener);

}
