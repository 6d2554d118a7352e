package co.midalor.sdk.internal;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.net.action.v2.pojo.IBaseResponseProcessor;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

/**
 * RaveBaseManager abstract class, with some useful methods, for not active (almost all) managers. Manager is responsible for obtaining cloud
 * data.
 * 
 */
abstract class RaveBaseManager<E extends IBaseResponseProcessor, T extends AbsApiController<E>> implements IOperationManager {

    /** Classname for logging. */
    private static final String TAG = RaveBaseManager.class.getSimpleName();

    /** Session object for holding state. */
    protected RaveSessionMediator mMediator;

    /**
     * Base constructor
     * 
     * @param mediator Session object where are stored states
     */
    protected RaveBaseManager(RaveSessionMediator mediator) {
        // Must be assigned before the next line, which reaches the controller through the
        // mediator.
        mMediator = mediator;
        // Calls the overridable getApiController and getResponseProcessor while the subclass is
        // still being constructed, so they must not depend on subclass fields; the processors
        // created here reach the subclass's fields only when callbacks run later.
        mMediator.getApiController(getApiController()).setResultProcessor(getResponseProcessor());
    }

    /**
     * Sets operation callback {@link IOperationCallback} to inform user
     */
    public void setOperationCallback(IOperationCallback operationCallback) {
        mMediator.getApiController(getApiController()).setOperationCallback(operationCallback);
    }

    /**
     * Publish custom operation result via {@link IOperationCallback}
     */
    public void publishOperationResult(int operationCode, Object resultObj) {
        mMediator.getApiController(getApiController()).publishOperationResult(operationCode, resultObj);
    }

    /**
     * Publish operation error to {@link IOperationCallback}
     */
    public void publishError(int errorCode, String message) {
        mMediator.getApiController(getApiController()).publishError(errorCode, message);
        // Error code 205 additionally invalidates the current session through the authentication
        // manager, after the error has been published.
        if (errorCode == 205) {
            ((RaveCoreAuthentication) MidaLor.authenticationManager).invalidSID(null);
        }

    }

    /**
     * Get session container
     */
    public RaveSessionMediator getMediator() {
        return mMediator;
    }

    abstract public Class<T> getApiController();

    abstract public E getResponseProcessor();
}
