/*
 * Fetches the application's configuration bundle metadata from the server for the installed app
 * version, turns the response into a RaveApplicationConfiguration and stores it in two places: the
 * session mediator in memory, and a serialized file in the cache directory.
 * fetchConfigBundleMetadata queues the request, and its response handler calls
 * saveApplicationConfig. That method compares the new configuration with the previous one from
 * getApplicationConfig to decide whether a skin must be downloaded. When it must, the cache file
 * is rewritten and, if enabled, startSkinDownloading fetches the bundle URL.
 */
package co.midalor.sdk.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.core.RaveCoreSupport;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.internal.net.action.v2.skin.GGSkinDownloader;
import co.midalor.util.logger.RaveLog;

import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RaveConfigManager extends RaveCoreSupport {
    private static final String TAG = RaveConfigManager.class.getSimpleName();
    /**
     * Name of the serialized configuration file inside the app's cache directory; read by
     * getApplicationConfig and rewritten by saveApplicationConfig.
     */
    private static final String APP_CONFIG = "appConfig";

    /**
     * Holds the in-memory configuration, which is checked before the cache file and replaced after
     * every successfully parsed fetch.
     */
    private RaveSessionMediator mMediator;

    public RaveConfigManager(final Context context, final RaveSessionMediator mediator) {
        super(context);

        this.mMediator = mediator;
    }

    public void fetchConfigBundleMetadata(final RaveCompletionListener listener) {
        String version;

        try {
            // versionName can be null when the manifest sets none; it is then sent as "0" instead
            // of failing the fetch.
            version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            if (version == null) {
                version = "0";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            // The failure is reported only through the listener, and no request is queued.
            callSafely(TAG, listener, new RaveException("Unable to determine version of application (is android:versionName set in Manifest?)"));
            return;
        }

        // Keeps only the part before the first hyphen, so "2.1.0-beta" is sent as "2.1.0".
        if (version.contains("-")) {
            version = version.substring(0, version.indexOf("-"));
        }

        // For example, version "2.1.0" gives "/applications/<id>/config?app_version=2.1.0", with
        // the configured application ID in place of <id>.
        String endpoint = "/applications/" + RaveSettings.get(RaveSettings.General.ApplicationID) + "/config?app_version=" + version;
        JsonObjectRequest req = getServerGateway().createJSONGETRequest(endpoint, null, new RaveServerGateway.RaveServerJSONResponseHandler() {

            @Override
            public void onResponse(JSONObject data, RaveException e) {
                if (e != null) {
                    // Network or server errors go straight to the listener, and the stored
                    // configuration is left unchanged.
                    callSafely(TAG, listener, e);
                } else {
                    try {
                        // Both "control" and "config_bundle" must be present. A missing key throws
                        // JSONException, which is reported below, and nothing is saved.
                        JSONObject controlObj = data.getJSONObject("control");
                        JSONObject configBundleObj = data.getJSONObject("config_bundle");
                        RaveApplicationConfiguration config = new RaveApplicationConfiguration(controlObj, configBundleObj);
                        saveApplicationConfig(config);
                        // Success is reported only after the configuration is stored and any skin
                        // download has been started.
                        callSafely(TAG, listener, null);
                    } catch (JSONException e1) {
                        callSafely(TAG, listener, new RaveException(e1));
                    }
                }
            }
        });

        // The request runs only once it is queued; the handler above is invoked later with the
        // response.
        getServerGateway().queueRequest(req);
    }

    /**
     * Returns the mediator's copy when it has one. Otherwise it deserializes the cache file and
     * stores the result in the mediator, so later calls skip the disk. Returns null when neither
     * source exists.
     */
    public RaveApplicationConfiguration getApplicationConfig() {
        RaveApplicationConfiguration config = mMediator.getApplicationConfig();

        if (config == null) {
            File file = new File( getContext().getCacheDir(), APP_CONFIG);
            if (file.exists()) {
                ObjectInputStream inStream = null;
                try {
                    inStream = new ObjectInputStream( new FileInputStream( file ) );
                    config = (RaveApplicationConfiguration) inStream.readObject();
                } catch (Exception e) {
                    RaveLog.e(TAG, null, e);
                } finally {
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (IOException e) {
                            RaveLog.e(TAG, null, e);
                        }
                    }
                }

                // Runs even when reading failed, in which case null is stored.
                mMediator.setApplicationConfig( config );
            }

        }

        return config;
    }

    /**
     * The returned value is the download decision, which also decides whether the cache file is
     * rewritten.
     */
    private boolean saveApplicationConfig(RaveApplicationConfiguration config) {
        RaveLog.d( TAG,"saveApplicationConfig:" + config);
        Context context = mMediator.getContext();

        // getApplicationConfig still yields the previous configuration here because the mediator
        // is only updated further down. Doing that update first would compare the new
        // configuration with itself.
        boolean needDownload = isNeedDownloadSkin(context, config, getApplicationConfig());
        if ( needDownload ) {
            RaveLog.d( TAG,"cache config:" + true);
            File file = new File( context.getCacheDir(), APP_CONFIG);
            if (file.exists()) {
                file.delete();
            }

            ObjectOutputStream outStream = null;
            try {
                outStream = new ObjectOutputStream( new FileOutputStream( file ) );
                outStream.writeObject( config );
                outStream.flush();
            } catch (Exception e) {
                RaveLog.e(TAG, null, e);
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        RaveLog.e(TAG, null, e);
                    }
                }
            }
        }

        // The mediator always receives the new configuration, even when the cache file was left
        // unchanged.
        mMediator.setApplicationConfig(config);

        // Starts the download
        if (needDownload && RaveSettings.getAsBoolean("RaveAutoInstallConfigUpdates"))
        {
            // Runs only when a download is needed and the "RaveAutoInstallConfigUpdates" setting
            // is true; otherwise the new configuration is only stored.
            startSkinDownloading(context, config.getConfigBundle());
        }

        return needDownload;
    }

    /**
     * Evaluates whether the new skin needs to be downloaded.
     * @param context
     * @param newConfig
     * @param oldConfig
     * @return
     */
    private boolean isNeedDownloadSkin(Context context, RaveApplicationConfiguration newConfig, RaveApplicationConfiguration oldConfig) {
        boolean isNeedDownload = false;
        RaveLog.d( TAG, "downloadSkin new:" + newConfig + " old:" + oldConfig);

        // Decision: no old config gives true; differing or missing checksums give true; equal
        // checksums depend on the skin directory; a null new config with an old one gives false;
        // both null or a null context give true.
        if ((newConfig !=null || oldConfig !=null) && context != null) {
            if (oldConfig == null && newConfig != null) {
                RaveLog.d( TAG,"isNeedDownloadSkin:" + true);

                isNeedDownload = true;

            } else if (oldConfig != null && newConfig != null) {
                RaveApplicationConfiguration.ConfigBundle newConfigBundle = newConfig.getConfigBundle();
                RaveApplicationConfiguration.ConfigBundle oldConfigBundle = oldConfig.getConfigBundle();

                // A missing checksum on either side forces a download, since the two bundles
                // cannot be compared.
                if (oldConfigBundle.getMd5() == null || newConfigBundle.getMd5() == null) {
                    RaveLog.d(TAG, "isNeedDownloadSkin:" + true);
                    isNeedDownload = true;

                } else if (!oldConfigBundle.getMd5().equals(newConfigBundle.getMd5() )) {
                    RaveLog.d(TAG, "isNeedDownloadSkin:" + true);

                    isNeedDownload = true;
                } else {
                    // Same bundle: download only if the unzipped skin is missing
                    isNeedDownload = checkIfUnzippedSkinExists(context, newConfigBundle);
                }
            } else {
                // Reached only when an old configuration exists and the new one is null.
                RaveLog.d(TAG, "isNeedDownloadSkin:" + false);
            }
        } else {
            // Covers both configurations being null, or a null context.
            RaveLog.d(TAG, "isNeedDownloadSkin:" + true);

            isNeedDownload = true;
        }

        return (isNeedDownload);
    }

    /**
     * Returns true when the default skin directory does not exist or has no entries. It returns
     * false when the directory has entries or its path is null; the bundle argument is not read.
     */
    public boolean checkIfUnzippedSkinExists(Context context, RaveApplicationConfiguration.ConfigBundle newConfigBundle) {
        String skinPath = Constants.getSkinDefaultDirectoryPath(context);
        if (skinPath != null) {
            File file = new File(skinPath);

            if (!file.exists()) {
                RaveLog.d(TAG, "checkIfUnzippedSkinExists:" + true);
                return true;
            } else if (file.list().length == 0) {
                RaveLog.d(TAG, "checkIfUnzippedSkinExists:" + true);
                return true;
            }
        }

        RaveLog.d(TAG, "checkIfUnzippedSkinExists:" + false);
        return false;
    }

    /**
     * Does nothing when the bundle URL is null or empty.
     */
    public void startSkinDownloading(Context context, RaveApplicationConfiguration.ConfigBundle configMetadata) {
        String url = configMetadata.getUrl();

        if (!TextUtils.isEmpty(url)) {
            new GGSkinDownloader().downloadSkin(context, Uri.parse(url));
        }
    }

}
