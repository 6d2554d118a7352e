/*
 * Exposes the application endpoints to the rest of the SDK, handing the "applications" segment and
 * the handler to the base controller. getGiftsType builds a GetGiftTypes action for one app uuid
 * and passes it to the inherited initAction, returning whatever int that yields; parsed replies
 * reach an IApplicationApiResponseProcessor.
 */
package co.midalor.sdk.internal.net.action.v2.applications;

import android.os.Handler;

import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

public class ApplicationApiController extends AbsApiController<IApplicationApiResponseProcessor> implements
        IApplicationApiController {

    private static final String PATH_SEGMENT = "applications";

    public ApplicationApiController(Handler handler, IActionController actionController) {
        super(handler, actionController, PATH_SEGMENT);
    }

    @Override
    public int getScheduledActionId(IAction<?> pAction) {
        // Returns -1 for every action passed in, whatever its type.
        return -1;
    }

    @Override
    public int getGiftsType(String appUuid) {
        GetGiftTypes getGiftTypes = new GetGiftTypes();
        
        // The app uuid goes into the path as is, not as an encoded query parameter
        getGiftTypes.setAppUuid(appUuid);
        
        return initAction(getGiftTypes);
    }

}
