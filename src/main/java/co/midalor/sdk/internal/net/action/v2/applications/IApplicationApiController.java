/*
 * Declares the one entry point for requesting an application's gift types by uuid.
 */
package co.midalor.sdk.internal.net.action.v2.applications;

public interface IApplicationApiController {
    public int getGiftsType(String appUuid);
}
