package co.midalor.sdk.ui.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.util.logger.RaveLog;

import java.util.HashMap;
import java.util.Map;

/**<p>Class RaveImageProvider used for providing and caching UI-only images.</p>
 *
 * Features:
 * <ul>
 *   <li>automatically adds *.png extension if file name doesn't end with it</li>
 *   <li>one image per file name;</li>
 *   <li>images maintained for all requests not missed;</li>
 *   <li>missed image requests ignored after first missed failure;</li>
 *   <li>image requests processed sequentially on per file name basis</li>
 *</ul>
 */
public class RaveImageProvider {

    private static final String TAG = RaveImageProvider.class.getSimpleName();

    private static final String PNG_EXTENSION = ".png";

    /**
     * There is one loader per requested name. A failed load sets mImageIsMissed, and after that
     * every call returns null until reset.
     */
    private final class RaveImageLoader {

        private final String mFileName;

        private boolean mImageIsMissed;

        /**Appends if necessary file extension for PNG assets file.</p>
         * It is need for proper caching of images
         * @param fileName file to load
         */
        public RaveImageLoader(String fileName) {
            // Appending the extension here makes "a" and "a.png" share one bitmap-cache key. The
            // loader map, though, is keyed by the name as given.
            if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(PNG_EXTENSION)) {
                fileName += PNG_EXTENSION;
            }
            mFileName = fileName;
        }

        /**
         * A cache miss can be caused by LRU eviction, in which case the image is simply loaded
         * again. Only a null result from loadImage marks the image as missed.
         */
        public synchronized Bitmap getImage(final Context context) {
            Bitmap result = null;
            if (context != null && !mImageIsMissed) {
                RaveLog.d(TAG, "getImage: request image for path: \"" + mFileName + "\"");
                result = mBitmapCache.get(mFileName);
                if (result == null) {
                    RaveLog.d(TAG, "getImage: load image for path: \"" + mFileName + "\"");
                    result = mContext.loadImage(context, mFileName);
                    if (result != null) {
                        mBitmapCache.put(mFileName, result);
                    } else {
                        mImageIsMissed = true;
                    }
                } else {
                    RaveLog.d(TAG, "getImage: reuse cached image for path: \"" + mFileName + "\"");
                }
                RaveLog.d(TAG, "getImage: provide image for path: \"" + mFileName + "\"");
            }
            return result;
        }
    }

    private final RaveAssetsContext mContext;

    private final Map<String, RaveImageLoader> mBitmapLoaders;

    private final LruCache<String, Bitmap> mBitmapCache;

    public RaveImageProvider(RaveAssetsContext context) {
        mContext = context;

        // configure cache
        int memoryCacheKBSize = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int MIN_CACHE_SIZE = 4 * 1024;
        final int MEMORY_CACHE_PART = 24;
        // With 96 MB of max heap, this gives 98304 / 24 = 4096 KB. Anything smaller is raised to
        // the 4 MB floor.
        memoryCacheKBSize /= MEMORY_CACHE_PART; // use only 1/MEMORY_CACHE_PART of memory for cache
        if (memoryCacheKBSize < MIN_CACHE_SIZE) { // min 4 MB
            memoryCacheKBSize = MIN_CACHE_SIZE;
        }
        RaveLog.d(TAG, "bitmap cache size = " + memoryCacheKBSize);

        mBitmapCache = new LruCache<String, Bitmap>(memoryCacheKBSize) {

            @Override
            protected int sizeOf(final String key, final Bitmap value) {
                // Measures a bitmap's size in KB. Integer division gives 0 for bitmaps under 1 KB,
                // so those cost nothing against the budget.
                return (value.getRowBytes() * value.getHeight()) / 1024;
            }
        };
        mBitmapLoaders = new HashMap<String, RaveImageLoader>();
    }

    public Bitmap getImage(final Context context, final String fileName) {
        Bitmap result = null;
        if (context != null && !TextUtils.isEmpty(fileName)) {
            RaveImageLoader bitmapLoader;
            // The lock guards only the map. Loading runs under the per-file loader lock.
            synchronized (this) {
                bitmapLoader = mBitmapLoaders.get(fileName);
                if (bitmapLoader == null) {
                    bitmapLoader = new RaveImageLoader(fileName);
                    mBitmapLoaders.put(fileName, bitmapLoader);
                }
            }
            result = bitmapLoader.getImage(context);
        }
        return result;
    }

    /**
     * Clears both the missed flags, by dropping the loaders, and the bitmaps themselves.
     */
    public void reset() {
        synchronized (this) {
            mBitmapLoaders.clear();
            mBitmapCache.evictAll();
        }
    }
}
