package co.midalor.sdk.internal.net.action;

import android.content.Intent;

import co.midalor.sdk.internal.net.controllers.AbsApiController;

/**
 * Hands the actions of the API controllers to the service that runs them.
 */
public interface IActionController {

    /**
     * Returns the receiver that every API controller passes its results on to.
     */
    AbsApiController.Receiver getReceiver();

    /**
     * Returns a new action id.
     */
    int getActionId();

    /**
     * Starts the action carried by the intent.
     *
     * @param actionId   the action id
     * @param intent     the intent holding the action and its parameters
     * @param scheduleAt the delay in milliseconds before the action runs; 0 runs it at once
     */
    void sendAction(int actionId, Intent intent, long scheduleAt);
}
