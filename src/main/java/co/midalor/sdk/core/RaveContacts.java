/*
 * Static entry points for contacts: synchronous list reads, plus listener-based updates, deletes,
 * invites, additions by email or username, external fetches and friend sync. Each method forwards
 * to MidaLor.contactsManager. One method is an instance method. Another casts the manager to
 * RaveContactsManagerImpl, so that call works only when that implementation is installed.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.core.RaveContactsManagerImpl;

import java.util.List;

/**
 * Mostly static front end over MidaLor.contactsManager.
 */
public class RaveContacts {

    protected static final String TAG = RaveContacts.class.getSimpleName();

    /**
     * Instance method, unlike the rest, so it needs a RaveContacts object even though it reads
     * only the shared manager.
     */
    public RaveContact getContactByRaveId(String raveId) {
        return MidaLor.contactsManager.getContactByRaveId(raveId);
    }

    /**
     * Returns synchronously, while the update methods report only through their listeners.
     */
    public static List<RaveContact> getAll() {
        return MidaLor.contactsManager.getAll();
    }

    public static void updateAll(RaveCompletionListener listener) {
        MidaLor.contactsManager.updateAll(listener);
    }

    public static void deleteContact(String raveId, RaveCompletionListener listener) {
        MidaLor.contactsManager.deleteContact(raveId,  listener);
    }

    public static List<RaveContact> getAllUsingThisApplication() {
        return MidaLor.contactsManager.getAllUsingThisApplication();
    }

    public static List<RaveContact> getAllUsingApplication(String applicationId) {
        return MidaLor.contactsManager.getAllUsingApplication(applicationId);
    }

    public static void updateAllUsingApplication(String applicationId, RaveCompletionListener listener) {
        MidaLor.contactsManager.updateAllUsingApplication(applicationId, listener);
    }

    public static void updateAllUsingThisApplication(RaveCompletionListener listener) {
        MidaLor.contactsManager.updateAllUsingThisApplication(listener);
    }

    public static List<RaveContact> getFacebook() {
        return MidaLor.contactsManager.getFacebook();
    }

    public static void updateFacebook(RaveCompletionListener listener) {
        MidaLor.contactsManager.updateFacebook(listener);
    }

    public static void inviteToAppVia(String application_id, List<RaveContact> contacts, String message, RaveCompletionListener listener) {
        MidaLor.contactsManager.inviteToAppVia(application_id, contacts, message, listener);
    }

    public static void addPhoneBookContactsByEmail(List<String> emails, RaveCompletionListener listener) {
        MidaLor.contactsManager.addPhoneBookContactsByEmail(emails, listener);
    }

    /**
     * Forwards to addContactsByUsername exactly as the next method does, so the two names behave
     * the same.
     */
    public static void addRaveContactsByUsername(List<String> usernames, RaveCompletionListener listener) {
        MidaLor.contactsManager.addContactsByUsername(usernames, listener);
    }

    public static void addContactsByUsername(List<String> usernames, RaveCompletionListener listener) {
        MidaLor.contactsManager.addContactsByUsername(usernames, listener);
    }

    /**
     * setPhoneBookAutoUpdate is not part of the RaveContactsManager interface, hence the cast; a
     * manager of any other class makes this call throw ClassCastException.
     */
    public static void setPhoneBookAutoUpdate(boolean autoUpdate) {
        ((RaveContactsManagerImpl) MidaLor.contactsManager).setPhoneBookAutoUpdate(autoUpdate);
    }

    /**
     * Reads from one vendor key; fetchExternalFromAll takes the same filter and listener without a
     * vendor key.
     */
    public static void fetchExternalFrom(String vendorKey, RaveContactsManager.RaveContactsFilter filter, RaveContactsManager.RaveContactsListener listener) {
        MidaLor.contactsManager.fetchExternalFrom(vendorKey, filter, listener);
    }

    public static void fetchExternalFromAll(RaveContactsManager.RaveContactsFilter filter, RaveContactsManager.RaveContactsListener listener) {
        MidaLor.contactsManager.fetchExternalFromAll(filter, listener);
    }

    public static void startFriendSyncFor(String vendorKey, RaveCompletionListener listener) {
        MidaLor.contactsManager.startFriendSyncFor(vendorKey, listener);
    }

    /**
     * Unlike startFriendSyncFor, takes no listener and returns nothing.
     */
    public static void stopFriendSyncFor(String vendorKey) {
        MidaLor.contactsManager.stopFriendSyncFor(vendorKey);
    }

    /**
     * Synchronous check for one vendor key.
     */
    public static boolean isFriendSyncEnabled(String vendorKey) {
        return MidaLor.contactsManager.isFriendSyncEnabled(vendorKey);
    }

}
