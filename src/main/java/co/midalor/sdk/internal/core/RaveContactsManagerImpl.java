/*
 * Implements the contacts API by reading cached contacts from the me manager's cache and
 * refreshing them through me-manager requests, whose outcome reaches the caller through an
 * operation callback registered just before each request. Most update methods first run a
 * friend-sync pass that walks the connect plugins one at a time, syncing each plugin whose sync is
 * enabled and due, before the server fetch starts. External contacts are pulled from connect
 * plugins, merged, and optionally filtered against this application's friends, matched by Facebook
 * or Google+ external id. Listener calls go through callSafely, which skips null listeners and
 * logs anything they throw.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveSharingManager;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.me.pojo.Contact;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookContact;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RaveContactsManagerImpl extends RaveCoreSupport implements RaveContactsManager, RaveCoreContacts {
    /**
     * Log tag passed to callSafely and createCompletionCallback, so listener failures are logged
     * under this class name.
     */
    protected static final String TAG = RaveContactsManagerImpl.class.getName();

    public RaveContactsManagerImpl(Context context) {
        super(context);
    }

    public RaveContact getContactByRaveId(String raveId) {
        // Precondition check run before the cache is read; most public methods here begin with it,
        // but the friend-sync methods below do not.
        assertInitialized();
        return MidaLor.getManager().getMeManager().getCache().getContactByRaveId(raveId);
    }

// -----------------------------------------------------------------------------

    public List<RaveContact> getAll() {
        assertInitialized();
        RaveMeCache meCache = MidaLor.getManager().getMeManager().getCache();
        // Cached rows are wrapped in RaveContactImpl; a null or empty cache yields an empty list,
        // never null.
        return RaveContactsManagerImpl.getRaveContacts(meCache.loadContacts());
    }

    public void updateAll(RaveCompletionListener listener) {
        assertInitialized();
        // The sync pass always completes with a null error, so e carries nothing here; the server
        // fetch runs whatever each plugin's sync did.
        tryFriendsSyncAll(new RaveCompletionListener() {
            public void onComplete(RaveException e) {
                // When a third-party source is configured, contacts are requested for that source;
                // otherwise the request without a source is used.
                String thirdParty = RaveSettings.get(RaveSettings.General.ThirdPartySource);

                // The caller's listener is registered on the me manager before the request is
                // issued, and the request's outcome is delivered through it; every update method
                // below keeps this register-then-request order.
                MidaLor.getManager().getMeManager()
                        .setOperationCallback(createCompletionCallback(TAG, listener));

                if (thirdParty != null)
                    MidaLor.getManager().getMeManager().getContacts(thirdParty);
                else
                    MidaLor.getManager().getMeManager().getContacts();
            }
        });
    }

// -----------------------------------------------------------------------------

    public List<RaveContact> getAllUsingApplication(String applicationId) {
        assertInitialized();
        RaveMeCache meCache = MidaLor.getManager().getMeManager().getCache();
        // The cache filters friends by application id; the rows are converted the same way as in
        // getAll.
        return RaveContactsManagerImpl.getRaveContacts(meCache.loadFriends(applicationId));
    }

    public void updateAllUsingApplication(final String applicationId, final RaveCompletionListener listener) {
        assertInitialized();
        tryFriendsSyncAll(new RaveCompletionListener() {
            public void onComplete(RaveException e) {
                MidaLor.getManager().getMeManager()
                        .setOperationCallback(createCompletionCallback(TAG, listener));
                // Runs only after every plugin has had its sync attempt, so friends synced in that
                // pass can be included.
                MidaLor.getManager().getMeManager().getFriendsForApplication(applicationId);
            }
        });
    }

    public List<RaveContact> getAllUsingThisApplication() {
        assertInitialized();
        RaveMeCache meCache = MidaLor.getManager().getMeManager().getCache();
        // Same as getAllUsingApplication, with the application id read from settings.
        return RaveContactsManagerImpl.getRaveContacts(meCache.loadFriends(RaveSettings.get(RaveSettings.General.ApplicationID)));
    }

    public void updateAllUsingThisApplication(final RaveCompletionListener listener) {
        assertInitialized();
        tryFriendsSyncAll(new RaveCompletionListener() {
            public void onComplete(RaveException e) {
                MidaLor.getManager().getMeManager()
                        .setOperationCallback(createCompletionCallback(TAG, listener));
                MidaLor.getManager().getMeManager()
                        .getFriendsForApplication(RaveSettings.get(RaveSettings.General.ApplicationID));
            }
        });
    }

