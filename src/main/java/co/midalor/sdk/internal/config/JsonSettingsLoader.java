/*
 * Fills unset RaveSettings entries from one JSON object, read from the stream given at
 * construction or, when that is null, from the raw resource named config in the app package. Each
 * top-level key is stored as the string form of its value, and keys that already have a value keep
 * it, so settings set before this loader runs take precedence. Parse, mapping, missing-resource
 * and I/O errors are caught and logged rather than passed to the caller.
 */
package co.midalor.sdk.internal.config;

import android.content.Context;
import android.content.res.Resources;

import co.midalor.sdk.RaveSettings;
import co.midalor.util.logger.RaveLog;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Implements a settings loader using the android package file config.json. This loads Rave configurations out of this
 * JSON file.
 */
public class JsonSettingsLoader implements SettingsLoader {

    /** The Constant TAG. */
    private static final String TAG = "JsonSettingsLoader";

    /** The context. */
    private Context context;

    /** The stream. */
    private InputStream stream;

    /**
     * Instantiates a new json settings loader.
     * 
     * @param context
     *            the context
     * @param raveConfigStream
     *            the rave config stream
     */
    public JsonSettingsLoader(Context context, InputStream raveConfigStream) {
        this.context = context;
        this.stream = raveConfigStream;
    }

    // (non-Javadoc)
    // @see co.midalor.sdk.internal.config.SettingsLoader#loadSettings()
    @Override
    public void loadSettings() {
        ObjectMapper mapper = new ObjectMapper();
        TypeReference<HashMap<String, Object>> typeRef =
                new TypeReference<HashMap<String, Object>>() {};

        try {
            InputStream input = null;
            // A stream passed to the constructor takes precedence over the packaged res/raw
            // resource.
            if (this.stream != null) {
                input = this.stream;
            } else {
                // getIdentifier returns 0 when no raw resource named config exists, which is
                // checked next so that loading ends quietly instead of openRawResource failing.
                int configId =
                        context.getResources().getIdentifier("config", "raw",
                                context.getPackageName());
                // handle the case where no config.json is available
                if (configId == 0) {
                    RaveLog.d(TAG,
                            "No JSON Settings in res/raw found and no input stream provided");
                    return;
                }

                input = this.context.getResources().openRawResource(configId);
            }

            // Reads the whole input as a single top-level JSON object into a map of key to parsed
            // value; a top level that is not an object raises a mapping exception handled below.
            HashMap<String, Object> o =
                    (HashMap<String, Object>) mapper.readValue(input, typeRef);

            for (String key : o.keySet()) {
                // A key is copied only when RaveSettings has no value for it and the JSON value is
                // not null; non-string values go through toString, so {"Timeout": 30} stores the
                // string "30".
                if (!RaveSettings.isSet(key) && o.get(key) != null) {
                    RaveSettings.set(key, o.get(key).toString());
                }
            }

        } catch (JsonParseException e) {
            RaveLog.e(TAG, "Problem parsing config.json", e);
        } catch (JsonMappingException e) {
            RaveLog.e(TAG, "Problem parsing config.json", e);
        } catch (Resources.NotFoundException e) {
            RaveLog.d(TAG, "Rave JSON configuration file not found", e);
        } catch (IOException e) {
            // An EOFException, as when the input ends before any content, is logged only as a
            // warning, while other I/O errors are logged as errors.
            if (e instanceof EOFException) {
                RaveLog.w(TAG, "EOF reading JSON configuration file");
            } else {
                RaveLog.e(TAG, "Error reading Rave JSON configuration file", e);
            }
        }

    }

}
