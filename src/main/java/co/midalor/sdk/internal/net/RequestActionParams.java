package co.midalor.sdk.internal.net;

/**
 * Names of the extras that carry an action request: the action itself and the
 * {@link android.os.ResultReceiver} that gets its result. The values equal the literal keys that
 * the controllers and servers use.
 */
public final class RequestActionParams {

    /**
     * The {@link co.midalor.sdk.internal.net.action.v2.IAction} to run.
     */
    public static final String ACTION_PARAM = "ACTION_PARAM";

    /**
     * The ResultReceiver that receives the result bundle.
     */
    public static final String RECEIVER_PARAM = "RECEIVER_PARAM";

    private RequestActionParams() {
    }
}