// -----------------------------------------------------------------------------

    public List<RaveContact> getFacebook() {
        assertInitialized();
        RaveMeCache meCache = MidaLor.getManager().getMeManager().getCache();
        // Facebook contacts come from their own cache list and are wrapped with the
        // FacebookContact constructor of RaveContactImpl.
        List<FacebookContact> fbContacts = meCache.loadFacebookContacts();

        ArrayList<RaveContact> raveContacts = new ArrayList<RaveContact>();

        // Null or empty input leaves the list empty, so the method never returns null.
        if (fbContacts != null && !fbContacts.isEmpty()) {
            for (FacebookContact contact : fbContacts) {
                raveContacts.add(new RaveContactImpl(contact));
            }
        }

        return raveContacts;
    }

    public void updateFacebook(RaveCompletionListener listener) {
        assertInitialized();

        // Unlike the other update methods, this one skips the friend-sync pass and asks the server
        // directly.
        MidaLor.getManager().getMeManager()
                .setOperationCallback(createCompletionCallback(TAG, listener));

        MidaLor.getManager().getMeManager().getFacebookContacts();
    }

// =============================================================================

    public void deleteContact(final String raveId, RaveCompletionListener listener) {
        assertInitialized();

        MidaLor.getManager().getMeManager()
                .setOperationCallback(createCompletionCallback(TAG, listener));

        // Removal is by Rave id; the listener learns the outcome through the callback registered
        // above.
        MidaLor.getManager().getMeManager().deleteContact(raveId);
    }

// =============================================================================

    public void setPhoneBookAutoUpdate(boolean autoUpdate) {
    }

// =============================================================================

    public void inviteToAppVia(String provider, List<RaveContact> externalContacts, final String invitationMessage, final RaveCompletionListener listener) {
        assertInitialized();

        // The invitation is sent as a share with an empty post type; the listener gets only the
        // error, and the returned share requests are dropped.
        MidaLor.sharingManager.shareVia(provider, externalContacts,
                "" /* post type */, invitationMessage /* message */,
                new RaveSharingManager.RaveShareRequestsListener() {
                    public void onComplete(List<RaveSharingManager.RaveShareRequest> shareRequests, RaveException error) {
                        listener.onComplete(error);
                    }
                });
    }

