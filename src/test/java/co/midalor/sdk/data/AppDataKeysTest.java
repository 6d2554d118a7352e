/*
 * Walks the current user's save-key state through the app-data keys manager. It covers the
 * observer's first report, the fetches of the selected, unresolved and available keys, the
 * selection of a second key and the deactivation of the user's own id. The backend data gains an
 * unresolved key between the observer check and the fetches, so the fetched state differs from the
 * one first observed.
 */
package co.midalor.sdk.data;

import static org.junit.Assert.assertEquals;

import co.midalor.sdk.MidaLor;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Save keys: the observer told of the default key, then fetched, selected, deactivated. */
public class AppDataKeysTest extends DataTestBase {

    private static final String OTHER_KEY = "00112233445566778899aabbccddeeff";

    @Test
    public void observeFetchSelectAndDeactivateKeys() throws Exception {
        final Reply<List<Object>> told = new Reply<List<Object>>();
        // The observer packs its two arguments into one list so its first report can be compared
        // in a single assertEquals, and Reply.value() waits until that report has arrived.
        MidaLor.appDataKeysManager.setStateObserver((selectedKey, unresolvedKeys) -> told.set(Arrays.<Object>asList(selectedKey, unresolvedKeys), null));
        // with no key anywhere the user's own id is selected
        assertEquals(Arrays.<Object>asList(me(), Collections.emptyList()), told.value());
        assertEquals(me(), MidaLor.appDataKeysManager.getLastSelectedKey());

        // Seeding an unresolved key makes it show up in the unresolved and available lists, while
        // the user's own id stays selected.
        data.addUnresolvedSaveKey(me(), APP_ID, OTHER_KEY);
        final Reply<List<Object>> state = new Reply<List<Object>>();
        MidaLor.appDataKeysManager.fetchCurrentState((selected, second, third, e) -> state.set(Arrays.<Object>asList(selected, second, third), e));
        // handed over as (selected, rejected, unresolved)
        assertEquals(Arrays.<Object>asList(me(), Collections.emptyList(), Arrays.asList(OTHER_KEY)), state.value());
        final Reply<List<String>> unresolved = new Reply<List<String>>();
        MidaLor.appDataKeysManager.fetchUnresolved((keys, e) -> unresolved.set(keys, e));
        assertEquals(Arrays.asList(OTHER_KEY), unresolved.value());
        final Reply<List<String>> available = new Reply<List<String>>();
        MidaLor.appDataKeysManager.fetchAvailable((keys, e) -> available.set(keys, e));
        assertEquals(Arrays.asList(me(), OTHER_KEY), available.value());

        ok(l -> MidaLor.appDataKeysManager.selectKey(OTHER_KEY, l));
        final Reply<String> selected = new Reply<String>();
        MidaLor.appDataKeysManager.fetchSelected((key, e) -> selected.set(key, e));
        assertEquals(OTHER_KEY, selected.value());
        // Deactivating the formerly selected own id moves it into the rejected list of the next
        // state, and the newly selected key is no longer unresolved.
        ok(l -> MidaLor.appDataKeysManager.deactivateKey(me(), l));
        final Reply<List<Object>> after = new Reply<List<Object>>();
        MidaLor.appDataKeysManager.fetchCurrentState((selectedKey, second, third, e) -> after.set(Arrays.<Object>asList(selectedKey, second, third), e));
        assertEquals(Arrays.<Object>asList(OTHER_KEY, Arrays.asList(me()), Collections.emptyList()), after.value());
        assertEquals(OTHER_KEY, MidaLor.appDataKeysManager.getLastSelectedKey());
    }
}
