/*
 * Sends posts and share requests through the connect plugins registered with the authentication
 * manager, found by key names such as "Twitter", "Facebook" and "Google+". The single-target calls
 * check that their plugin exists and was last known to be ready, and report an exception
 * otherwise. share fans one request out to every registered plugin and gathers the per-plugin
 * results into one list for the listener. Share-install ids are kept in the default shared
 * preferences, one entry per plugin key.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.connect.RaveConnectPluginShareRequestsListener;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveSharingManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class RaveSharingManagerImpl extends RaveCoreSupport implements RaveSharingManager {

  private final static String TAG = "RaveSharingManager";

  /**
   * The plugin key is appended after a dot, so the Facebook entry is stored under
   * "co.midalor.sdk.ShareRequestIds.Facebook".
   */
  private final static String SHARED_PREF_SHARE_REQUEST_IDS = "co.midalor.sdk.ShareRequestIds";


  public RaveSharingManagerImpl(Context context) {
    super(context);
  }

  public void tweet(String tweetMessage, RaveCompletionListener callback) {
    postToPlugin("Twitter", null, tweetMessage, null, callback);
  }

  public void postToFacebook(String message, RaveCompletionListener callback) {
    postToPlugin("Facebook", null, message, null, callback);
  }

  @Override
  public void postToFacebookWithImage(String message,
          String url, RaveCompletionListener callback) {
    postToPlugin("Facebook", null, message, url, callback);
  }

  @Override
  public void tweetWithImage(String tweetMessage, String url,
          RaveCompletionListener callback) {
    postToPlugin("Twitter", null, tweetMessage, url, callback);
  }

  @Override
  public void postToGooglePlusWithImage(String message,
          String url, RaveCompletionListener callback) {
    postToPlugin("Google+", null, message, url, callback);
  }
  
  /**
   * Every public post method passes a null subject. The callback must be non-null, because the
   * failure path calls it directly.
   */
  private void postToPlugin(String pluginKeyName, String subject,
          String message, final String imageURL,
          RaveCompletionListener callback) {
    assertInitialized();

    RaveConnectPlugin provider = (RaveConnectPlugin) MidaLor.authenticationManager
            .getConnectPlugin(pluginKeyName);

    // Readiness is read from the plugin's last known state, with no fresh check, so a plugin that
    // has not reported readiness fails here.
    if (provider != null && provider.getLastKnownReadiness()) {
      provider.post(subject, message, imageURL, callback);
    } else {
      callback.onComplete(new RaveException("Provider ["
              + pluginKeyName + "] not available"));
    }
  }

  /**
   * Calls the listener once, after every registered plugin has been marked finished, with a null
   * error even when some plugins failed.
   */
  public void share(List<RaveContact> contacts, String subject,
          String message, final RaveShareRequestsListener listener) {
    assertInitialized();

    // One entry per plugin key starts at false; the listener fires only after every entry has been
    // set to true.
    final HashMap<String, Boolean> callbackStatus = new HashMap<String, Boolean>();
    for (RaveConnectPlugin plugin : (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager.getConnectPlugins()) {
      callbackStatus.put(plugin.getKeyName(), false);
    }

    final List<RaveShareRequest> combinedRequests = new ArrayList<RaveShareRequest>();

    Collection<RaveConnectPlugin> plugins = (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager.getConnectPlugins();
    for (final RaveConnectPlugin plugin : plugins) {
      // Plugins that are not ready or cannot share are marked finished right away, in the loop, so
      // only plugins that start a share can hold back completion.
      if (plugin.getLastKnownReadiness() && plugin.supportsShare()) {
        final List<String> ids = new ArrayList<String>();

        final String lpType = plugin.getKeyName();
        if (contacts != null) {
          for (RaveContact contact : contacts) {
            // A contact with no external id for this plugin's key is left out, and a plugin left
            // with no ids is never asked to share.
            String id = contact.getExternalIds().get(lpType);
            if (id != null) {
              ids.add(id);
            }
          }
        }

        if (ids.size() > 0) {
          plugin.share(ids, subject, message, new RaveConnectPluginShareRequestsListener() {
            public void onComplete(List<String> externalIds,
                    List<String> appIds, RaveException error) {
              synchronized (callbackStatus) {
                // A failed plugin still adds an entry under its key, with empty id lists, so the
                // listener sees one result per plugin that attempted a share.
                if (error != null) {
                  combinedRequests.add(new RaveShareRequest(lpType,
                          new ArrayList<String>(), new ArrayList<String>()));
                } else {
                  combinedRequests.add(new RaveShareRequest(lpType,
                          externalIds, appIds));
                }

                // The finishing check runs inside the same lock as the list update, so results
                // from plugins that complete on different threads cannot both trigger the listener
                // or lose an entry.
                boolean shouldFinish = updateCallbackStatus(callbackStatus, plugin.getKeyName());
                if (shouldFinish) {
                  callSafely(TAG, combinedRequests, listener, null);
                }
              }
            }
          });
        } else {
          // No IDs for this plugin
          synchronized (callbackStatus) {
            boolean shouldFinish = updateCallbackStatus(callbackStatus, plugin.getKeyName());
            if (shouldFinish) {
              callSafely(TAG, combinedRequests, listener, null);
            }
          }
        }
      } else {
        // This plugin is not available or does not support share
        synchronized (callbackStatus) {
          boolean shouldFinish = updateCallbackStatus(callbackStatus, plugin.getKeyName());
          if (shouldFinish) {
            callSafely(TAG, combinedRequests, listener, null);
          }
        }
      }
    }
  }

  /**
   * Marks one key done and scans the whole map. For three plugins where two are done, marking the
   * third returns true, while any remaining false returns false.
   */
  private boolean updateCallbackStatus(HashMap<String, Boolean> callbackStatus,
          String keyName) {
    boolean shouldFinish = true;
    callbackStatus.put(keyName, true);
    for (String key : callbackStatus.keySet()) {
      if (callbackStatus.get(key) == false) {
        shouldFinish = false;
        break;
      }
    }
    return shouldFinish;
  }

  /**
   * Unlike share, this passes the id list to the plugin even when no contact has an id for it.
   */
  public void shareVia(String pluginKeyName, List<RaveContact> contacts,
          String subject, String message, final RaveShareRequestsListener listener) {
    assertInitialized();

    final String finalPluginKeyName = pluginKeyName;
    RaveConnectPlugin provider = (RaveConnectPlugin) MidaLor.authenticationManager
            .getConnectPlugin(pluginKeyName);

    if (provider != null && provider.getLastKnownReadiness()) {
      final ArrayList<String> contactIds = new ArrayList<String>();

      if (contacts != null) {
        for (RaveContact contact : contacts) {
          String id = contact.getExternalIds().get(pluginKeyName);
          if (id != null) {
            contactIds.add(id);
          }
        }
      }

      provider.share(contactIds, subject, message, new RaveConnectPluginShareRequestsListener() {
        @Override
        public void onComplete(List<String> externalIds,
                List<String> appIds, RaveException error) {
          List<RaveShareRequest> requests = new ArrayList<RaveShareRequest>();
          requests.add(new RaveShareRequest(finalPluginKeyName, externalIds, appIds));
          // Wraps the plugin's result in a one-element list under the requested key and forwards
          // the plugin's error unchanged.
          callSafely(TAG, requests, listener, error);
        }
      });

    } else {
      // An unknown or not-ready plugin gives a null list together with an exception.
      callSafely(TAG, null, listener, new RaveException(
              "Provider [" + pluginKeyName + "] not available"));
    }
  }

  /**
   * Returns null when the plugin is not registered, without looking at the cache.
   */
  @Override
  public String getExternalIdForShareInstall(String pluginKeyName) {
    assertInitialized();

    RaveConnectPlugin provider = (RaveConnectPlugin) MidaLor.authenticationManager
            .getConnectPlugin(pluginKeyName);

    String requestId = null;

    if (provider != null) {
      requestId = provider.getShareInstallId();

      // A fresh id from the plugin overwrites the cached one, and when the plugin has none the
      // last cached id is used, so the id outlives the plugin's own state until it is cleared.
      if (requestId == null) {
        requestId = getCachedShareInstallId(pluginKeyName);
      } else {
        cacheShareInstallId(pluginKeyName, requestId);
      }
    }

    return requestId;
  }

  @Override
  public void clearExternalIdForShareInstall(String pluginKeyName) {
    assertInitialized();
    // Android treats storing a null string as removing the key, so this clears the cached id.
    cacheShareInstallId(pluginKeyName, null);
  }

  private String getCachedShareInstallId(String pluginKeyName) {
    SharedPreferences prefs = PreferenceManager
            .getDefaultSharedPreferences(getContext());
    return prefs.getString(SHARED_PREF_SHARE_REQUEST_IDS + "." + pluginKeyName,
            null);
  }

  private void cacheShareInstallId(String pluginKeyName, String requestId) {
    SharedPreferences prefs = PreferenceManager
            .getDefaultSharedPreferences(getContext());
    // commit writes to disk synchronously on the calling thread.
    prefs.edit()
            .putString(SHARED_PREF_SHARE_REQUEST_IDS + "." + pluginKeyName,
                    requestId).commit();
  }
}