// -----------------------------------------------------------------------------

    public void fetchExternalFrom(String pluginKeyName, final RaveContactsFilter filter, final RaveContactsListener listener) {
        assertInitialized();
        // The plugin must exist and have last reported ready; otherwise the listener gets an
        // exception naming the key and no fetch is attempted.
        RaveConnectPlugin provider = (RaveConnectPlugin)MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);

        if (provider != null && provider.getLastKnownReadiness()) {
            provider.fetchExternalContacts(new RaveContactsListener() {
                public void onComplete(List<RaveContact> contacts, RaveException error) {
                    // A fetch error goes straight to the listener with null contacts; only
                    // successful results reach the filter.
                    if (error != null) {
                        callSafely(TAG, listener, null, error);
                    } else {
                        filterContactsAndCallback(filter, contacts, listener);
                    }
                }
            });
        } else {
            callSafely(TAG, listener, null, new RaveException("Provider [" + pluginKeyName + "] not available"));
        }
    }

    public void fetchExternalFromAll(final RaveContactsFilter filter, final RaveContactsListener listener) {
        assertInitialized();

        // Records, per plugin key, whether that plugin has reported; every plugin starts false,
        // and the map's lock also guards combinedContacts.
        final HashMap<String, Boolean> callbackStatus = new HashMap<String, Boolean>();

        // The double cast through a raw Collection views the elements as RaveConnectPlugin without
        // a compile-time check; an element of another type would fail with ClassCastException in
        // the loop.
        for (RaveConnectPlugin lp : (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager.getConnectPlugins()) {
            callbackStatus.put(lp.getKeyName(), false);
        }

        final List<RaveContact> combinedContacts = new ArrayList<RaveContact>();

        // fetch from every ready plugin; once all plugins have reported,
        // filter and call back.
        for (final RaveConnectPlugin lp : (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager.getConnectPlugins()) {
            // Plugins that are not ready, or that cannot fetch external contacts, are marked done
            // at once instead of being fetched.
            if (lp.getLastKnownReadiness() && lp.supportsExternalContacts()) {
                lp.fetchExternalContacts(new RaveContactsListener() {
                    public void onComplete(List<RaveContact> contacts, RaveException error) {
                        // Fetch callbacks and the loop below all read and write the map and list
                        // under this lock, so results added from any thread are seen by the final
                        // check.
                        synchronized(callbackStatus) {
                            // add to the list of combined external contacts.
                            if (contacts != null) combinedContacts.addAll(contacts);

                            // update the map, should be only the item for this provider.
                            callbackStatus.put(lp.getKeyName(), true);

                            // now, check status
                            for (String key : callbackStatus.keySet()) {
                                // Any plugin still false means results are outstanding; this
                                // callback returns and a later one delivers.
                                if (callbackStatus.get(key).equals(false)) {
                                    return;
                                }
                            }

                            // ok, I guess we can move forward
                            filterContactsAndCallback(filter, combinedContacts, listener);
                        }
                    }
                });
            } else {
                // With plugin A ready and plugin B not ready, A's fetch starts, then B is marked
                // true here, but A is still false so nothing fires; A's callback later finds both
                // true and delivers. If no plugin is ready, the last one marked here delivers an
                // empty list.
                synchronized(callbackStatus) {
                    // update the status of the lp we got a "not able" event from.
                    callbackStatus.put(lp.getKeyName(), true);

                    // check to see if we are good to move on yet.
                    boolean done = true;

                    for (String key : callbackStatus.keySet()) {
                        if (callbackStatus.get(key).equals(false)) done = false;
                    }

                    if (done) {
                        // ok, let's move on, we are good to go.
                        filterContactsAndCallback(filter, combinedContacts, listener);
                    }
                }
            }
        }
    }

// =============================================================================

    public boolean isFriendSyncEnabled(String pluginKeyName) {
        boolean result;

        RaveConnectPlugin plugin =
                (RaveConnectPlugin)MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
        // Without the plugin or a current token, sync counts as off whatever its stored state.
        if (plugin != null && plugin.getCurrentToken() != null) {
            RaveConnectPlugin.RaveFriendsSyncState state = plugin.getFriendsSyncState();

            // Once MidaLor is authenticated, the ENABLED case simply follows the plugin's last
            // known readiness.
            if (state == RaveConnectPlugin.RaveFriendsSyncState.ENABLED) {
                // if we aren't authenticated, than override token not ready
                result = !MidaLor.isAuthenticated() || plugin.getLastKnownReadiness();
            } else if (state == RaveConnectPlugin.RaveFriendsSyncState.DISABLED) {
                result = false;
            } else {
                // Any other state falls back to app configuration: with AutoSyncFriends listing
                // Facebook, a ready Facebook plugin gives true and an unready one false; plugins
                // not in the list give false.
                boolean appCfgAutoSync;

                List<String> autoSyncPlugins =
                        RaveSettings.getAsList(RaveSettings.General.AutoSyncFriends);
                if (autoSyncPlugins != null && autoSyncPlugins.contains(pluginKeyName)) {
                    appCfgAutoSync = true;
                } else {
                    appCfgAutoSync = false;
                }

                result = plugin.getLastKnownReadiness() && appCfgAutoSync;
            }
        } else {
            result = false;
        }

        return result;
    }

    public void startFriendSyncFor(final String pluginKeyName, final RaveCompletionListener listener) {
        final RaveConnectPlugin plugin = (RaveConnectPlugin)MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);

        // The progress indicator is dismissed on both the success path and the failure path before
        // the listener is told.
        MidaLor.getProgress().show("Connecting with " + plugin.getDisplayName() + "...", null);

        ((RaveCoreAuthentication)MidaLor.authenticationManager).acquireToken(plugin, new RaveCompletionListener() {
            public void onComplete(RaveException error) {
                if (error == null) {
                    // Sync is enabled only after a token was acquired, and the sync that follows
                    // is forced, so it runs whatever the last sync time.
                    plugin.setFriendsSyncEnabled(true);

                    tryFriendsSync(pluginKeyName, true, new RaveCompletionListener() {
                        public void onComplete(RaveException error) {
                            MidaLor.getProgress().dismiss();

                            if (listener != null) {
                                listener.onComplete(error);
                            }
                        }
                    });
                } else {
                    MidaLor.getProgress().dismiss();

                    callSafely(TAG, listener, error);
                }
            }
        });
    }

    public void stopFriendSyncFor(String pluginKeyName) {
        final RaveConnectPlugin plugin = (RaveConnectPlugin)MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);

        // Only the plugin's sync flag is cleared; no request is made and no listener is called.
        plugin.setFriendsSyncEnabled(false);
    }

    public void tryFriendsSync(String pluginKeyName, boolean forceUpdate, RaveCompletionListener listener) {
        final RaveConnectPlugin plugin = (RaveConnectPlugin)MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);

        if (plugin == null) {
            callSafely(TAG, listener, new RaveException("No plugin for " + pluginKeyName));
        } else {
            // When sync is not enabled or not due, control falls through to a success call with a
            // null error.
            if (isFriendSyncEnabled(pluginKeyName)) {
                boolean doSync = forceUpdate;

                if (!doSync) {
                    Date lastSync = plugin.getLastFriendsSyncDate();

                    // The interval setting is compared with a millisecond difference: with an
                    // interval of 3600000 and a last sync two hours ago, 7200000 > 3600000, so a
                    // sync runs; a missing date always syncs.
                    if (lastSync == null ||
                            (new Date()).getTime() - lastSync.getTime() > RaveSettings.getAsInteger(RaveSettings.General.ContactsUpdateInterval)) {
                        doSync = true;
                    }
                }

                if (doSync) {
                    // The plugin's sync reports to the listener itself, so returning here avoids a
                    // second completion call below.
                    plugin.syncFriends(listener);
                    return; // async
                }
            }

            callSafely(TAG, listener, null);
        }
    }

    private void tryFriendsSyncAll(RaveCompletionListener listener) {
        // One iterator is shared by the whole chain, so plugins sync strictly one after another,
        // each attempt starting from the previous one's completion.
        Iterator<RaveConnectPlugin> pluginIterator = (Iterator<RaveConnectPlugin>)MidaLor.authenticationManager.getConnectPlugins().iterator();
        attemptFriendsSyncNextOrDone(pluginIterator, listener);
    }

    private void tryFriendsSyncIterator(final Iterator<RaveConnectPlugin> pluginIterator, final RaveCompletionListener listener) {
        RaveConnectPlugin plugin = pluginIterator.next();
        // This sync is not forced, so only plugins that are due actually sync; the error is
        // ignored and the chain moves on to the next plugin.
        tryFriendsSync(plugin.getKeyName(), false, new RaveCompletionListener() {
            public void onComplete(RaveException error) {
                // we'll try the next plugin
                attemptFriendsSyncNextOrDone(pluginIterator, listener);
            }
        });
    }

    private void attemptFriendsSyncNextOrDone(Iterator<RaveConnectPlugin> pluginIterator, RaveCompletionListener listener) {
        if (pluginIterator.hasNext()) {
            tryFriendsSyncIterator(pluginIterator, listener);
        } else {
            // Reached at once when there are no plugins, or after the last one; the pass always
            // finishes with a null error.
            listener.onComplete(null);
        }
    }

    private void filterContactsAndCallback(RaveContactsFilter filter, final List<RaveContact> combinedContacts, final RaveContactsListener listener) {
        // INCLUDE_ALL returns the merged list unchanged; any other filter first refreshes this
        // application's friends from the server and compares against them.
        if (filter != RaveContactsFilter.INCLUDE_ALL) {
            updateAllUsingThisApplication(new RaveCompletionListener() {
                public void onComplete(RaveException error) {
                    if (error != null) {
                        callSafely(TAG, listener, null, error);
                    } else {
                        List<RaveContact> thisAppContacts = getAllUsingThisApplication();
                        List<RaveContact> filteredContacts = new ArrayList<RaveContact>();

                        for (RaveContact contact : combinedContacts) {
                            boolean isUsingThisApp = RaveContactsManagerImpl.isContactOfAny(thisAppContacts, contact);

                            // EXCLUDE_USING_APP keeps unmatched contacts, and any other filter
                            // keeps only matched ones: for merged contacts X and Y, where only X's
                            // Facebook id appears among this app's friends, EXCLUDE_USING_APP
                            // gives Y and the other filter gives X.
                            if (filter == RaveContactsFilter.EXCLUDE_USING_APP) {
                                if (!isUsingThisApp) {
                                    filteredContacts.add(contact);
                                }
                            } else {
                                if (isUsingThisApp) {
                                    filteredContacts.add(contact);
                                }
                            }
                        }

                        callSafely(TAG, listener, filteredContacts, null);
                    }
                }
            });
        } else {
            callSafely(TAG, listener, combinedContacts, null);
        }
    }

    private static boolean isContactOfAny(List<RaveContact> thisAppContacts, RaveContact contact) {
        // we only care about FB / G+ at this point so we check both
        return isContactOf("Facebook", thisAppContacts, contact) ||
               isContactOf("Google+", thisAppContacts, contact);
    }

    /**
     * A linear scan over this app's friends; a friend without an id under this key is skipped, and
     * a contact whose own id is null never matches.
     */
    private static boolean isContactOf(String pluginKeyName, List<RaveContact> thisAppContacts, RaveContact contact) {
        boolean found = false;

        for (RaveContact c : thisAppContacts) {
            String providerId = c.getExternalIds().get(pluginKeyName);

            if ((providerId != null) && (providerId.equals(contact.getExternalIds().get(pluginKeyName)))) {
                found = true;
                break;
            }
        }

        return found;
    }

    protected void callSafely(String tag, RaveContactsListener listener, List<RaveContact> contacts, RaveException error) {
        // A null listener is ignored, and anything the listener throws is logged instead of being
        // passed on to the asynchronous caller.
        if (listener != null) {
            try {
                listener.onComplete(contacts, error);
            } catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    public RaveContact createContactInstance(String providerId, String externalId, String displayName, String imageURL) {
        return new RaveContactImpl(providerId, externalId, displayName, imageURL);
    }

// -----------------------------------------------------------------------------

    private static List<RaveContact> getRaveContacts(List<Contact> contacts) {
        // A new list is returned even for null or empty input, so callers never receive null.
        ArrayList<RaveContact> raveContacts = new ArrayList<RaveContact>();

        if (contacts != null && !contacts.isEmpty()) {
            for (Contact contact : contacts) {
                raveContacts.add(new RaveContactImpl(contact));
            }
        }

        return raveContacts;
    }

    /**
     * Adds contacts to Rave for the given usernames.
     * @param userNames list of usernames to be added
     * @param listener completion listener
     */
    public void addContactsByUsername(List<String> userNames, RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getMeManager()
                .setOperationCallback(createCompletionCallback(TAG, listener));
        // Completion reaches the listener through the callback registered just before this
        // request.
        MidaLor.getManager().getMeManager().postContacts(ContactsSource.GG,ContactsPostField.USERNAMES, userNames);
    }

    /**
     * Adds contact to Rave for given list of emails.
     * @param emailList list of email list
     * @param listener completion listener
     */
    public void addPhoneBookContactsByEmail(List<String> emailList, RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getMeManager()
                .setOperationCallback(createCompletionCallback(TAG, listener));
        MidaLor.getManager().getMeManager().postContacts(ContactsSource.CONTACTS,ContactsPostField.EMAILS, emailList);
    }

}
