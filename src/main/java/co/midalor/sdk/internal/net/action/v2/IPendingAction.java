package co.midalor.sdk.internal.net.action.v2;

/**
 * Marks an action that may be stored and sent again later.
 */
public interface IPendingAction {
}
