/*
 * Stores one object per tag as a file in the app's cache directory, named from the tag plus a
 * .data suffix, using Java object streams. saveObjectInCache writes an Externalizable object, and
 * getObjectFromCache reads it back as a Serializable of the type the caller asks for. Both log
 * failures instead of throwing, so a missing or unreadable file gives null on read. The same tag
 * string must be passed to both calls to reach the same file.
 */
package co.midalor.sdk.internal.util;

import android.content.Context;

import co.midalor.util.logger.RaveLog;

import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class GGObjectCacheUtils {
    private static final String TAG = GGObjectCacheUtils.class.getSimpleName();

    /**
     * For example, the tag TAG_CONFIG maps to the file TAG_CONFIG.data.
     */
    private static final String FILE_PATH_PATTERN = "%s.data";

    public static final String TAG_OBJ_CONFIG = "TAG_CONFIG";
    public static final String TAG_OBJ_INIT_CONFIG = "TAG_INIT_CONFIG";

    public static final <E extends Serializable> E getObjectFromCache(Context ctx, String objTag) {
        File file = new File(ctx.getCacheDir(), String.format(FILE_PATH_PATTERN, objTag));
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        E obj = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            // The cast is unchecked, so a file holding another type returns here without error and
            // fails with ClassCastException only where the caller uses the result as E.
            obj = (E) ois.readObject();
        } catch (FileNotFoundException e) {
            // A missing file, as before any save for this tag, is logged at debug level only, and
            // null is returned.
            RaveLog.d(TAG, "No object cache at " + file.getAbsolutePath());
        } catch (Exception e) {
            RaveLog.e(TAG, null, e);
        } finally {
            // Closing ois also closes fis. If ObjectInputStream construction failed, fis is
            // closed directly.
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    RaveLog.e(TAG, null, e);
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    RaveLog.e(TAG, null, e);
                }
            }
        }
        return obj;
    }

    public static final <E extends Externalizable> void saveObjectInCache(Context ctx, String objTag, E obj) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            File file = new File(ctx.getCacheDir(), String.format(FILE_PATH_PATTERN, objTag));
            // FileOutputStream truncates an existing file, so each save replaces the previous
            // object for the tag.
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
            oos.flush();
        } catch (Exception e) {
            RaveLog.e(TAG, null, e);
        } finally {
            // As in getObjectFromCache, closing oos also closes fos, and fos is closed directly
            // only when the object stream could not be created.
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    RaveLog.e(TAG, null, e);
                }
            } else if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    RaveLog.e(TAG, null, e);
                }
            }
        }
    }
}
