package co.midalor.sdk.connect;

import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * A listener that will be notified upon completion of posting a request to Connect friend
 */
public interface RaveConnectPluginShareRequestsListener {
	/**
	 * Called when share request posting was successful or unsuccessful
	 * 
	 * @param successfulConnectIds
	 * 		a list with friend IDs for which share request was successful
	 * @param failedConnectIds
	 * 		a list with friend IDs for which share request failed
	 * @param ravePluginException
	 * 		an exception caught while posting the request. This will be null if the request was posted successfully
	 */
	void onComplete( List<String> successfulConnectIds, List<String> failedConnectIds, RaveException ravePluginException );
}
