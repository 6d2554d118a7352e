/*
 * Exercises the contacts manager against users seeded in the backend data and against friend lists
 * supplied by FacebookPluginStandIn. Changes go through the manager's add and delete calls and are
 * read back only after an update call refreshes the cached lists. External friends are fetched
 * from one plugin or from every registered plugin, filtered by whether the matching backend user
 * has this application. Each listener result is collected in a Reply, whose value() waits for the
 * callback and fails on an error.
 */
package co.midalor.sdk.data;

import static org.junit.Assert.assertEquals;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPluginBase;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Contacts added by username and e-mail, listed all and by application, deleted; friends
 * on Facebook filtered by whether they play this application.
 */
public class ContactsTest extends DataTestBase {

    @Test
    public void addListAndDeleteContacts() throws Exception {
        String alice = data.addUser("alice", "Alice", "alice@example.com", APP_ID);
        // Bob is created without APP_ID, so he counts as a contact but not as one using this
        // application.
        data.addUser("bob", "Bob", "bob@example.com");
        String carol = data.addUser("carol", "Carol", "carol@example.com", APP_ID);

        // The unknown username "nobody" does not make the add fail, since ok() would throw on any
        // error, and the later list holds only the three known users.
        ok(l -> MidaLor.contactsManager.addContactsByUsername(Arrays.asList("alice", "bob", "nobody"), l));
        ok(l -> MidaLor.contactsManager.addPhoneBookContactsByEmail(Arrays.asList("carol@example.com"), l));

        ok(l -> MidaLor.contactsManager.updateAll(l));
        assertEquals(new TreeSet<String>(Arrays.asList("Alice", "Bob", "Carol")), names(MidaLor.contactsManager.getAll()));
        // Carol was added through the phone-book e-mail call, and her source list reads
        // "contacts".
        assertEquals(Arrays.asList("contacts"), MidaLor.contactsManager.getContactByRaveId(carol).getSource());

        ok(l -> MidaLor.contactsManager.updateAllUsingThisApplication(l));
        assertEquals(new TreeSet<String>(Arrays.asList("Alice", "Carol")), names(MidaLor.contactsManager.getAllUsingThisApplication()));

        ok(l -> MidaLor.contactsManager.deleteContact(alice, l));
        ok(l -> MidaLor.contactsManager.updateAll(l));
        assertEquals(new TreeSet<String>(Arrays.asList("Bob", "Carol")), names(MidaLor.contactsManager.getAll()));
    }

    @Test
    public void externalFriendsFilteredByThisApplication() throws Exception {
        String alice = data.addUser("alice", "Alice", "alice@example.com", APP_ID);
        // The filters below rely on this link to tell that the Facebook friend fb-alice plays this
        // application, while fb-zed has no backend user at all.
        data.linkExternalId(alice, "facebook", "fb-alice");
        ok(l -> MidaLor.contactsManager.addContactsByUsername(Arrays.asList("alice"), l));
        FacebookPluginStandIn facebook = new FacebookPluginStandIn("fb-token");
        facebook.addFriend("fb-alice", "Alice on Facebook");
        facebook.addFriend("fb-zed", "Zed");
        MidaLor.authenticationManager.registerConnectPlugin(facebook);

        // The filtered fetch keeps the display name from the Facebook list, not the backend user's
        // name "Alice".
        assertEquals(new TreeSet<String>(Arrays.asList("Alice on Facebook")), names(external(RaveContactsManager.RaveContactsFilter.INCLUDE_ONLY_USING_APP)));
        assertEquals(new TreeSet<String>(Arrays.asList("Zed")), names(external(RaveContactsManager.RaveContactsFilter.EXCLUDE_USING_APP)));

        final Reply<List<RaveContact>> all = new Reply<List<RaveContact>>();
        MidaLor.contactsManager.fetchExternalFromAll(RaveContactsManager.RaveContactsFilter.INCLUDE_ALL, new RaveContactsManager.RaveContactsListener() {
            @Override
            public void onComplete(List<RaveContact> result, RaveException e) {
                all.set(result, e);
            }
        });
        assertEquals(new TreeSet<String>(Arrays.asList("Alice on Facebook", "Zed")), names(all.value()));
    }

    @Test
    public void externalFriendsFromAllWhenAPluginFailsWithNoList() throws Exception {
        FacebookPluginStandIn facebook = new FacebookPluginStandIn("fb-token");
        facebook.addFriend("fb-zed", "Zed");
        MidaLor.authenticationManager.registerConnectPlugin(facebook);
        // a ready plugin whose service refuses the friend list, as the real plugins report it
        MidaLor.authenticationManager.registerConnectPlugin(new RaveConnectPluginBase() {
            { lastKnownReadiness = true; }
            // Readiness is set in the initializer rather than by a login, and this plugin claims
            // external contact support, so the combined fetch also asks it and gets an error with
            // no list.
            public String getKeyName() { return "Refused"; }
            public String getDisplayName() { return "Refused"; }
            public boolean supportsExternalContacts() { return true; }
            public void fetchExternalContacts(RaveContactsManager.RaveContactsListener listener) {
                listener.onComplete(null, new RaveException("refused"));
            }
        });

        // Counting calls checks that the combined fetch reports exactly once, with the Facebook
        // friend, even though one plugin answered with a null list and an error.
        final AtomicInteger calls = new AtomicInteger();
        final Reply<List<RaveContact>> all = new Reply<List<RaveContact>>();
        MidaLor.contactsManager.fetchExternalFromAll(RaveContactsManager.RaveContactsFilter.INCLUDE_ALL, new RaveContactsManager.RaveContactsListener() {
            @Override
            public void onComplete(List<RaveContact> result, RaveException e) {
                calls.incrementAndGet();
                all.set(result, e);
            }
        });
        assertEquals(new TreeSet<String>(Arrays.asList("Zed")), names(all.value()));
        assertEquals(1, calls.get());
    }

    /**
     * Fetches from the plugin registered under the key name "Facebook" with the given filter,
     * waits for the result and fails the test if the listener got an error.
     */
    private static List<RaveContact> external(RaveContactsManager.RaveContactsFilter filter) throws Exception {
        final Reply<List<RaveContact>> fetched = new Reply<List<RaveContact>>();
        MidaLor.contactsManager.fetchExternalFrom("Facebook", filter, new RaveContactsManager.RaveContactsListener() {
            @Override
            public void onComplete(List<RaveContact> result, RaveException e) {
                fetched.set(result, e);
            }
        });
        return fetched.value();
    }
}
