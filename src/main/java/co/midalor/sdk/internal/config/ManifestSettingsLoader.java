package co.midalor.sdk.internal.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import co.midalor.sdk.RaveSettings;
import co.midalor.util.logger.RaveLog;

/**
 * The Class ManifestSettingsLoader loads configuration settings from the AndroidManifest.xml meta-data.
 */
public class ManifestSettingsLoader implements SettingsLoader {

    /** The Constant TAG. */
    private static final String TAG = "ManifestSettingsLoader";

    /** The context. */
    private Context context;

    /**
     * Instantiates a new manifest configuration loader.
     * 
     * @param context
     *            the context
     */
    public ManifestSettingsLoader(Context context) {
        this.context = context;
    }

    // (non-Javadoc)
    // @see co.midalor.sdk.internal.config.SettingsLoader#loadSettings()
    @Override
    public void loadSettings() {
        Bundle values;
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            values = ai.metaData;
            if (values != null) {
                // load all known settings that are not yet set
                for (String key : values.keySet()) {
                    if (RaveSettings.isKnownSetting(key)
                            && !RaveSettings.isSet(key)) {
                        Object value = values.get(key);
                        if (value != null) {
                            RaveSettings.set(key, value.toString());
                        } else {
                            RaveSettings.set(key, null);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            RaveLog.e(TAG, "Error getting manifest meta data", e);
        }
    }
}
