package co.midalor.sdk.internal;

import co.midalor.sdk.internal.net.action.v2.IAction;

/**
 * Gives the ids of actions that are scheduled to run later; an id already queued keeps the action from being queued
 * again.
 */
public interface IScheduledTaskManager {

    /**
     * The id under which the action is scheduled.
     */
    public int getScheduledActionId(IAction<?> action);
}
