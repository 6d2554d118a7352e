/*
 * Turns each user query into a network action and fills in its request data. It then hands the
 * action to the inherited initAction and returns the id that call yields. The controller registers
 * with its parent under the "users" path segment.
 */
package co.midalor.sdk.internal.net.action.v2.users;

import android.os.Handler;

import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.enums.SearchBy;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

import java.util.HashMap;
import java.util.Map;

/**
 * The implementation to retrieve user objects.
 */
public class UserApiController extends AbsApiController<IUserApiResponseProcessor> implements IUserApiController {
    private static final String PATH_SEGMENT = "users";

    /**
     * Constructor.
     * @param handler the handler
     * @param actionController the IActionController object
     */

    public UserApiController(Handler handler, IActionController actionController) {
        super(handler, actionController, PATH_SEGMENT);
    }

    @Override
    public int getUsersByField(SearchBy field, String value) {
        GetUsersByField action = new GetUsersByField();
        Map<String, String> searchCriteria = new HashMap<String, String>();
        // The map holds exactly one entry, keyed by the field's string form, so each call searches
        // on a single criterion.
        searchCriteria.put(field.toString(), value);
        action.prepareAction(searchCriteria);
        return initAction(action);
    }

    @Override
    public int getUsersByUuid(String uuid) {
        GetUsersByUuid action = new GetUsersByUuid();
        // Set before the action is handed off, because getPath appends this uuid.
        action.setUserUuid(uuid);
        return initAction(action);
    }

    @Override
    public int checkUser(String value) {
        CheckUser action = new CheckUser();
        Map<String, String> searchCriteria = new HashMap<String, String>();
        // The check always searches by email, using the same one-entry map shape as
        // getUsersByField.
        searchCriteria.put(SearchBy.EMAIL.toString(), value);
        action.prepareAction(searchCriteria);
        return initAction(action);
    }

    @Override
    public int getScheduledActionId(IAction<?> action) {
        // Every action of this controller gets the default scheduled id, whatever its type.
        return AbsApiController.DEFAULT_ACTION_ID;
    }
}
