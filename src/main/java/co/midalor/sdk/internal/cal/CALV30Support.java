package co.midalor.sdk.internal.cal;

import android.content.Context;
import android.os.Environment;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.RaveCrossAppLoginManager;
import co.midalor.util.logger.RaveLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Supports CAL v3 data.
 */
public class CALV30Support {

    /** The Constant TAG. */
    private static final String TAG = "CALV30Support";

    /** The Constant DIRNAME_30. */
    private static final String DIRNAME_30 = ".midalor";

    /** The Constant FILENAME_30_CAL. */
    private static final String FILENAME_30_CAL = "sdk.shared_cal_data.v3";

    /** The Constant CAL_ENTRY_PREFIX. */
    private static final String CAL_ENTRY_PREFIX = "entry.";

    /** The Constant CAL_KEY_30_UUID. */
    private static final String CAL_KEY_30_UUID = "v3_user_uuid";

    /** The Constant CAL_KEY_30_USERNAME. */
    private static final String CAL_KEY_30_USERNAME = "v3_username";

    /** The Constant CAL_KEY_30_SERVER. */
    private static final String CAL_KEY_30_SERVER = "v3_server";

    /** The Constant CAL_KEY_30_IS_ANONYMOUS. */
    private static final String CAL_KEY_30_IS_ANONYMOUS = "v3_is_anonymous";

    /** The Constant CAL_KEY_30_LAST_MODIFIED. */
    private static final String CAL_KEY_30_LAST_MODIFIED = "v3_last_modified";
    
    /**
     * The Class MyCALData.
     */
    public static class MyCALData extends RaveCrossAppLoginManager.CALData {
        
        /** The entry index. */
        public int entryIdx;
    }

    /** The context. */
    private Context context;

    /**
     * Instantiates a new CALV3 support.
     * 
     * @param context
     *            the context
     */
    public CALV30Support(Context context) {
        this.context = context;
    }

    /**
     * Registers @param context with this manager.
     * 
     * @param context
     *            the context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Log out.
     */
    public void logOut() {
        if (RaveSettings.getAsBoolean("RaveAutoCrossAppLogin")) {
        }
    }

    /**
     * Write cal data.
     * 
     * @param calData
     *            the calData
     */
    public void writeCALData(RaveCrossAppLoginManager.CALData calData) {

        File sharedDirectory =
                new File(Environment.getExternalStorageDirectory() + "/" + DIRNAME_30);

        if (!sharedDirectory.exists()) {
            // Make the directory if necessary
            if (!sharedDirectory.mkdirs()) {
                RaveLog.e(TAG, "Unable to create shared data dir "
                        + sharedDirectory.getPath() + "!");
                return;
            }
        }

        File propFile = new File(sharedDirectory, FILENAME_30_CAL);

        if (!sharedDirectory.canWrite()) {
            RaveLog.e(TAG, "Unable to write to " + propFile.getPath());
            return;
        }

        // Get the server URL
        String serverUrl = RaveSettings.get("RaveServerURL");

        Properties sharedProps = readRawProperties();

        // Find the correct "pocket" for this server
        // Keep a pocket for each unique server so we can log
        // into different servers
        int pocketIdx = 0;
        if (sharedProps == null) {
            if (propFile.exists()) {
                RaveLog.e(TAG, "Unable to read existing data in " + propFile.getPath());
                return;
            }
            sharedProps = new Properties();
        } else {
            MyCALData myCalData = getEntryForServer(serverUrl);
            if (myCalData != null) {
                pocketIdx = myCalData.entryIdx;
            } else {
                while (sharedProps.getProperty(CAL_ENTRY_PREFIX + pocketIdx + "."
                        + CAL_KEY_30_SERVER) != null) {
                    pocketIdx++;
                }
            }
        }

        // We either found the pocket or we need to make a new one
        // if we make a new one, this is the key prefix
        String propPrefix = CAL_ENTRY_PREFIX + pocketIdx + ".";

        sharedProps.put(propPrefix + CAL_KEY_30_SERVER, serverUrl);
        if (calData.uuid != null) {
            sharedProps.put(propPrefix + CAL_KEY_30_UUID, calData.uuid);
        }
        if (calData.username != null) {
            sharedProps.put(propPrefix + CAL_KEY_30_USERNAME, calData.username);
        }
        sharedProps.put(propPrefix + CAL_KEY_30_IS_ANONYMOUS,
                Boolean.toString(calData.isAnonymous));
        sharedProps.put(propPrefix + CAL_KEY_30_LAST_MODIFIED,
                Long.toString(System.currentTimeMillis()));

        writeRawProperties(propFile, sharedProps);
    }

