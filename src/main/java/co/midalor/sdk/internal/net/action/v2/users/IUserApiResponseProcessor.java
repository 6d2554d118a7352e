package co.midalor.sdk.internal.net.action.v2.users;

import co.midalor.sdk.internal.net.action.v2.pojo.IBaseResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.users.pojo.CheckUserResponseEntity;
import co.midalor.sdk.internal.net.action.v2.users.pojo.GetUserByUuidResponseEntity;
import co.midalor.sdk.internal.net.action.v2.users.pojo.GetUsersByFieldResponseEntity;

/**
 * Processor of the responses of the user actions; methods are named after the actions.
 */
public interface IUserApiResponseProcessor extends IBaseResponseProcessor {
    /**
     * The method names must equal the action class simple names, because AbsApiController finds
     * them by reflection.
     */
    void CheckUser(CheckUserResponseEntity response);

    void GetUsersByField(GetUsersByFieldResponseEntity response);

    void GetUsersByUuid(GetUserByUuidResponseEntity response);
}
