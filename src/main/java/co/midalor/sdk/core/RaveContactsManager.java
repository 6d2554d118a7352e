/*
 * Contract behind the contacts front end. It declares a listener that gets a contact list with an
 * exception argument, and a filter enum for external fetches.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.List;

public interface RaveContactsManager {

    public interface RaveContactsListener {
        public void onComplete(List<RaveContact> result, RaveException e);
    }

    /**
     * Three filter values, taken by fetchExternalFrom and fetchExternalFromAll.
     */
    public enum RaveContactsFilter {
        INCLUDE_ALL,
        INCLUDE_ONLY_USING_APP,
        EXCLUDE_USING_APP
    }

    /**
     * Builds a contact from four strings; RaveContacts does not expose it.
     */
    public RaveContact createContactInstance(String key, String displayName,
            String pictureUrl, String source);

    public RaveContact getContactByRaveId(String raveId);

    public List<RaveContact> getAll();

    public void updateAll(RaveCompletionListener listener);

    public void deleteContact(String raveId, RaveCompletionListener listener);

    public List<RaveContact> getAllUsingThisApplication();

    public List<RaveContact> getAllUsingApplication(String applicationId);

    /**
     * Declared without public but, as interface members, still public like the rest.
     */
    void updateAllUsingApplication(String applicationId,
            RaveCompletionListener listener);

    void updateAllUsingThisApplication(RaveCompletionListener listener);

    public List<RaveContact> getFacebook();

    public void updateFacebook(RaveCompletionListener listener);

    public void inviteToAppVia(String application_id, List<RaveContact> contacts,
            String message, RaveCompletionListener listener);

    void addPhoneBookContactsByEmail(List<String> emails,
            RaveCompletionListener listener);

    void addContactsByUsername(List<String> usernames,
            RaveCompletionListener listener);

    public void fetchExternalFrom(String vendorKey, RaveContactsFilter filter,
            RaveContactsListener listener);

    /**
     * final on an interface parameter does not bind implementers, which may declare it either way.
     */
    public void fetchExternalFromAll(RaveContactsFilter filter,
            final RaveContactsListener listener);

    public void startFriendSyncFor(String vendorKey,
            RaveCompletionListener listener);

    public void stopFriendSyncFor(String vendorKey);

    public boolean isFriendSyncEnabled(String vendorKey);
}
