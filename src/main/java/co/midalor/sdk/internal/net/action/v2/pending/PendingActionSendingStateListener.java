/*
 * Callback a sending task uses to tell its service that one run finished.
 */
package co.midalor.sdk.internal.net.action.v2.pending;

interface PendingActionSendingStateListener {

    void onFinishPendingActionsSendOperation();
}
