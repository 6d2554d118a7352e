package co.midalor.sdk.internal;

/**
 * A manager whose operations report to one operation callback at a time.
 */
public interface IOperationManager {

    /**
     * Gets the results and errors of the operations.
     */
    public interface IOperationCallback {
        public void publishResult(int operationCode, Object resultObj);

        public void error(int errorCode, String message);
    }

    /**
     * Sets the callback of the operations started from now on.
     */
    public void setOperationCallback(IOperationCallback operationCallback);

    public void publishOperationResult(int operationCode, Object resultObj);

    public void publishError(int errorCode, String message);
}
