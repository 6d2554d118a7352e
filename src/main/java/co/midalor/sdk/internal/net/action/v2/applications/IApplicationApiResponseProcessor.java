/*
 * Callback contract that receives the parsed gift-types response, on top of the base callbacks
 * inherited from IBaseResponseProcessor.
 */
package co.midalor.sdk.internal.net.action.v2.applications;

import co.midalor.sdk.internal.net.action.v2.applications.pojo.GetGiftTypesResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.IBaseResponseProcessor;

public interface IApplicationApiResponseProcessor extends IBaseResponseProcessor {
    public void GetGiftTypes(GetGiftTypesResponseEntity pArgs);
}
