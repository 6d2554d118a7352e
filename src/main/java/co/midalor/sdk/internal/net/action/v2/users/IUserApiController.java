package co.midalor.sdk.internal.net.action.v2.users;

import co.midalor.sdk.internal.net.action.v2.enums.SearchBy;

/**
 * The interface that defines the user interaction methods with platform. The implementation of this interface
 * is done by {@link UserApiController}.
 */
public interface IUserApiController {

    /**
     * Performs a call to retrieve users by specified field.
     * @param field the type of search field {@link SearchBy}.
     * @param value the search value that corresponds to search field.
     * @return the action id.
     */
    int getUsersByField(SearchBy field, String value);

    /**
     * Performs a call to retrieve user by uuid.
     * @param uuid the user uuid value
     * @return the action id.
     */
    int getUsersByUuid(String uuid);

    /**
     * Performs a call to check user email.
     * @param value user email
     * @return the action id.
     */
    int checkUser(String value);

}
