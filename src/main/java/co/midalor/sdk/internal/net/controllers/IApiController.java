package co.midalor.sdk.internal.net.controllers;

/**
 * Interface that declares a common behavior between action controllers.
 */
public interface IApiController {

    /**
     * The processor method name that receives failed responses.
     */
    public static final String ERROR_RESULT = "Error";

    /**
     * Returns the identifier of the platform API resource.
     *
     * @return the identifier corresponding to the API resource.
     */
    String getApiControllerPathSegment();

    /**
     * Terminates the controller.
     */
    void terminate();
}