    /**
     * Read (raw) cal data.
     * 
     * @return the calData
     */
    public MyCALData readCALData() {
        String serverUrl = RaveSettings.get("RaveServerURL");
        return getEntryForServer(serverUrl);
    }

    /**
     * Gets the entry for server.
     * 
     * @param server
     *            the server
     * @return the entry for server
     */
    private MyCALData getEntryForServer(String server) {
        // Get the appropriate file
        Properties sharedProps = readRawProperties();

        if (sharedProps != null) {
            int pocketCount = 0;
            while (true) {
                String pocketPrefix = CAL_ENTRY_PREFIX + pocketCount + ".";
                String pocketServer = sharedProps.getProperty(pocketPrefix + CAL_KEY_30_SERVER);
                if (pocketServer != null) {
                    if (pocketServer.equalsIgnoreCase(server)) {
                        MyCALData myCalData = new MyCALData();
                        myCalData.server = pocketServer;
                        myCalData.entryIdx = pocketCount;
                        myCalData.uuid =
                                sharedProps.getProperty(pocketPrefix + CAL_KEY_30_UUID);
                        myCalData.username =
                                sharedProps.getProperty(pocketPrefix + CAL_KEY_30_USERNAME);
                        myCalData.isAnonymous = Boolean.valueOf(
                                sharedProps.getProperty(pocketPrefix + CAL_KEY_30_IS_ANONYMOUS,
                                        "false"));
                        myCalData.lastModified = Long.valueOf(sharedProps.getProperty(
                                pocketPrefix + CAL_KEY_30_LAST_MODIFIED, "0"));
                        return myCalData;
                    }
                } else {
                    break;
                }
                pocketCount++;
            }
        }

        return null;
    }

    /**
     * Internal method to assist in reading CAL data without any translation.
     * 
     * @return an object containing the shared properties currently stored on this device, or if none exists, null.
     */
    private Properties readRawProperties() {
        File sharedFile =
                new File(Environment.getExternalStorageDirectory() + "/"
                        + DIRNAME_30 + "/" + FILENAME_30_CAL);
        if (!sharedFile.exists() || !sharedFile.canRead()) {
            return null;
        }
        try {
            FileInputStream s = new FileInputStream(sharedFile);
            try {
                Properties props = new Properties();
                props.load(s);
                return props;
            } finally {
                s.close();
            }
        } catch (Exception e) {
            RaveLog.e(TAG, "Error reading cross app login data", e);
        }

        return null;
    }

    /**
     * Internal method to assist in writing CAL data without any translation.
     * 
     * @param propFile
     *            the file
     * @param props
     *            the full set of props
     */
    private void writeRawProperties(File propFile, Properties props) {
        try {
            FileOutputStream s = new FileOutputStream(propFile);
            try {
                props.store(s, "Rave Social 3.4.3");
            } finally {
                s.close();
            }
        } catch (Exception e) {
            RaveLog.e(TAG, "Error saving cross app login data", e);
        }
    }

    /**
     * Internal method to assist in deleting CAL data.
     */
    public void clearCALData() {
        File sharedFile =
                new File(Environment.getExternalStorageDirectory() + "/"
                        + DIRNAME_30 + "/" + FILENAME_30_CAL);
        if (sharedFile.exists() && sharedFile.canWrite()) {
            sharedFile.delete();
        }
    }

    /**
     * Gets the last Modified time stamp of CAL data.
     * 
     * @return the timestamp
     */
    public long getLastModifiedTimestamp() {
        MyCALData calData = readCALData();
        if (calData != null) {
            return calData.lastModified;
        }
        return 0;
    }
}
