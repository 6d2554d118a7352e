package co.midalor.sdk.internal.net.action.v2;

/**
 * Implemented by an action that sets its own network timeout.
 */
public interface ITimeoutProvider {

    /**
     * Returns the timeout in milliseconds, or null for none.
     */
    Integer getTimeout();
}
