/*
 * Tracks the current user's app data keys (selected, rejected, unresolved and available) by
 * calling the server under /me/application/save_keys and copying each answer into a local table
 * through AppDataKeyDao. fetchCurrentState is the hub that updateStatus, fetchUnresolved and
 * fetchSelected build on. When the server reports no keys at all, updateStatus selects the current
 * user's raveId through selectKey. Offline mode and no-network errors fall back to the local rows.
 * State changes go to a single observer, which is not told again while its pair is unchanged, and
 * a raveId change on the current user runs updateStatus again.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAppDataKeysManager;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.dao.AppDataKey;
import co.midalor.sdk.internal.dao.AppDataKeyDao;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.ui.util.RaveUtils;
import co.midalor.util.logger.RaveLog;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaveAppDataKeysManagerImpl extends RaveCoreSupport implements RaveAppDataKeysManager, RaveCoreAppDataKeys, RaveUsersManager.RaveCurrentUserObserver {

    private final static String TAG = "RaveAppDataKeysManager";

    /**
     * The last selected key and unresolved list passed to the observer, kept so that notifyState
     * can skip sending the same pair twice.
     */
    private String lastNotifiedSelectedKey;
    private List<String> lastNotifiedUnresolvdKeys;
    /**
     * Starts true so the first notification goes out even when it matches the initial null values;
     * once cleared it is not set back to true anywhere in this class.
     */
    private boolean ignoreLastObservedStateValues = true;
    /**
     * While this is null, updateStatus does no fetch and only completes its listener.
     */
    private RaveAppDataKeysStateObserver stateObserver;

    public RaveAppDataKeysManagerImpl(Context context) {
        super(context);
        // Registering here means userChanged runs whenever the current user changes, for as long
        // as this manager exists.
        RaveUsers.addCurrentUserObserver(this);
    }

    @Override
    public void userChanged(Collection<String> changedKeys) {
        // Only a raveId change matters, because a different user has a different key state; the
        // null listener is accepted since callSafely skips null listeners.
        if(changedKeys.contains("raveId")) {
            // let the manager update the status of the keys
            updateStatus(null);
        }
    }

    @Override
    public void setStateObserver(RaveAppDataKeysStateObserver observer) {
        if(observer != stateObserver) {
            // Setting null stops future fetches in updateStatus without notifying anyone.
            stateObserver = observer;
        }

        // The refresh waits for initialization because updateStatus may read the current user and
        // queue server requests.
        if(observer != null && MidaLor.isInitialized()) {
            // we are setting an observer so let's call updateStatus to start
            updateStatus(null);
        }
    }

    @Override
    public String getLastSelectedKey() {
        // Reads the LastSelected row from the local table, not the server, so it works offline and
        // returns null when no row has the flag.
        return loadLastSelectedKey();
    }

    /**
     * Sends the pair when the ignore flag is set or either value differs by RaveUtils.equals. It
     * uses stateObserver directly, and is reached only from inside updateStatus, which checks the
     * observer before fetching.
     */
    private void notifyState(String selectedKey, List<String> unresolvedKeys) {
        if(ignoreLastObservedStateValues || !RaveUtils.equals(selectedKey, lastNotifiedSelectedKey) || !RaveUtils.equals(unresolvedKeys, lastNotifiedUnresolvdKeys)) {
            lastNotifiedSelectedKey = selectedKey;
            lastNotifiedUnresolvdKeys = unresolvedKeys;
            ignoreLastObservedStateValues = false;
            stateObserver.appDataKeyStateChanged(selectedKey, unresolvedKeys);
        }
    }

    @Override
    public void updateStatus(final RaveCompletionListener listener) {
        if(stateObserver != null) {
            fetchCurrentState(new RaveAppDataKeysStateListener() {
                @Override
                public void onComplete(String selectedKey, List<String> rejectedKeys, List<String> unresolvedKeys, RaveException exception) {
                    // A failed fetch is passed to the listener only; the observer hears nothing.
                    if(exception != null) {
                        callSafely(TAG, listener, exception);
                    } else {
                        // No selected, rejected or unresolved key means the server has nothing
                        // recorded for this user. For example, a state of (null, [], []) leads to
                        // selectKey with the user's own raveId.
                        if(RaveUtils.isNullOrEmpty(selectedKey) && rejectedKeys.isEmpty() && unresolvedKeys.isEmpty()) {
                            // here we need to set the default key since no key was set on the server
                            final String defaultKey = MidaLor.getCurrentUser().getRaveId();
                            selectKey(defaultKey, new RaveCompletionListener() {
                                @Override
                                public void onComplete(RaveException exception) {
                                    callSafely(TAG, listener, exception);
                                    // With no network and nothing sent yet, the observer gets
                                    // (null, empty list) once so it is not left waiting; clearing
                                    // the flag stops this from repeating. Other errors notify
                                    // nobody.
                                    if(ignoreLastObservedStateValues && exception instanceof RaveNoNetworkException) {
                                        ignoreLastObservedStateValues = false;
                                        stateObserver.appDataKeyStateChanged(null, new ArrayList<String>());
                                    } else if(exception == null) {
                                        // After a successful default selection the observer sees
                                        // that key with no unresolved keys.
                                        notifyState(defaultKey, new ArrayList<String>());
                                    }

                                }
                            });

                        } else {
                            // we have keys so let's notify on the listener if any
                            callSafely(TAG, listener, exception);
                            // A state with only rejected keys, such as (null, ["a"], []),
                            // completes the listener but does not notify the observer.
                            if(selectedKey != null || !RaveUtils.isNullOrEmpty(unresolvedKeys)) {
                                notifyState(selectedKey, unresolvedKeys);
                            }
                        }
                    }
                }

            });
        } else {
            // no observer, just complete the listener
            callSafely(TAG, listener, null);
        }
    }

    @Override
    public void fetchCurrentState(final RaveAppDataKeysStateListener listener) {
        // Offline answers come from local rows and use the LastSelected flag for the selected key.
        if(MidaLor.isOfflineMode()) {
            callSafely(TAG, listener, loadLastSelectedKey(), loadRejectedKeys(), loadUnresolvedKeys(), null);
        } else {
            String path = "/me/application/save_keys";
            JsonObjectRequest req = getServerGateway().createJSONGETRequest(path, null, new RaveServerGateway.RaveServerJSONResponseHandler() {
                @Override
                public void onResponse(JSONObject data, RaveException error) {
                    if(error != null) {
                        if(error instanceof RaveNoNetworkException) {
                            // Here the no-network fallback reads the Selected flag instead, and it
                            // reports no error, so callers see the local state as a normal answer.
                            callSafely(TAG, listener, loadSelectedKey(), loadRejectedKeys(), loadUnresolvedKeys(), null);
                        } else {
                            callSafely(TAG, listener, null, null, null, error);
                        }
                    } else {
                        String selected = null;
                        try {
                            // A JSON null for "selected" leaves it as Java null, meaning nothing
                            // is selected.
                            if(!data.isNull("selected")) {
                                selected = data.getString("selected");
                            }
                            // A missing "rejected" or "unresolved" array throws JSONException, so
                            // the listener gets a RaveException and nothing is written locally.
                            ArrayList<String> rejectedStrings = toStringArrayList(data.getJSONArray("rejected"));
                            ArrayList<String> unresolvedStrings = toStringArrayList(data.getJSONArray("unresolved"));
                            // The local table is rewritten before the listener runs, so a listener
                            // that reads local state sees the new values.
                            saveAllUsedKeys(selected, rejectedStrings, unresolvedStrings);
                            callSafely(TAG, listener, selected, rejectedStrings, unresolvedStrings, null);
                        } catch (JSONException e) {
                            callSafely(TAG, listener, null, null, null, new RaveException(e));
                        }
                    }
                }
            });
            // The answer arrives later in the handler above; this method returns before the
            // listener is called.
            getServerGateway().queueRequest(req);
        }
    }

    @Override
    public void fetchUnresolved(final AppDataKeyListListener listener) {
        if(MidaLor.isOfflineMode()) {
            callSafely(TAG, listener, loadUnresolvedKeys(), null);
        } else {
            fetchCurrentState(new RaveAppDataKeysStateListener() {
                @Override
                public void onComplete(String selectedKey, List<String> rejectedKeys, List<String> unresolvedKeys, RaveException exception) {
                    // A no-network error is replaced by the local unresolved list; any other error
                    // passes on with whatever list came back, which is null on failure.
                    if(exception instanceof RaveNoNetworkException) {
                        callSafely(TAG, listener, loadUnresolvedKeys(), null);
                    } else {
                        callSafely(TAG, listener, unresolvedKeys, exception);
                    }
                }
            });
        }
    }

    @Override
    public void fetchSelected(final AppDataKeyListener listener) {
        if(MidaLor.isOfflineMode()) {
            callSafely(TAG, listener, loadLastSelectedKey(), null);
        } else {
            fetchCurrentState(new RaveAppDataKeysStateListener() {
                @Override
                public void onComplete(String selectedKey, List<String> rejectedKeys, List<String> unresolvedKeys, RaveException exception) {
                    // As in fetchUnresolved, a no-network error is answered from the local
                    // Selected row.
                    if(exception instanceof RaveNoNetworkException) {
                        callSafely(TAG, listener, loadSelectedKey(), null);
                    } else {
                        callSafely(TAG, listener, selectedKey, exception);
                    }
                }
            });
        }
    }

    @Override
    public void fetchAvailable(final AppDataKeyListListener listener) {
        if(MidaLor.isOfflineMode()) {
            callSafely(TAG, listener, loadAllAvailableKeys(), null);
        } else {
            // The available keys are fetched separately from the used-key state and are cached by
            // saveAllAvailableKeys.
            String path = "/me/application/save_keys/available";
            JsonObjectRequest req = getServerGateway().createJSONGETRequest(path, null, new RaveServerGateway.RaveServerJSONResponseHandler() {
                @Override
                public void onResponse(JSONObject data, RaveException error) {
                    if(error != null) {
                        if(error instanceof RaveNoNetworkException) {
                            callSafely(TAG, listener, loadAllAvailableKeys(), null);
                        } else {
                            callSafely(TAG, listener, null, error);
                        }
                    } else {
                        try {
                            // The server sends available keys in a "uuids" array; if it is
                            // missing, the catch below reports the error and the cache is left
                            // unchanged.
                            ArrayList<String> available = toStringArrayList(data.getJSONArray("uuids"));
                            saveAllAvailableKeys(available);
                            callSafely(TAG, listener, available, null);
                        } catch (JSONException e) {
                            callSafely(TAG, listener, null, new RaveException(e));
                        }
                    }
                }
            });
            getServerGateway().queueRequest(req);
        }
    }

    @Override
    public void selectKey(final String key, final RaveCompletionListener listener) {
        // Nothing is sent unless both validateNotNull and validateRaveId return true for the key.
        if(validateNotNull("key", key, listener) && validateRaveId("key", key, listener)) {
            String path = "/me/application/save_keys/%s";
            JSONObject putData = new JSONObject();
            try {
                putData.put("selected", true);
            } catch (JSONException e) {
                callSafely(TAG, listener, new RaveException(e));
                return;
            }
            // The key goes into the path, so key "abc" gives a PUT to
            // /me/application/save_keys/abc with body {"selected":true}.
            JsonObjectRequest req = getServerGateway().createJSONPUTRequest(String.format(path, key), putData, new RaveServerGateway.RaveServerJSONResponseHandler() {
                @Override
                public void onResponse(JSONObject data, RaveException error) {
                    if(error == null) {
                        // The local row changes only after the server accepts, so a failed PUT
                        // leaves the cached selection as it was.
                        saveSelectedKey(key);
                    }
                    callSafely(TAG, listener, error);
                }
            });
            getServerGateway().queueRequest(req);
        }
    }

    @Override
    public void deactivateKey(final String key, final RaveCompletionListener listener) {
        if(validateNotNull("key", key, listener) && validateRaveId("key", key, listener)) {
            String path = "/me/application/save_keys/%s";
            // Uses the same path as selectKey but with DELETE; on success every local row for that
            // key is removed.
            JsonObjectRequest req = getServerGateway().createJSONDELETERequest(String.format(path, key), null, new RaveServerGateway.RaveServerJSONResponseHandler() {
                @Override
                public void onResponse(JSONObject data, RaveException error) {
                    if(error == null) {
                        deleteKey(key);
                    }
                    callSafely(TAG, listener, error);
                }
            });
            getServerGateway().queueRequest(req);
        }
    }

    /**
     * Exceptions thrown by listener code are logged and swallowed, so a failing callback cannot
     * break the network response handler; a null listener is skipped.
     */
    private void callSafely(String tag, RaveAppDataKeysStateListener listener, String selectedKey, List<String> rejectedKeys, List<String> unresolvedKeys, RaveException exception) {
        if(listener != null) {
            try {
                listener.onComplete(selectedKey, rejectedKeys, unresolvedKeys, exception);
            } catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    private void callSafely(String tag, AppDataKeyListListener listener, List<String> keys, RaveException exception) {
        if(listener != null) {
            try {
                listener.onComplete(keys, exception);
            } catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    private void callSafely(String tag, AppDataKeyListener listener, String key, RaveException exception) {
        if(listener != null) {
            try {
                listener.onComplete(key, exception);
            } catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    /**
     * Each element is read with getString; an empty array gives an empty list.
     */
    protected ArrayList<String> toStringArrayList(JSONArray jsonArray) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        for(int i=0; i<jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
        }
        return list;
    }

    /**
     * The DAO is looked up through the manager's mediator on every call rather than cached.
     */
    private AppDataKeyDao getDAO() {
        return MidaLor.getManager().getMediator().getDaoSession().getAppDataKeyDao();
    }


    // DAO methods

    private void saveAllUsedKeys(String selected, ArrayList<String> rejected, ArrayList<String> unresolved) {
        // the last selected row is kept, only without its selected flag
        List<AppDataKey> lastSelectedRows = getDAO().queryBuilder().where(AppDataKeyDao.Properties.LastSelected.eq(true)).build().list();
        // The previous last-selected row stays, but loses its Selected flag so the Selected delete
        // below leaves it in place; if it is also rejected or unresolved, the later deletes remove
        // it.
        for(AppDataKey lastSelectedRow : lastSelectedRows) {
            lastSelectedRow.setSelected(false);
            getDAO().update(lastSelectedRow);
        }
        // let's delete previous selected,rejected and unresolved
        getDAO().queryBuilder().where(AppDataKeyDao.Properties.Selected.eq(true)).buildDelete().executeDeleteWithoutDetachingEntities();
        getDAO().queryBuilder().where(AppDataKeyDao.Properties.Rejected.eq(true)).buildDelete().executeDeleteWithoutDetachingEntities();
        getDAO().queryBuilder().where(AppDataKeyDao.Properties.Unresolved.eq(true)).buildDelete().executeDeleteWithoutDetachingEntities();

        // then we delete all the keys since we are going to save all of them again
        ArrayList<String> all = new ArrayList<>();
        // The selected key may be null here; the list only names the rows to delete before the
        // fresh inserts.
        all.add(selected);
        all.addAll(rejected);
        all.addAll(unresolved);
        // This removes rows for these keys that have no flags, such as rows stored only as
        // available, so that each key is not stored twice.
        getDAO().queryBuilder().where(AppDataKeyDao.Properties.Key.in(all)).buildDelete().executeDeleteWithoutDetachingEntities();

        // now we can add the used keys

        if(selected != null) {
            // first clear the previous last selected one
            getDAO().queryBuilder().where(AppDataKeyDao.Properties.LastSelected.eq(true)).buildDelete().executeDeleteWithoutDetachingEntities();

            AppDataKey key = new AppDataKey();
            key.setKey(selected);
            key.setSelected(true);
            key.setLastSelected(true);
            // Example: stored row K1 is selected and last-selected, and the server reports (null,
            // [], ["U"]). K1 keeps LastSelected with Selected false, and U is inserted as
            // unresolved, so loadLastSelectedKey gives K1 and loadSelectedKey gives null.
            getDAO().insert(key);
        }

        if(rejected != null) {
            for (String key : rejected) {
                AppDataKey dataKey = new AppDataKey();
                dataKey.setKey(key);
                dataKey.setRejected(true);
                getDAO().insert(dataKey);
            }
        }

        if(unresolved != null) {
            for (String key : unresolved) {
                AppDataKey dataKey = new AppDataKey();
                dataKey.setKey(key);
                dataKey.setUnresolved(true);
                getDAO().insert(dataKey);
            }
        }
    }

    /**
     * Rows whose key is not in the list are deleted whatever their flags, and new keys get plain
     * rows. Example: stored A (selected) and B, server reports [A, C]; B is deleted, A keeps its
     * flag and C is inserted.
     */
    private void saveAllAvailableKeys(ArrayList<String> available) {
        if(available != null) {
            // remove the keys that are no longer available
            getDAO().queryBuilder().where(AppDataKeyDao.Properties.Key.notIn(available)).buildDelete().executeDeleteWithoutDetachingEntities();

            // so I don't insert twice
            List<AppDataKey> existing = getDAO().queryBuilder().build().list();
            HashSet<String> existingKeys = new HashSet<>();
            for(AppDataKey dataKey : existing) {
                existingKeys.add(dataKey.getKey());
            }

            for(String key : available) {
                if(!existingKeys.contains(key)) {
                    AppDataKey dataKey = new AppDataKey();
                    dataKey.setKey(key);
                    getDAO().insert(dataKey);
                }
            }
        }
    }

    /**
     * Replaces any row for the key with one marked Selected, after clearing Selected on all other
     * rows, so at most one row is Selected after this.
     */
    private void saveSelectedKey(String key) {
        if(key != null) {
            // first lets delete the keys if they exist
            getDAO().queryBuilder().where(AppDataKeyDao.Properties.Key.eq(key)).buildDelete().executeDeleteWithoutDetachingEntities();

            // now lets clear the selected flag on all
            List<AppDataKey> selectedKeys = getDAO().queryBuilder().where(AppDataKeyDao.Properties.Selected.eq(true)).build().list();
            if(selectedKeys != null) {
                for(AppDataKey selectedKey : selectedKeys) {
                    // The flag is changed on the loaded entity and written back to its row.
                    selectedKey.setSelected(false);
                    getDAO().update(selectedKey);
                }
            }

            AppDataKey dataKey = new AppDataKey();
            dataKey.setKey(key);
            dataKey.setSelected(true);
            // Only a non-empty key takes the LastSelected flag from the other rows; an empty key
            // is stored as selected while LastSelected stays where it was.
            if(dataKey.getKey().length()>0) {
                List<AppDataKey> lastSelectedKeys = getDAO().queryBuilder().where(AppDataKeyDao.Properties.LastSelected.eq(true)).build().list();
                for(AppDataKey lastSelectedKey : lastSelectedKeys) {
                    lastSelectedKey.setLastSelected(false);
                    getDAO().update(lastSelectedKey);
                }
                dataKey.setLastSelected(true);
            }
            getDAO().insert(dataKey);

        }
    }

    private void deleteKey(String key) {
        if(key != null) {
            // Deletes every row for the key, including rows stored only as available.
            getDAO().queryBuilder().where(AppDataKeyDao.Properties.Key.eq(key)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }


    private String loadSelectedKey() {
        List<AppDataKey> keys = getDAO().queryBuilder().where(AppDataKeyDao.Properties.Selected.eq(true)).limit(1).build().list();
        // Returns the first Selected row's key, or null when no row has the flag.
        return keys != null && keys.size() > 0 ? keys.get(0).getKey() : null;
    }

    private String loadLastSelectedKey() {
        List<AppDataKey> keys = getDAO().queryBuilder().where(AppDataKeyDao.Properties.LastSelected.eq(true)).limit(1).build().list();
        return keys != null && keys.size() > 0 ? keys.get(0).getKey() : null;
    }

    private ArrayList<String> loadRejectedKeys() {
        List<AppDataKey> keys = getDAO().queryBuilder().where(AppDataKeyDao.Properties.Rejected.eq(true)).build().list();
        // Returns an empty list rather than null when no rows match, as do the other list loaders
        // below.
        ArrayList<String> result = new ArrayList<>();
        if(keys != null && keys.size() > 0) {
            for(AppDataKey key : keys) {
                result.add(key.getKey());
            }
        }
        return result;
    }

    private ArrayList<String> loadUnresolvedKeys() {
        List<AppDataKey> keys = getDAO().queryBuilder().where(AppDataKeyDao.Properties.Unresolved.eq(true)).build().list();
        ArrayList<String> result = new ArrayList<>();
        if(keys != null && keys.size() > 0) {
            for(AppDataKey key : keys) {
                result.add(key.getKey());
            }
        }
        return result;
    }

    private ArrayList<String> loadAllAvailableKeys() {
        // Reads every row whatever its flags, so selected, rejected and unresolved keys count as
        // available too.
        List<AppDataKey> keys = getDAO().queryBuilder().build().list();
        ArrayList<String> result = new ArrayList<>();
        if(keys != null && keys.size() > 0) {
            for(AppDataKey key : keys) {
                result.add(key.getKey());
            }
        }
        return result;
    }

}
