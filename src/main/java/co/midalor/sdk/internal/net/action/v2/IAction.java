package co.midalor.sdk.internal.net.action.v2;

import java.io.Serializable;

/**
 * A REST request that travels in an intent to the service that sends it, and comes back with its
 * result to the controller that started it.
 *
 * @param <E> the type of the request entity sent as the body
 */
public interface IAction<E> extends Serializable {

    /**
     * Status put in the result bundle once the result has been matched to the action.
     */
    enum ActionStatus {
        SUCCESS, FAIL
    }

    /**
     * Returns the request entity, or null when the request has no body.
     */
    E getRequestEntity();

    /**
     * Returns the class the response body is parsed into on success.
     */
    Class<?> getReturnClass();

    /**
     * Returns the class the response body is parsed into on failure.
     */
    Class<?> getErrorClass();

    /**
     * Returns the path of the action, below the path segment of its controller.
     */
    String getPath();

    /**
     * Returns the encoded query string, or null when there is none.
     */
    String getQueryParams();

    AbsNetworkAction.ActionMethod getMethod();

    AbsNetworkAction.ContentType getContentType();

    /**
     * Sets the id under which the controller keeps the callback of this action.
     */
    void setCallbackHash(int callbackHash);

    int getCallbackHash();

    /**
     * Builds a request entity. The constructor creates the entity with
     * {@link #initRequestEntityBuilder()}, so the setters of a subclass can fill pEntity at once.
     *
     * @param <E> the type of the request entity
     */
    abstract class RequestEntityBuilder<E> implements Serializable {
        private static final long serialVersionUID = 2435120953375648231L;

        protected E pEntity;

        public RequestEntityBuilder() {
            pEntity = initRequestEntityBuilder();
        }

        /**
         * Creates the request entity.
         *
         * @return the new entity
         */
        public abstract E initRequestEntityBuilder();
    }
}
