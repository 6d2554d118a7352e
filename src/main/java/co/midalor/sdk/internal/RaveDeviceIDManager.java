package co.midalor.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import co.midalor.util.logger.RaveLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Properties;

import static co.midalor.sdk.internal.RavePermissionManager.checkPermission;

public class RaveDeviceIDManager {
	private static final String TAG = "RaveDeviceIDManager";
	private static final String FILENAME = "sdk.shared_device_id";
	private static final String PROP_KEY_DEVICE_ID = "device_id";
	private static final String SHARED_PREFS_KEY = "co.midalor.sdk.openudid";
	private static final int DEVICE_ID_MAX_LENGTH = 36;
	private static final int DEVICE_ID_TRUNCATE_LENGTH = 32;

	private String deviceId;
	private String oldDeviceId;
	private Context context;
	private boolean hadExtStoragePermission;

	public RaveDeviceIDManager(final Context context) {
		this.context = context;
	}

	/**
	 * Replaces the context used by this manager
	 * @param context the new context
	 */
	public void setContext(final Context context) {
		this.context = context;
	}

	public void init() {
		// First read local cached version of device ID
		deviceId = readIDFromPrivateCache(context);

		// If not found, read ANDROID_ID
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = null;
			} else {
				RaveLog.d(TAG, "ID loaded from ANDROID_ID");

				// Protect server against excessively long device ID strings.
				if (deviceId.length() > DEVICE_ID_TRUNCATE_LENGTH) {
					deviceId = deviceId.substring(0, DEVICE_ID_TRUNCATE_LENGTH);
				}

				// Save to local cache
				writeIDToPrivateCache(context, deviceId);
			}
		}

		// If not found, retrieve from global cache if available
		if (deviceId == null) {
			deviceId = readIDGlobal();
			if (deviceId != null) {
				RaveLog.d(TAG, "ID loaded from global storage");

				// Save to local cache
				writeIDToPrivateCache(context, deviceId);
			}
		}

		// If still not found, generate new ID
		if (deviceId == null) {
			deviceId = generateNewID();
			RaveLog.d(TAG, "Generated new ID");

			// Save to local cache
			writeIDToPrivateCache(context, deviceId);
		}

		// Save to global cache if not already saved

		oldDeviceId = readIDGlobal();

		if (oldDeviceId == null) {
			writeIDGlobal(deviceId);
		} else if (oldDeviceId.equals(deviceId))  {
			oldDeviceId = null;
		}
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getOldDeviceId() {

		// It's possible the SDK had initialized before WRITE_EXTERNAL_STORAGE was granted.
		// Thus the SDK re-initializes the manager again to check if there are any value in the old device ID.
		if (!hadExtStoragePermission && checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			init();
		}

		return oldDeviceId;
	}

	public void completeDeviceIdUpgrade() {
		// Save to global cache
		writeIDGlobal(deviceId);

		oldDeviceId = null;
	}

	/*
	 * Private Methods
	 */

	private static String readIDFromPrivateCache(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
		return prefs.getString(PROP_KEY_DEVICE_ID, null);
	}

	private static void writeIDToPrivateCache(final Context context, final String id) {
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
		prefs.edit().putString(PROP_KEY_DEVICE_ID, id).commit();
	}

	private static String generateNewID() {
		return new BigInteger(64, new SecureRandom()).toString(16);
	}

	private static void closeQuietly(final Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (Exception ignored) {
		}
	}

	private void writeIDGlobal(final String id) {
		if (!checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			RaveLog.d(TAG, "No permission to write external storage");
			return;
		}

		File dir = new File(Environment.getExternalStorageDirectory() + "/.midalor");
		if (!dir.exists() && !dir.mkdirs()) {
			RaveLog.e(TAG, "Unable to create shared data dir " + dir.getPath()+ "!");
			return;
		}
		File file = new File(dir, FILENAME);

		if (!dir.canWrite()) {
			RaveLog.e(TAG, "Unable to write to " + file.getPath());
			return;
		}

		Properties props = new Properties();
		props.put(PROP_KEY_DEVICE_ID, id);

		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
			props.store(outStream, "Rave Social 3.4.3");
			outStream.close();
		} catch (Exception e) {
			RaveLog.e(TAG, "Error saving shared device id", e);
		} finally {
			closeQuietly(outStream);
		}
	}

	private String readIDGlobal() {
		String id = null;

		if (!checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			RaveLog.d(TAG, "No permission to read external storage");
			hadExtStoragePermission = false;
			return null;
		}
		hadExtStoragePermission = true;

		File file = new File(Environment.getExternalStorageDirectory() + "/.midalor/" + FILENAME);
		if (!file.exists() || !file.canRead()) {
			return null;
		}
		FileInputStream inStream = null;
		try {
			inStream = new FileInputStream(file);
			Properties props = new Properties();
			props.load(inStream);
			inStream.close();
			id = props.getProperty(PROP_KEY_DEVICE_ID);
			if (id != null) {
				if (id.length() == 0) {
					id = null;
				}

				// Protect server against excessively long device ID strings or ones given
				// to us by someone other than the SDK.
				if (id != null && id.length() > DEVICE_ID_TRUNCATE_LENGTH) {
					id = id.substring(0, DEVICE_ID_TRUNCATE_LENGTH);
				}
			}
		} catch (Exception e) {
			RaveLog.e(TAG, "Error reading shared device id", e);
		} finally {
			closeQuietly(inStream);
		}

		return id;
	}
}
